/*
 * Carries invoice details as mutable properties with a getter and setter for each, and renders
 * part of them as brace-delimited text through toString. Every string field starts empty and both
 * int fields start at zero, so a new instance returns no null from any getter until a setter
 * stores one.
 */
package com.torlador.app.view.order.bean;

import java.io.Serializable;

public class InvoiceModel implements Serializable{
    //发票信息
    private String companyname = "";//单位名称
    private String taxid = "";
    private int property = 0;//发票类型
    private int detail = 0;//发票明细
    private String addressAndPhone="";
    private String banckNameAndAccount="";

    public String getAddressAndPhone() {
        return addressAndPhone;
    }

    public void setAddressAndPhone(String addressAndPhone) {
        this.addressAndPhone = addressAndPhone;
    }

    public String getBanckNameAndAccount() {
        return banckNameAndAccount;
    }

    public void setBanckNameAndAccount(String banckNameAndAccount) {
        this.banckNameAndAccount = banckNameAndAccount;
    }

    public String getCompanyname() {
        return companyname;
    }


    /**
     * Quotes companyname and taxid in single quotes and leaves property and detail unquoted, so a
     * new instance prints {companyname:'', taxid:'', property:0, detail:0}. The address-and-phone
     * and bank strings are left out.
     */
    @Override
    public String toString() {
        return "{" +
                "companyname:\'" + companyname +
                "\', taxid:\'" + taxid +
                "\', property:" + property +
                ", detail:" + detail +
                '}';
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getTaxid() {
        return taxid;
    }

    public void setTaxid(String taxid) {
        this.taxid = taxid;
    }

    public int getProperty() {
        return property;
    }

    public void setProperty(int property) {
        this.property = property;
    }

    public int getDetail() {
        return detail;
    }

    public void setDetail(int detail) {
        this.detail = detail;
    }
}
