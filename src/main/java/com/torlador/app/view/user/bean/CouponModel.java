/*
 * Holds one coupon: its amount, the category and shop ids it applies to, its conditions, text
 * fields, and a day count with start, end and expiry dates. The class only stores values; it
 * parses no dates and computes nothing from the arrays.
 */
package com.torlador.app.view.user.bean;

import org.json.JSONArray;

/**
 * A coupon of "my coupons", built from org.json (cateIds, shopIds and intros stay JSON arrays).
 */
public class CouponModel {
    private int id;
    private String name;
    /**
     * Numeric amount, while amount_scale is a separate string that nothing here computes from it.
     */
    private double amount;
    private String amount_scale;
    /**
     * Kept as raw JSON arrays, so readers must pull and convert the element types themselves.
     */
    private JSONArray cateIds;
    private JSONArray shopIds;
    /**
     * A separate field from intosStr; each has its own setter and nothing in this class keeps them
     * in step.
     */
    private JSONArray intos;
    private String intosStr;
    private String condition;
    private String dayTips;
    /**
     * Independent of the date strings; nothing here derives days from startdate, enddate or
     * expireddate.
     */
    private int days;
    /**
     * Stored as received, with no date parsing or ordering check between start, end and expiry.
     */
    private String startdate;
    private String enddate;
    private String expireddate;
    private String remark;
    private String summary;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getAmount_scale() {
        return amount_scale;
    }

    public void setAmount_scale(String amount_scale) {
        this.amount_scale = amount_scale;
    }

    public JSONArray getCateIds() {
        return cateIds;
    }

    public void setCateIds(JSONArray cateIds) {
        this.cateIds = cateIds;
    }

    public JSONArray getShopIds() {
        return shopIds;
    }

    public void setShopIds(JSONArray shopIds) {
        this.shopIds = shopIds;
    }

    public JSONArray getIntos() {
        return intos;
    }

    public void setIntos(JSONArray intos) {
        this.intos = intos;
    }

    public String getIntosStr() {
        return intosStr;
    }

    public void setIntosStr(String intosStr) {
        this.intosStr = intosStr;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getDayTips() {
        return dayTips;
    }

    public void setDayTips(String dayTips) {
        this.dayTips = dayTips;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public String getExpireddate() {
        return expireddate;
    }

    public void setExpireddate(String expireddate) {
        this.expireddate = expireddate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
