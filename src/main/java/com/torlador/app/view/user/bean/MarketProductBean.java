/*
 * Carries one market product's item number, sell type, name, unit, price and gid as plain mutable
 * fields. Each field is reached only through its own getter and setter, which have no checks, so
 * nulls and any numbers pass through unchanged.
 */
package com.torlador.app.view.user.bean;

public class MarketProductBean {
    private String item_no;
    private String selltype;
    private String spname;
    private String Unit;
    /**
     * The price is a primitive double, so an unset bean reports 0.0 rather than null.
     */
    private double MarkertPrice;
    private int gid;

    public String getItem_no() {
        return item_no;
    }

    public void setItem_no(String item_no) {
        this.item_no = item_no;
    }

    public String getSelltype() {
        return selltype;
    }

    public void setSelltype(String selltype) {
        this.selltype = selltype;
    }

    public String getSpname() {
        return spname;
    }

    public void setSpname(String spname) {
        this.spname = spname;
    }

    public String getUnit() {
        return Unit;
    }

    public void setUnit(String unit) {
        Unit = unit;
    }

    public double getMarkertPrice() {
        return MarkertPrice;
    }

    public void setMarkertPrice(double markertPrice) {
        MarkertPrice = markertPrice;
    }

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }
}
