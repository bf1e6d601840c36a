/*
 * Holds one product's catalogue, pricing, stock, promotion and red-package values as plain mutable
 * properties, each with a getter and a setter, plus an inner option type with an id, a title and a
 * selected flag. No method here validates, converts or copies anything. Every setter stores its
 * argument as given, and every getter hands back the stored value or reference. Fields that are
 * never set keep Java defaults: 0 or false for primitives, and null for strings, the boxed price,
 * the JSON object and both lists.
 */
package com.torlador.app.view.product.bean;

import java.util.List;
import org.json.JSONObject;

/**
 * A product's details, built from org.json. originalPrice is boxed because callers use floatValue().
 */
public class ProductModel {
    /**
     * Defaults to 0 until setId is called, so an id of 0 cannot be told apart from an unset one.
     */
    private int id;
    private String name;
    private String coverUrl;
    /**
     * The current price is a primitive float, the original price a boxed Float, the maximum
     * original price a double and the maximum price a String. Comparing any two of them needs an
     * explicit conversion, and priceMax has to be parsed before any arithmetic.
     */
    private float price;
    /**
     * Starts as null, so calling floatValue() on getOriginalPrice() before setOriginalPrice has
     * run throws NullPointerException. Passing null to the setter restores that state.
     */
    private Float originalPrice;
    private double originalPriceMax;
    private String priceMax;
    private double maxWeight;
    private int quantity;
    private String unit;
    private String nameUnit;
    private String summary;
    private String specification;
    private String machiningTags;
    private String defaultMachiningTag;
    /**
     * Kept as an int rather than a boolean, and nothing in this class interprets its values, so
     * whatever number is supplied is stored unchanged.
     */
    private int isStepByMaxWeight;
    /**
     * The getter follows the field name and is isIsoffline. It reads false until set.
     */
    private boolean isoffline;
    private String shopId;
    private int cateId;
    private String brand;
    private String storeStyle;
    private String packageStyle;
    /**
     * getProperties returns the very object stored here, so a caller that puts or removes keys on
     * the result changes this model as well.
     */
    private JSONObject properties;
    private String tagFloatImgUrl;
    private String tagImgUrl;
    private String descriptionUrl;
    private String videoUrl;
    private String warmthTips;
    private String adImageUrl;
    private String adContent;
    /**
     * Both times are kept as raw strings. Nothing here parses them, so format checks fall to the
     * code that reads them.
     */
    private String cutTime;
    private String receiveTime;
    /**
     * The setter does no range check, so zero and negative values are stored as given.
     */
    private int redPackagesSecond;
    private boolean openRedPackages;
    private boolean receiveRedPackages;
    private String disClashTips;
    private String discountsName;
    /**
     * Both lists are shared by reference: setDiscounts and setPs keep the caller's list and the
     * getters return that same list. Adding to it afterwards therefore changes this model too, and
     * both getters return null if never set.
     */
    private List<DiscountModel> discounts;
    private List<ProcessingLabelBean> ps;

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

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public Float getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(Float originalPrice) {
        this.originalPrice = originalPrice;
    }

    public double getOriginalPriceMax() {
        return originalPriceMax;
    }

    public void setOriginalPriceMax(double originalPriceMax) {
        this.originalPriceMax = originalPriceMax;
    }

    public String getPriceMax() {
        return priceMax;
    }

    public void setPriceMax(String priceMax) {
        this.priceMax = priceMax;
    }

    public double getMaxWeight() {
        return maxWeight;
    }

