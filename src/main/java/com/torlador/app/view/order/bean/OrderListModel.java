/*
 * Holds one order's summary values plus its product lines as parsed data; every accessor gets or
 * sets one field, with no validation and no derived value. Serializing an order also serializes
 * orderItemProdModelList and each OrderItemProdModel inside it, which works because that class is
 * Serializable too. Fields that are never set keep Java defaults, so an order parsed without a
 * refund amount reports refundAmount as 0.0.
 */
package com.torlador.app.view.order.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One order of the order list, built from org.json. Serializable: Evaluate receives it in a Bundle.
 */
public class OrderListModel implements Serializable {
    private int id;
    /**
     * amount, diffAmount, discountAmount, originalAmount and refundAmount are independent doubles;
     * nothing here checks that, for example, originalAmount minus discountAmount equals amount.
     */
    private double amount;
    private String datecreated;
    private String delivery;
    private double diffAmount;
    private double discountAmount;
    private boolean giftCard;
    private String orderNo;
    private double originalAmount;
    /**
     * status is a bare int and statusName is its text; the setters do not keep them in step, so
     * both must be set together.
     */
    private int status;
    private String statusName;
    private String tradeNo;
    private String shopname;
    /**
     * mym and vmc are booleans that default to false; mymurl is stored separately and can be null
     * even when mym is true, because nothing here ties them together.
     */
    private boolean mym;
    private String mymurl;
    private boolean vmc;
    private double refundAmount;
    /**
     * This is null until set, so callers that iterate it must handle null. The list stored here
     * must itself be serializable, as an ArrayList is, for the order to pass through a Bundle.
     */
    private List<OrderItemProdModel> orderItemProdModelList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getDatecreated() {
        return datecreated;
    }

    public void setDatecreated(String datecreated) {
        this.datecreated = datecreated;
    }

    public String getDelivery() {
        return delivery;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public double getDiffAmount() {
        return diffAmount;
    }

    public void setDiffAmount(double diffAmount) {
        this.diffAmount = diffAmount;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public boolean isGiftCard() {
        return giftCard;
    }

    public void setGiftCard(boolean giftCard) {
        this.giftCard = giftCard;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public double getOriginalAmount() {
        return originalAmount;
    }

    public void setOriginalAmount(double originalAmount) {
        this.originalAmount = originalAmount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getShopname() {
        return shopname;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public boolean isMym() {
        return mym;
    }

    public void setMym(boolean mym) {
        this.mym = mym;
    }

    public String getMymurl() {
        return mymurl;
    }

    public void setMymurl(String mymurl) {
        this.mymurl = mymurl;
    }

    public boolean isVmc() {
        return vmc;
    }

    public void setVmc(boolean vmc) {
        this.vmc = vmc;
    }

    public double getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(double refundAmount) {
        this.refundAmount = refundAmount;
    }

    public List<OrderItemProdModel> getOrderItemProdModelList() {
        return orderItemProdModelList;
    }

    public void setOrderItemProdModelList(List<OrderItemProdModel> orderItemProdModelList) {
        this.orderItemProdModelList = orderItemProdModelList;
    }
}
