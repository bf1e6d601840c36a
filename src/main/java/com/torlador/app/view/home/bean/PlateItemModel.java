/*
 * A mutable bean with no logic: each field is filled either by hand through its setter or by Gson,
 * which matches JSON keys to field names. The getters return the values unchanged. The two lists,
 * activities and discounts, hold inner-class elements, so each element belongs to an enclosing
 * PlateItemModel instance. Because Gson reads by field name, renaming a field leaves it at its
 * default (0, 0.0, false or null) with no error.
 */
package com.torlador.app.view.home.bean;

import com.google.gson.annotations.SerializedName;
import com.torlador.app.view.product.bean.LabelBean;
import com.torlador.app.view.product.bean.ProcessingLabelBean;
import java.util.List;

/**
 * A product card of a category list or plate. Built by hand from org.json (CategoryDetails) and read
 * with Gson (cart add-on list, similar products); the JSON key of jdSkuId is "JdSkuId".
 */
public class PlateItemModel {
    /**
     * A missing id reads as 0, so a card with id 0 cannot be told apart from one whose key was
     * absent.
     */
    private int id;
    private String name;
    private int quantity;
    /**
     * cateId is kept as a String, while id is an int; code that builds cards by hand must pass
     * text here.
     */
    private String cateId;
    private String nameUnit;
    private String cateName;
    private String url;
    /**
     * Gson uses this exact field name as the key, so the capital J matches "JdSkuId", and renaming
     * the field would leave it at 0. It is a long, so values above the int range fit.
     */
    private long JdSkuId;
    private String coverUrl;
    /**
     * Null, not an empty list, when the key is absent or when a hand-built card never calls
     * setActivities; iterating it needs a null check.
     */
    private List<Activities> activities;
    /**
     * The annotation ties this field to the "labels" key for Gson, while the field and its
     * accessors keep the name labelBeen.
     */
    @SerializedName("labels") private List<LabelBean> labelBeen;
    /**
     * Read from the "ps" key by field name; null when that key is absent.
     */
    private List<ProcessingLabelBean> ps;
    /**
     * Elements are DiscountItemBean, an inner class, so hand-built code creates each one through
     * an existing card instance.
     */
    private List<DiscountItemBean> discounts;
    /**
     * price and originalPrice are binary doubles, so sums of them can carry rounding error: 0.1 +
     * 0.2 gives 0.30000000000000004.
     */
    private double price;
    private double originalPrice;
    private double maxWeight;
    private String defaultMachiningTag;
    private String daySoldOutTitle;
    private String summary;
    /**
     * originalPriceMax is a double, but priceMax below is a String; each JSON value is read into
     * its own field's type.
     */
    private double originalPriceMax;
    private String unit;
    private String machiningTags;
    private String specification;
    private String tagImgUrl;
    private String priceMax;
    private String tagFloatImgUrl;
    /**
     * Kept as an int rather than a boolean, so Gson reads a number here; a missing key leaves 0.
     */
    private int isStepByMaxWeight;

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

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public String getNameUnit() {
        return nameUnit;
    }

    public void setNameUnit(String nameUnit) {
        this.nameUnit = nameUnit;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The accessors drop the field's capital J (getJdSkuId and setJdSkuId), so callers never use
     * the key spelling.
     */
    public long getJdSkuId() {
        return JdSkuId;
    }

    public void setJdSkuId(long JdSkuId) {
        this.JdSkuId = JdSkuId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public List<Activities> getActivities() {
        return activities;
    }

    public void setActivities(List<Activities> activities) {
        this.activities = activities;
    }

    public List<LabelBean> getLabelBeen() {
        return labelBeen;
    }

    public void setLabelBeen(List<LabelBean> labelBeen) {
        this.labelBeen = labelBeen;
    }

    public List<ProcessingLabelBean> getPs() {
        return ps;
    }

    public void setPs(List<ProcessingLabelBean> ps) {
        this.ps = ps;
    }

    public List<DiscountItemBean> getDiscounts() {
        return discounts;
    }

    public void setDiscounts(List<DiscountItemBean> discounts) {
        this.discounts = discounts;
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

    public double getMaxWeight() {
        return maxWeight;
    }

    public void setMaxWeight(double maxWeight) {
        this.maxWeight = maxWeight;
    }

    public String getDefaultMachiningTag() {
        return defaultMachiningTag;
    }

    public void setDefaultMachiningTag(String defaultMachiningTag) {
        this.defaultMachiningTag = defaultMachiningTag;
    }

    public String getDaySoldOutTitle() {
        return daySoldOutTitle;
    }

    public void setDaySoldOutTitle(String daySoldOutTitle) {
        this.daySoldOutTitle = daySoldOutTitle;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public double getOriginalPriceMax() {
        return originalPriceMax;
    }

    public void setOriginalPriceMax(double originalPriceMax) {
        this.originalPriceMax = originalPriceMax;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getMachiningTags() {
        return machiningTags;
    }

    public void setMachiningTags(String machiningTags) {
        this.machiningTags = machiningTags;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public String getTagImgUrl() {
        return tagImgUrl;
    }

    public void setTagImgUrl(String tagImgUrl) {
        this.tagImgUrl = tagImgUrl;
    }

    public String getPriceMax() {
        return priceMax;
    }

    public void setPriceMax(String priceMax) {
        this.priceMax = priceMax;
    }

    public String getTagFloatImgUrl() {
        return tagFloatImgUrl;
    }

    public void setTagFloatImgUrl(String tagFloatImgUrl) {
        this.tagFloatImgUrl = tagFloatImgUrl;
    }

    public int getIsStepByMaxWeight() {
        return isStepByMaxWeight;
    }

    public void setIsStepByMaxWeight(int isStepByMaxWeight) {
        this.isStepByMaxWeight = isStepByMaxWeight;
    }

    /** An activity tag of the product (inner: callers write item.new Activities()). */
    public class Activities {
        private String name;
        /**
         * type is an int code; a missing key leaves it at 0.
         */
        private int type;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * A discount the product takes part in (inner: callers write item.new DiscountItemBean()).
     */
    public class DiscountItemBean {
        private int id;
        private String name;
        /**
         * Gson reads this key with exactly this all-lower-case spelling.
         */
        private String discounttypename;
        /**
         * shopCateIds and shopIds are each a single String, not a list, kept as the raw text
         * received.
         */
        private String shopCateIds;
        private String shopIds;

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

        public String getDiscounttypename() {
            return discounttypename;
        }

        public void setDiscounttypename(String discounttypename) {
            this.discounttypename = discounttypename;
        }

        public String getShopCateIds() {
            return shopCateIds;
        }

        public void setShopCateIds(String shopCateIds) {
            this.shopCateIds = shopCateIds;
        }

        public String getShopIds() {
            return shopIds;
        }

        public void setShopIds(String shopIds) {
            this.shopIds = shopIds;
        }
    }
}