    public void setMaxWeight(double maxWeight) {
        this.maxWeight = maxWeight;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getNameUnit() {
        return nameUnit;
    }

    public void setNameUnit(String nameUnit) {
        this.nameUnit = nameUnit;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public String getMachiningTags() {
        return machiningTags;
    }

    public void setMachiningTags(String machiningTags) {
        this.machiningTags = machiningTags;
    }

    public String getDefaultMachiningTag() {
        return defaultMachiningTag;
    }

    public void setDefaultMachiningTag(String defaultMachiningTag) {
        this.defaultMachiningTag = defaultMachiningTag;
    }

    public int getIsStepByMaxWeight() {
        return isStepByMaxWeight;
    }

    public void setIsStepByMaxWeight(int isStepByMaxWeight) {
        this.isStepByMaxWeight = isStepByMaxWeight;
    }

    public boolean isIsoffline() {
        return isoffline;
    }

    public void setIsoffline(boolean isoffline) {
        this.isoffline = isoffline;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public int getCateId() {
        return cateId;
    }

    public void setCateId(int cateId) {
        this.cateId = cateId;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getStoreStyle() {
        return storeStyle;
    }

    public void setStoreStyle(String storeStyle) {
        this.storeStyle = storeStyle;
    }

    public String getPackageStyle() {
        return packageStyle;
    }

    public void setPackageStyle(String packageStyle) {
        this.packageStyle = packageStyle;
    }

    public JSONObject getProperties() {
        return properties;
    }

    public void setProperties(JSONObject properties) {
        this.properties = properties;
    }

    public String getTagFloatImgUrl() {
        return tagFloatImgUrl;
    }

    public void setTagFloatImgUrl(String tagFloatImgUrl) {
        this.tagFloatImgUrl = tagFloatImgUrl;
    }

    public String getTagImgUrl() {
        return tagImgUrl;
    }

    public void setTagImgUrl(String tagImgUrl) {
        this.tagImgUrl = tagImgUrl;
    }

    public String getDescriptionUrl() {
        return descriptionUrl;
    }

    public void setDescriptionUrl(String descriptionUrl) {
        this.descriptionUrl = descriptionUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getWarmthTips() {
        return warmthTips;
    }

    public void setWarmthTips(String warmthTips) {
        this.warmthTips = warmthTips;
    }

    public String getAdImageUrl() {
        return adImageUrl;
    }

    public void setAdImageUrl(String adImageUrl) {
        this.adImageUrl = adImageUrl;
    }

    public String getAdContent() {
        return adContent;
    }

    public void setAdContent(String adContent) {
        this.adContent = adContent;
    }

    public String getCutTime() {
        return cutTime;
    }

    public void setCutTime(String cutTime) {
        this.cutTime = cutTime;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public int getRedPackagesSecond() {
        return redPackagesSecond;
    }

    public void setRedPackagesSecond(int redPackagesSecond) {
        this.redPackagesSecond = redPackagesSecond;
    }

    public boolean isOpenRedPackages() {
        return openRedPackages;
    }

    public void setOpenRedPackages(boolean openRedPackages) {
        this.openRedPackages = openRedPackages;
    }

    public boolean isReceiveRedPackages() {
        return receiveRedPackages;
    }

    public void setReceiveRedPackages(boolean receiveRedPackages) {
        this.receiveRedPackages = receiveRedPackages;
    }

    public String getDisClashTips() {
        return disClashTips;
    }

    public void setDisClashTips(String disClashTips) {
        this.disClashTips = disClashTips;
    }

    public String getDiscountsName() {
        return discountsName;
    }

    public void setDiscountsName(String discountsName) {
        this.discountsName = discountsName;
    }

    public List<DiscountModel> getDiscounts() {
        return discounts;
    }

    public void setDiscounts(List<DiscountModel> discounts) {
        this.discounts = discounts;
    }

    public List<ProcessingLabelBean> getPs() {
        return ps;
    }

    public void setPs(List<ProcessingLabelBean> ps) {
        this.ps = ps;
    }

    /** A selectable product option (inner: callers write productModel.new TagModel()). */
    public class TagModel {
        /**
         * As a non-static inner class, each TagModel keeps a hidden reference to the ProductModel
         * that created it. That product stays reachable for as long as the tag does.
         */
        private int id;
        private String title;
        /**
         * Starts false. Nothing in this class keeps only one tag selected, so holding a single
         * selection across a list of tags is up to the caller.
         */
        private boolean selected;

        /**
         * TagModel does not override equals or hashCode. Two tags with the same id and title are
         * therefore still different keys in a set or map.
         */
        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
