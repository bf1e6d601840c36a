/*
 * Holds the name, address, cnee and cneeMobilePhone as strings, each null until its setter runs.
 * Every field is a String, which is Serializable, so the whole object can be serialized inside
 * PaySuccessModel without extra handling.
 */
package com.torlador.app.view.pay.bean;

import java.io.Serializable;

/** The delivery address shown after payment; Serializable as part of PaySuccessModel. */
public class PaySuccessAddressModel implements Serializable {
    private String name;
    private String address;
    private String cnee;
    private String cneeMobilePhone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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
