/*
 * A mutable coupon bean with no logic, filled by Gson by field name or through its setters. Since
 * it is Serializable, every field is written into the Intent, including the selection flag, so the
 * state chosen on one screen reaches the next. Dates and amount_scale stay as the text received,
 * and nothing here parses them.
 */
package com.torlador.app.view.order.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A coupon offered at checkout. Read with Gson (FreightCouponBean) and built from org.json;
 * Serializable because the usable and unusable lists travel to UseCoupon in an Intent.
 */
public class CouponModel2 implements Serializable {
    private int id;
    private String name;
    private double amount;
    /**
     * A String, unlike the double amount; it is kept as the text received.
     */
    private String amount_scale;
    /**
     * An int, not a boolean, so Gson reads a number here, and a missing key leaves 0.
     */
    private int canUsed;
    /**
     * Gson reads the key "isCommonUse" by field name, even though the accessors are isCommonUse
     * and setCommonUse.
     */
    private boolean isCommonUse;
    private String condition;
    private int days;
    /**
     * discountId is a String while id is an int, so the two cannot be compared directly.
     */
    private String discountId;
    /**
     * enddate, startdate and expireddate are unparsed Strings; comparing them as dates needs
     * parsing first.
     */
    private String enddate;
    private String startdate;
    private String expireddate;
    private String intosStr;
    private String limitIntro;
    private String remark;
    /**
     * Read from the key "isSelect" by Gson. Because it is not transient, it is also serialized
     * into the Intent, so the selection state travels with the coupon.
     */
    private boolean isSelect;
    private String summary;
    /**
     * At runtime each list must be a serializable implementation such as ArrayList, or putting the
     * coupon into an Intent fails with an exception. A null list serializes without error.
     */
    private List<String> cateIds;
    private List<String> shopIds;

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

    public int getCanUsed() {
        return canUsed;
    }

    public void setCanUsed(int canUsed) {
        this.canUsed = canUsed;
    }

    public boolean isCommonUse() {
        return isCommonUse;
    }

    public void setCommonUse(boolean isCommonUse) {
        this.isCommonUse = isCommonUse;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public String getDiscountId() {
        return discountId;
    }

    public void setDiscountId(String discountId) {
        this.discountId = discountId;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public String getExpireddate() {
        return expireddate;
    }

    public void setExpireddate(String expireddate) {
        this.expireddate = expireddate;
    }

    public String getIntosStr() {
        return intosStr;
    }

    public void setIntosStr(String intosStr) {
        this.intosStr = intosStr;
    }

    public String getLimitIntro() {
        return limitIntro;
    }

    public void setLimitIntro(String limitIntro) {
        this.limitIntro = limitIntro;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public List<String> getCateIds() {
        return cateIds;
    }

    public void setCateIds(List<String> cateIds) {
        this.cateIds = cateIds;
    }

    public List<String> getShopIds() {
        return shopIds;
    }

    public void setShopIds(List<String> shopIds) {
        this.shopIds = shopIds;
    }
}
