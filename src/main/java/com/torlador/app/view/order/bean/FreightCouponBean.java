/*
 * Pairs two coupon lists under the fields can and cant. Unlike Coupon, neither list is
 * initialised, so each getter returns null until its setter is called.
 */
package com.torlador.app.view.order.bean;

import java.util.List;

public class FreightCouponBean {

    List<CouponModel2> can;

    List<CouponModel2> cant;

    public List<CouponModel2> getCan() {
        return can;
    }

    public void setCan(List<CouponModel2> can) {
        this.can = can;
    }

    public List<CouponModel2> getCant() {
        return cant;
    }

    public void setCant(List<CouponModel2> cant) {
        this.cant = cant;
    }

}
