/*
 * Carries one order line's product data from the parsed order JSON to the screens that show,
 * refund or share it; it does no work of its own, and each getter returns the value its setter
 * last stored. Fields that are never set keep Java defaults: 0 for numbers, false for booleans and
 * null for strings, lists and references. The class implements Serializable without declaring a
 * version id, so the runtime computes one from the class shape, and adding or removing a field
 * changes it.
 */
package com.torlador.app.view.order.bean;

import com.torlador.app.view.product.bean.LabelBean;
import com.torlador.app.view.product.bean.ProcessingLabelBean;
import java.io.Serializable;
import java.util.List;

/**
 * One product of an order, built from org.json. Serializable: it travels to the refund and share
 * screens in Intents. ps is the single processing service, or null.
 */
public class OrderItemProdModel implements Serializable {
    /**
     * Separate from orderdetailid further down; each is set on its own and neither is derived from
     * the other.
     */
    private int id;
    private String cateid;
    private String name;
    private String coverUrl;
    /**
     * Prices and amounts are plain doubles stored as given, and no field here is computed from
     * another; for example, setting quantity to 3 leaves amount unchanged, so a caller that
     * changes one value must update the related ones itself.
     */
    private double originalPrice;
    private double price;
    private double originalAmount;
    private double amount;
    private String unit;
    /**
     * Every non-transient field is written when this item is serialized, and ProcessingLabelBean
     * being Serializable is what lets this field go into an Intent with it.
     */
    private ProcessingLabelBean ps;
    /**
     * Held as an int, not a boolean; this class does no mapping of its values.
     */
    private int isStepByMaxWeight;
    private String specification;
    private int quantity;
    private double diffAmount;
    private double weight;
    private double maxWeight;
    /**
     * A single string kept apart from ps; the two are not kept in step here.
     */
    private String machiningTags;
    /**
     * The List object stored here must itself be serializable, as ArrayList is, and so must each
     * LabelBean in it; otherwise serializing this item for an Intent throws
     * NotSerializableException.
     */
    private List<LabelBean> labelBeen;
    /**
     * canRefund and showDiffAmount are real booleans, while isRefund, cancelStatus, diffStatus and
     * refundStatus are ints; each is stored on its own, so no consistency between them is enforced
     * here.
     */
    private boolean canRefund;
    private double cancelAmount;
    private int cancelStatus;
    private String cancelStatusString;
    private int diffStatus;
    private int isRefund;
    private int orderdetailid;
    /**
     * realamount sits beside amount and originalAmount with no derivation between them; all three
     * default to 0.0 when unset.
     */
    private double realamount;
    private int refundQuantity;
    private int refundStatus;
    private boolean showDiffAmount;
    private String tag;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCateid() {
        return cateid;
    }

    public void setCateid(String cateid) {
        this.cateid = cateid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getOriginalAmount() {
        return originalAmount;
    }

    public void setOriginalAmount(double originalAmount) {
        this.originalAmount = originalAmount;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public ProcessingLabelBean getPs() {
        return ps;
    }

    public void setPs(ProcessingLabelBean ps) {
        this.ps = ps;
    }

    public int getIsStepByMaxWeight() {
        return isStepByMaxWeight;
    }

    public void setIsStepByMaxWeight(int isStepByMaxWeight) {
        this.isStepByMaxWeight = isStepByMaxWeight;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getDiffAmount() {
        return diffAmount;
    }

    public void setDiffAmount(double diffAmount) {
        this.diffAmount = diffAmount;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getMaxWeight() {
        return maxWeight;
    }

    public void setMaxWeight(double maxWeight) {
        this.maxWeight = maxWeight;
    }

    public String getMachiningTags() {
        return machiningTags;
    }

    public void setMachiningTags(String machiningTags) {
        this.machiningTags = machiningTags;
    }

    public List<LabelBean> getLabelBeen() {
        return labelBeen;
    }

    public void setLabelBeen(List<LabelBean> labelBeen) {
        this.labelBeen = labelBeen;
    }

    public boolean isCanRefund() {
        return canRefund;
    }

    public void setCanRefund(boolean canRefund) {
        this.canRefund = canRefund;
    }

    public double getCancelAmount() {
        return cancelAmount;
    }

    public void setCancelAmount(double cancelAmount) {
        this.cancelAmount = cancelAmount;
    }

    public int getCancelStatus() {
        return cancelStatus;
    }

    public void setCancelStatus(int cancelStatus) {
        this.cancelStatus = cancelStatus;
    }

    public String getCancelStatusString() {
        return cancelStatusString;
    }

    public void setCancelStatusString(String cancelStatusString) {
        this.cancelStatusString = cancelStatusString;
    }

    public int getDiffStatus() {
        return diffStatus;
    }

    public void setDiffStatus(int diffStatus) {
        this.diffStatus = diffStatus;
    }

    public int getIsRefund() {
        return isRefund;
    }

    public void setIsRefund(int isRefund) {
        this.isRefund = isRefund;
    }

    public int getOrderdetailid() {
        return orderdetailid;
    }

    public void setOrderdetailid(int orderdetailid) {
        this.orderdetailid = orderdetailid;
    }

    public double getRealamount() {
        return realamount;
    }

    public void setRealamount(double realamount) {
        this.realamount = realamount;
    }

    public int getRefundQuantity() {
        return refundQuantity;
    }

    public void setRefundQuantity(int refundQuantity) {
        this.refundQuantity = refundQuantity;
    }

    public int getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(int refundStatus) {
        this.refundStatus = refundStatus;
    }

    public boolean isShowDiffAmount() {
        return showDiffAmount;
    }

    public void setShowDiffAmount(boolean showDiffAmount) {
        this.showDiffAmount = showDiffAmount;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
