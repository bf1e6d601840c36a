/*
 * Serializable holder of an int id, a delivery string and a PaySuccessAddressModel, so one object
 * carries all three through Java serialization. Serializing it also requires the nested address
 * model to be serializable whenever it is non-null.
 */
package com.torlador.app.view.pay.bean;

import java.io.Serializable;

public class PaySuccessModel implements Serializable {
    private int id;

    private String delivery;

    public int getId() {
        return id;
    }

    public String getDelivery() {
        return delivery;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public void setId(int id) {
        this.id = id;
    }

    public PaySuccessAddressModel getPaySuccessAddressModle() {
        return paySuccessAddressModle;
    }

    public void setPaySuccessAddressModle(PaySuccessAddressModel paySuccessAddressModle) {
        this.paySuccessAddressModle = paySuccessAddressModle;
    }

    private PaySuccessAddressModel paySuccessAddressModle;
}
