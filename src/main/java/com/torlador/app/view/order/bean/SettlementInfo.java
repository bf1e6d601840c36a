/*
 * Gathers the state of a settlement step: three on/off toggles, coupon, source and removal id
 * strings, order and payment code values, the receiver's mobile phone, freight coupon ids and a
 * list of DeliverTimes. Unlike OrderModel, dsid, amount and paycodernd are Strings here, so
 * turning them into numbers is left to whoever reads them. Setters store values as given, and no
 * method checks or combines fields.
 */
package com.torlador.app.view.order.bean;

import java.util.ArrayList;
import java.util.List;

public class SettlementInfo
{

    /**
     * All three toggles start false, and each is read through an is-prefixed getter and written
     * through a set-prefixed setter.
     */
    private boolean toggleBalance=false;//余额
    private boolean toggleGiftCard=false;//礼品卡
    private boolean toggleFreightCoupon=false;//优惠券

    /**
     * couponIds, source, removeIds, cneeMobilePhone and freightCouponIds start as empty strings,
     * so their getters return non-null text until a setter stores null.
     */
    private String couponIds="";//优惠券
    private String source="";//结算途径
    private String removeIds="";//移除缓存id

    /**
     * dsid through paycodesign have no initialiser and start null, unlike the other strings in
     * this class.
     */
    private String dsid;
    private String amount;//商品总金额
    private String orderno;
    private String paycodets;
    /**
     * Kept as a String, while OrderModel and OrderModel2 hold paycodernd as an int.
     */
    private String paycodernd;
    private String paycodesign;
    private int selfflg=0; //是否宇商城订单,购买礼卡和积分兑换礼品不允许使用优惠券
    private String cneeMobilePhone="";
    //运费抵用券,多个用","分隔开
    private String freightCouponIds="";

    /**
     * Starts as an empty ArrayList, so getDeliverTimes is non-null until setDeliverTimes is given
     * null. The setter swaps in the caller's list reference rather than copying into this one.
     */
    private List<DeliverTimes> deliverTimes=new ArrayList<>();

    public String getDsid() {
        return dsid;
    }

    public void setDsid(String dsid) {
        this.dsid = dsid;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public String getPaycodets() {
        return paycodets;
    }

    public void setPaycodets(String paycodets) {
        this.paycodets = paycodets;
    }

    public String getPaycodernd() {
        return paycodernd;
    }

    public void setPaycodernd(String paycodernd) {
        this.paycodernd = paycodernd;
    }

    public String getPaycodesign() {
        return paycodesign;
    }

    public void setPaycodesign(String paycodesign) {
        this.paycodesign = paycodesign;
    }

    public int getSelfflg() {
        return selfflg;
    }

    public void setSelfflg(int selfflg) {
        this.selfflg = selfflg;
    }

    public String getCneeMobilePhone() {
        return cneeMobilePhone;
    }

    public void setCneeMobilePhone(String cneeMobilePhone) {
        this.cneeMobilePhone = cneeMobilePhone;
    }

    public String getFreightCouponIds() {
        return freightCouponIds;
    }

    public void setFreightCouponIds(String freightCouponIds) {
        this.freightCouponIds = freightCouponIds;
    }

    public boolean isToggleBalance() {
        return toggleBalance;
    }

    public void setToggleBalance(boolean toggleBalance) {
        this.toggleBalance = toggleBalance;
    }

    public boolean isToggleGiftCard() {
        return toggleGiftCard;
    }

    public void setToggleGiftCard(boolean toggleGiftCard) {
        this.toggleGiftCard = toggleGiftCard;
    }

    public boolean isToggleFreightCoupon() {
        return toggleFreightCoupon;
    }

    public void setToggleFreightCoupon(boolean toggleFreightCoupon) {
        this.toggleFreightCoupon = toggleFreightCoupon;
    }

    public String getCouponIds() {
        return couponIds;
    }

    public void setCouponIds(String couponIds) {
        this.couponIds = couponIds;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getRemoveIds() {
        return removeIds;
    }

    public void setRemoveIds(String removeIds) {
        this.removeIds = removeIds;
    }

    public List<DeliverTimes> getDeliverTimes() {
        return deliverTimes;
    }

    public void setDeliverTimes(List<DeliverTimes> deliverTimes) {
        this.deliverTimes = deliverTimes;
    }
}
