/*
 * A mutable bean with no logic, filled by Gson by field name except where an annotation names the
 * key. Two fields accept either key spelling through alternate names. Prices appear twice: price
 * and originalPrice as doubles, and the max and display forms as Strings that are kept as sent.
 * The nested properties object is the only source of specification.
 */
package com.torlador.app.view.home.bean;

import com.google.gson.annotations.SerializedName;
import com.torlador.app.view.product.bean.ProcessingLabelBean;
import java.util.List;

/**
 * A recommended, ranked or often-bought product card, read with Gson (ReceiveTimeStr and JdSkuId
 * are capitalised on the wire).
 */
public class RecommondBean {
    private int id;
    private String name;
    private String summary;
    private double price;
    private double originalPrice;
    /**
     * Either "ReceiveTimeStr" or "receiveTimeStr" fills this field; when a JSON object carries
     * both, the one that appears last sets it.
     */
    @SerializedName(value = "ReceiveTimeStr", alternate = {"receiveTimeStr"}) private String ReceiveTimeStr;
    private String coverUrl;
    private double maxWeight;
    /**
     * Unlike PlateItemModel, originalPriceMax here is a String, so a card's max prices are read as
     * text.
     */
    private String priceMax;
    /**
     * Gson reads the key with exactly this spelling, displaPriceMax.
     */
    private String displaPriceMax;
    private String originalPriceMax;
    private String displayPrice;
    private String displayOriginalPrice;
    private String unit;
    private String tagFloatImgUrl;
    /**
     * Accepts "JdSkuId" or "jdSkuId"; it is a long, so values above the int range fit, and a
     * missing key leaves 0.
     */
    @SerializedName(value = "JdSkuId", alternate = {"jdSkuId"}) private long JdSkuId;
    private String url;
    /**
     * Read from the "ps" key; null when that key is absent.
     */
    private List<ProcessingLabelBean> ps;
    private int quantity;
    private String machiningTags;
    /**
     * An int flag read as a number; a missing key leaves 0.
     */
    private int isStepByMaxWeight;
    private String defaultMachiningTag;
    /**
     * Null when the "properties" key is absent, so getProperties().getSpecification() then throws
     * a NullPointerException.
     */
    private PropertiesBean properties;
    /**
     * buyCount and orderCount are Strings, so they are shown as sent and must be parsed before any
     * arithmetic.
     */
    private String buyCount;
    private String orderCount;
    /**
     * priceStr is a separate text field, distinct from the double price; nothing here derives one
     * from the other.
     */
    private String priceStr;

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

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getReceiveTimeStr() {
        return ReceiveTimeStr;
    }

    public void setReceiveTimeStr(String ReceiveTimeStr) {
        this.ReceiveTimeStr = ReceiveTimeStr;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public double getMaxWeight() {
        return maxWeight;
    }

    public void setMaxWeight(double maxWeight) {
        this.maxWeight = maxWeight;
    }

    public String getPriceMax() {
        return priceMax;
    }

    public void setPriceMax(String priceMax) {
        this.priceMax = priceMax;
    }

    public String getDisplaPriceMax() {
        return displaPriceMax;
    }

    public void setDisplaPriceMax(String displaPriceMax) {
        this.displaPriceMax = displaPriceMax;
    }

    public String getOriginalPriceMax() {
        return originalPriceMax;
    }

    public void setOriginalPriceMax(String originalPriceMax) {
        this.originalPriceMax = originalPriceMax;
    }

    public String getDisplayPrice() {
        return displayPrice;
    }

    public void setDisplayPrice(String displayPrice) {
        this.displayPrice = displayPrice;
    }

    public String getDisplayOriginalPrice() {
        return displayOriginalPrice;
    }

    public void setDisplayOriginalPrice(String displayOriginalPrice) {
        this.displayOriginalPrice = displayOriginalPrice;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getTagFloatImgUrl() {
        return tagFloatImgUrl;
    }

    public void setTagFloatImgUrl(String tagFloatImgUrl) {
        this.tagFloatImgUrl = tagFloatImgUrl;
    }

    public long getJdSkuId() {
        return JdSkuId;
    }

    public void setJdSkuId(long JdSkuId) {
        this.JdSkuId = JdSkuId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<ProcessingLabelBean> getPs() {
        return ps;
    }

    public void setPs(List<ProcessingLabelBean> ps) {
        this.ps = ps;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getMachiningTags() {
        return machiningTags;
    }

    public void setMachiningTags(String machiningTags) {
        this.machiningTags = machiningTags;
    }

    public int getIsStepByMaxWeight() {
        return isStepByMaxWeight;
    }

    public void setIsStepByMaxWeight(int isStepByMaxWeight) {
        this.isStepByMaxWeight = isStepByMaxWeight;
    }

    public String getDefaultMachiningTag() {
        return defaultMachiningTag;
    }

    public void setDefaultMachiningTag(String defaultMachiningTag) {
        this.defaultMachiningTag = defaultMachiningTag;
    }

    public PropertiesBean getProperties() {
        return properties;
    }

    public void setProperties(PropertiesBean properties) {
        this.properties = properties;
    }

    public String getBuyCount() {
        return buyCount;
    }

    public void setBuyCount(String buyCount) {
        this.buyCount = buyCount;
    }

    public String getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(String orderCount) {
        this.orderCount = orderCount;
    }

    public String getPriceStr() {
        return priceStr;
    }

    public void setPriceStr(String priceStr) {
        this.priceStr = priceStr;
    }

    /**
     * A static nested class, unlike PlateItemModel's inner classes, so it can be created with new
     * RecommondBean.PropertiesBean().
     */
    public static class PropertiesBean {
        private String specification;

        public String getSpecification() {
            return specification;
        }

        public void setSpecification(String specification) {
            this.specification = specification;
        }
    }
}
