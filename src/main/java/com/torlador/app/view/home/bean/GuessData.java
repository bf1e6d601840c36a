/*
 * Carries the fields of one product as plain data, with no logic of its own. Every field has a
 * plain getter and setter that store or return the value unchanged. Prices come in two forms:
 * Double fields such as price, originalPrice, originalPriceMax and maxWeight, and String fields
 * such as priceMax, price_s and originalPrice_s. The Double fields start as null and the int
 * fields as 0, so a bean that has not been filled in reports an id and a quantity of 0.
 */
package com.torlador.app.view.home.bean;

public class GuessData {

    /**
     * Defaults to 0 until set, so 0 cannot be told apart from an id that was never filled in.
     */
    private int id;
    private String name;
    private String coverUrl;
    //商品简述
    private String summary;
    //	商品售价
    private Double price;
    private String cateId;

    //当前库存
    private int quantity;
    //商品购买单位
    private String unit;
    /**
     * Kept as a String even though the related originalPriceMax is a Double, so a caller must
     * parse it before comparing it with price.
     */
    private String priceMax;
    //是否可按指定下单额动态控制购买重量
    private int isStepByMaxWeight;
    private Double originalPriceMax;

    /**
     * Boxed like price, so a missing value is null rather than 0.
     */
    private Double maxWeight;

    private String specification;

    /**
     * Kept as one String; any splitting into separate tags is up to the caller.
     */
    private String machiningTags;

    //商品浮标图片地址
    private String tagFloatImgUrl;


    private String tagImgUrl;



    /**
     * The field sits further down the class; Java lets fields be declared anywhere in the class
     * body, so the order here has no effect.
     */
    public String getDaySoldOutTitle() {
        return daySoldOutTitle;
    }

    public void setDaySoldOutTitle(String daySoldOutTitle) {
        this.daySoldOutTitle = daySoldOutTitle;
    }

    private String daySoldOutTitle;
    /**
     * A String form of the original price held beside the Double originalPrice; setting one does
     * not update the other.
     */
    private String originalPrice_s;

    public String getOriginalPrice_s() {
        return originalPrice_s;
    }

    public void setOriginalPrice_s(String originalPrice_s) {
        this.originalPrice_s = originalPrice_s;
    }

    public String getPrice_s() {
        return price_s;
    }

    public void setPrice_s(String price_s) {
        this.price_s = price_s;
    }

    /**
     * A String twin of the Double price field; the two are stored independently and can disagree.
     */
    private String price_s;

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

    public String getDefaultMachiningTag() {
        return defaultMachiningTag;
    }

    public void setDefaultMachiningTag(String defaultMachiningTag) {
        this.defaultMachiningTag = defaultMachiningTag;
    }

    public String getMachiningTags() {
        return machiningTags;
    }

    public void setMachiningTags(String machiningTags) {
        this.machiningTags = machiningTags;
    }

    /**
     * Held separately from machiningTags, and nothing here checks that it appears in that list.
     */
    private String defaultMachiningTag;

    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getPriceMax() {
        return priceMax;
    }

    public void setPriceMax(String priceMax) {
        this.priceMax = priceMax;
    }

    public Double getMaxWeight() {
        return maxWeight;
    }

    public void setMaxWeight(Double maxWeight) {
        this.maxWeight = maxWeight;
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

    public Double getOriginalPriceMax() {
        return originalPriceMax;
    }

    public void setOriginalPriceMax(Double originalPriceMax) {
        this.originalPriceMax = originalPriceMax;
    }

    public Double getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(Double originalPrice) {
        this.originalPrice = originalPrice;
    }





    /**
     * Only stored and returned, never combined here from name and unit.
     */
    private String nameUnit;

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }



    private String slogan1Title;//商品标语标题1
    private String slogan1Desc;//商品标语描述1
    private String slogan2Title;//商品标语标题2
    private String slogan2Desc;//商品标语描述2

    /**
     * Boxed Double like price, so comparing two such values with == compares object references,
     * not the numbers they hold.
     */
    private Double originalPrice;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSlogan1Title() {
        return slogan1Title;
    }

    public void setSlogan1Title(String slogan1Title) {
        this.slogan1Title = slogan1Title;
    }

    public String getNameUnit() {
        return nameUnit;
    }

    public void setNameUnit(String nameUnit) {
        this.nameUnit = nameUnit;
    }

    public String getSlogan1Desc() {
        return slogan1Desc;
    }

    public void setSlogan1Desc(String slogan1Desc) {
        this.slogan1Desc = slogan1Desc;
    }

    public String getSlogan2Title() {
        return slogan2Title;
    }

    public void setSlogan2Title(String slogan2Title) {
        this.slogan2Title = slogan2Title;
    }

    public String getSlogan2Desc() {
        return slogan2Desc;
    }

    public void setSlogan2Desc(String slogan2Desc) {
        this.slogan2Desc = slogan2Desc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
