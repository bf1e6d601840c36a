/*
 * Holds three strings for an order's delivery address, each null until set; unlike
 * PaySuccessAddressModel it is not Serializable, so it cannot be put into an Intent as a
 * Serializable extra.
 */
package com.torlador.app.view.order.bean;

/** The delivery address of an order. */
public class OrderAddress {
    private String name;
    private String cnee;
    private String cneeMobilePhone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCnee() {
        return cnee;
    }

    public void setCnee(String cnee) {
        this.cnee = cnee;
    }

    public String getCneeMobilePhone() {
        return cneeMobilePhone;
    }

    public void setCneeMobilePhone(String cneeMobilePhone) {
        this.cneeMobilePhone = cneeMobilePhone;
    }
}
