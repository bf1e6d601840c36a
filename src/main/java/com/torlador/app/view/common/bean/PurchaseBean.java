/*
 * Mirrors a JSON reply whose data array holds trade-in product entries. Gson fills each field
 * through reflection by matching the field name to the JSON key, so a renamed field stops
 * receiving its value. The getters and setters only pass values through. A key missing from the
 * reply leaves its field at the Java default: null for strings and lists, 0 for numbers, false for
 * flags.
 */
package com.torlador.app.view.common.bean;

import com.torlador.app.view.product.bean.ProcessingLabelBean;
import java.util.List;

/** The trade-in ("换购") products of a discount, read with Gson. */
public class PurchaseBean {
    /**
     * Null, not an empty list, when the reply has no data key, so a caller must check it before
     * iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Declared static so Gson can build each entry without an enclosing PurchaseBean instance.
     */
    public static class DataBean {
        private int productId;
        private int shopId;
        private int scid;
        private String shopName;
        private String discountTypeName;
        private String coverUrl;
        private String specification;
        private String unit;
        private double price;
        /**
         * Unlike price, this arrives as a String, so it must be parsed before it can be compared
         * with price or added to it.
         */
        private String oriPrice;
        /**
         * Both selected and disabled default to false when the reply leaves them out.
         */
        private boolean selected;
        private boolean disabled;
        private String daySoldOutTitle;
        /**
         * Gson builds each element as a ProcessingLabelBean from the field's generic type. The
         * field is null when the key is missing.
         */
        private List<ProcessingLabelBean> ps;
        private double maxWeight;
        /**
         * Kept as one String exactly as delivered; nothing here splits it into separate tags.
         */
        private String machiningTags;
        /**
         * An int rather than a boolean, so Gson expects a JSON number here; a JSON true or false
         * under this key fails to parse.
         */
        private int isStepByMaxWeight;
        private String defaultMachiningTag;

        public int getProductId() {
            return productId;
        }

        public void setProductId(int productId) {
            this.productId = productId;
        }

        public int getShopId() {
            return shopId;
        }

        public void setShopId(int shopId) {
            this.shopId = shopId;
        }

        public int getScid() {
            return scid;
        }

        public void setScid(int scid) {
            this.scid = scid;
        }

        public String getShopName() {
            return shopName;
        }

        public void setShopName(String shopName) {
            this.shopName = shopName;
        }

        public String getDiscountTypeName() {
            return discountTypeName;
        }

        public void setDiscountTypeName(String discountTypeName) {
            this.discountTypeName = discountTypeName;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public String getSpecification() {
            return specification;
        }

        public void setSpecification(String specification) {
            this.specification = specification;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public String getOriPrice() {
            return oriPrice;
        }

        public void setOriPrice(String oriPrice) {
            this.oriPrice = oriPrice;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isDisabled() {
            return disabled;
        }

        public void setDisabled(boolean disabled) {
            this.disabled = disabled;
        }

        public String getDaySoldOutTitle() {
            return daySoldOutTitle;
        }

        public void setDaySoldOutTitle(String daySoldOutTitle) {
            this.daySoldOutTitle = daySoldOutTitle;
        }

        public List<ProcessingLabelBean> getPs() {
            return ps;
        }

        public void setPs(List<ProcessingLabelBean> ps) {
            this.ps = ps;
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
    }
}
