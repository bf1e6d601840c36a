/*
 * Mirrors OrderModel field for field, with two differences: amount is kept as a String instead of
 * a double, and an extra jsondata string is carried. The other properties keep the same names,
 * types and defaults. Each setter stores its argument as given and each getter returns it
 * unchanged, with no validation or conversion. toString prints the same subset of fields as
 * OrderModel, so jsondata never appears in it.
 */
package com.torlador.app.view.order.bean;

import java.util.List;

public class OrderModel2 {
    /**
     * No initialiser, so amount starts null. Any text passed in, such as "12.50", is stored
     * exactly as given, with no parsing or rounding.
     */
    private String amount;//商品总金额
    private double balance = 0.00;//余额

    private int address_id = 0;//收货人ID
    /**
     * The item list starts null, and getShops returns null until setShops is called.
     */
    private List<ShopsModel> shops;
    private int deliver_mode=0;//提货方式
    private String deliver_fromtime = "";
    private String deliver_totime = "";
    /**
     * Starts null, and toString then prints invoice:null.
     */
    private InvoiceModel invoice;
    private String content =  "";
    private String couponIds = "";//优惠券ID
    private int noGoodsOrderHandleMode = 0;//是否自动进入拆分，0自动进入主单调拆找订流程，1自动进入拆分
    private int productId = 0;//盯员ID
    /**
     * dsid, orderno and the paycode fields have no initialiser: the ints start at 0 and the
     * strings at null.
     */
    private int dsid;
    private String orderno;
    private int paycodernd;
    private String paycodesign;
    private String paycodets;
    private double giftcardbalance = 0.00;//余额
    private int quantity=0;//盯员人数
    /**
     * Read through isFingerprint and written through setFingerprint, the JavaBean naming for a
     * boolean property.
     */
    private boolean isFingerprint=false;
    private String safePassword = "";//当选择的支付方式是账户余额的时候，需输入支付密码 ，非账户余额支付方式传NULL，如果用户的支付密码为空的话，传“0”不验证
    /**
     * Null by default. setDeliverTimes stores the caller's list reference itself.
     */
    private List<DeliverTimes> deliverTimes;
    //运费抵用券,多个用","分隔开
    private String freightCouponIds="";
    private int selfflg=0; //是否宇商城订单,购买礼卡和积分兑换礼品不允许使用优惠券

    /**
     * Has no initialiser and starts null. It is only stored and returned by its accessors, and
     * toString leaves it out.
     */
    private String jsondata;

    public String getJsondata() {
        return jsondata;
    }

    public void setJsondata(String jsondata) {
        this.jsondata = jsondata;
    }

    public int getDsid() {
        return dsid;
    }

    public void setDsid(int dsid) {
        this.dsid = dsid;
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

    public int getPaycodernd() {
        return paycodernd;
    }

    public void setPaycodernd(int paycodernd) {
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

    public String getFreightCouponIds() {
        return freightCouponIds;
    }

    public void setFreightCouponIds(String freightCouponIds) {
        this.freightCouponIds = freightCouponIds;
    }

    public List<DeliverTimes> getDeliverTimes() {
        return deliverTimes;
    }

    public void setDeliverTimes(List<DeliverTimes> deliverTimes) {
        this.deliverTimes = deliverTimes;
    }

    public boolean isFingerprint() {
        return isFingerprint;
    }

    public void setFingerprint(boolean fingerprint) {
        // The parameter name differs from the field, so no this qualifier is needed.
        isFingerprint = fingerprint;
    }

    public String getSafePassword() {
        return safePassword;
    }

    public void setSafePassword(String safePassword) {
        this.safePassword = safePassword;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getGiftcardbalance() {
        return giftcardbalance;
    }

    public void setGiftcardbalance(double giftcardbalance) {
        this.giftcardbalance = giftcardbalance;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getCouponIds() {
        return couponIds;
    }

    public void setCouponIds(String couponIds) {
        this.couponIds = couponIds;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getNoGoodsOrderHandleMode() {
        return noGoodsOrderHandleMode;
    }

    public void setNoGoodsOrderHandleMode(int noGoodsOrderHandleMode) {
        this.noGoodsOrderHandleMode = noGoodsOrderHandleMode;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    /**
     * Same layout as OrderModel, but a new instance prints amount:null, because the String amount
     * has no default, where OrderModel prints amount:0.0. couponIds is printed without quotes,
     * unlike the two time strings.
     */
    @Override
    public String toString() {
        return "{" +
                "amount:" + amount +
                ", address_id:" + address_id +
                ", shops:" + shops +
                ", couponIds:" + couponIds +
                ", deliver_mode:" + deliver_mode +
                ", deliver_fromtime:\'" + deliver_fromtime +
                "\', deliver_totime:\'" + deliver_totime +
                "\', invoice:" + invoice +
                ", noGoodsOrderHandleMode:" + noGoodsOrderHandleMode +
                '}';
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Replaces the whole amount text. Passing null makes toString print amount:null again.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getAddress_id() {
        return address_id;
    }

    public void setAddress_id(int address_id) {
        this.address_id = address_id;
    }

    public List<ShopsModel> getShops() {
        return shops;
    }

    public void setShops(List<ShopsModel> shops) {
        this.shops = shops;
    }

    public int getDeliver_mode() {
        return deliver_mode;
    }

    public void setDeliver_mode(int deliver_mode) {
        this.deliver_mode = deliver_mode;
    }

    public String getDeliver_fromtime() {
        return deliver_fromtime;
    }

    public void setDeliver_fromtime(String deliver_fromtime) {
        this.deliver_fromtime = deliver_fromtime;
    }

    public String getDeliver_totime() {
        return deliver_totime;
    }

    public void setDeliver_totime(String deliver_totime) {
        this.deliver_totime = deliver_totime;
    }

    public InvoiceModel getInvoice() {
        return invoice;
    }

    public void setInvoice(InvoiceModel invoice) {
        this.invoice = invoice;
    }
}
