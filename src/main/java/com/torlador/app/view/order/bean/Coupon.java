/*
 * Holds two coupon lists, one for usable coupons and one for unusable ones. Both start as empty
 * lists, so each getter returns a non-null list until its setter is given null.
 */
package com.torlador.app.view.order.bean;

import java.util.ArrayList;
import java.util.List;

public class Coupon {

    private List<CouponModel2> canList=new ArrayList<>();//可用

    private List<CouponModel2> cantList=new ArrayList<>();//不可用


    public List<CouponModel2> getCanList() {
        return canList;
    }

    public void setCanList(List<CouponModel2> canList) {
        this.canList = canList;
    }

    public List<CouponModel2> getCantList() {
        return cantList;
    }

    public void setCantList(List<CouponModel2> cantList) {
        this.cantList = cantList;
    }
}
