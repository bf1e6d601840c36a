/*
 * Holds a list of products in three levels, SimilarBean wrapping one DataBean wrapping a list of
 * ItemsBean, each a flat set of fields with getters and setters and no logic. Two of an item's
 * lists reuse types from the product and home packages, so a change to those types changes this
 * shape too. Numbers read 0 and booleans false until set, while texts and lists stay null.
 */
package com.torlador.app.view.user.bean;

import com.torlador.app.view.home.bean.PlateItemModel;
import com.torlador.app.view.product.bean.ProcessingLabelBean;
import java.util.List;

/** Similar or followed products, read with Gson. complete and selected are set by the app. */
public class SimilarBean {
    /**
     * Null until set; reach the items through getData().getItems() only after checking both steps
     * for null.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<ItemsBean> items;

        public List<ItemsBean> getItems() {
            return items;
        }

        public void setItems(List<ItemsBean> items) {
            this.items = items;
        }

        /**
         * One product. Prices mix types: price and originalPrice are doubles, while expectPrice
         * and reducePrice are texts kept as given, so arithmetic on the latter needs a parse
         * first, e.g. a text of "3.50" must become 3.5.
         */
        public static class ItemsBean {
            private int id;
            private String name;
            private String coverUrl;
            private String summary;
            private String nameUnit;
            private String daySoldOutTitle;
            /**
             * As doubles, prices carry binary rounding, e.g. 0.1 plus 0.2 gives
             * 0.30000000000000004, so sums built from them should be rounded before display.
             */
            private double price;
            private double originalPrice;
            private int shopid;
            private String expectPrice;
            private String reducePrice;
            /**
             * Its reader is isoffline(), so tools that go by JavaBeans naming see a property named
             * offline here, not isoffline.
             */
            private boolean isoffline;
            /**
             * istop is an int, not a boolean, and its reader istop() has no get prefix, so
             * JavaBeans naming finds no property for it at all.
             */
            private int istop;
            private int quantity;
            /**
             * maxWeight is a double and isStepByMaxWeight an int; nothing here links the two or
             * checks their values.
             */
            private double maxWeight;
            private String unit;
            private String specification;
            /**
             * machiningTags is one text, not a list, while ps holds a list; nothing here keeps
             * these and defaultMachiningTag in agreement.
             */
            private String machiningTags;
            private int isStepByMaxWeight;
            private String defaultMachiningTag;
            private List<ProcessingLabelBean> ps;
            /**
             * Uses PlateItemModel's discount type, unlike VipBean, whose products define their own
             * DiscountsBean; the two types are not interchangeable.
             */
            private List<PlateItemModel.DiscountItemBean> discounts;
            private boolean complete;
            private boolean selected;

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

            public String getSummary() {
                return summary;
            }

            public void setSummary(String summary) {
                this.summary = summary;
            }

            public String getNameUnit() {
                return nameUnit;
            }

            public void setNameUnit(String nameUnit) {
                this.nameUnit = nameUnit;
            }

            public String getDaySoldOutTitle() {
                return daySoldOutTitle;
            }

            public void setDaySoldOutTitle(String daySoldOutTitle) {
                this.daySoldOutTitle = daySoldOutTitle;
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

            public int getShopid() {
                return shopid;
            }

            public void setShopid(int shopid) {
                this.shopid = shopid;
            }

            public String getExpectPrice() {
                return expectPrice;
            }

            public void setExpectPrice(String expectPrice) {
                this.expectPrice = expectPrice;
            }

            public String getReducePrice() {
                return reducePrice;
            }

            public void setReducePrice(String reducePrice) {
                this.reducePrice = reducePrice;
            }

            public boolean isoffline() {
                return isoffline;
            }

            public void setIsoffline(boolean isoffline) {
                this.isoffline = isoffline;
            }

            public int istop() {
                return istop;
            }

            public void setIstop(int istop) {
                this.istop = istop;
            }

            public int getQuantity() {
                return quantity;
            }

            public void setQuantity(int quantity) {
                this.quantity = quantity;
            }

            public double getMaxWeight() {
                return maxWeight;
            }

            public void setMaxWeight(double maxWeight) {
                this.maxWeight = maxWeight;
            }

            public String getUnit() {
                return unit;
            }

            public void setUnit(String unit) {
                this.unit = unit;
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

            public List<ProcessingLabelBean> getPs() {
                return ps;
            }

            public void setPs(List<ProcessingLabelBean> ps) {
                this.ps = ps;
            }

            public List<PlateItemModel.DiscountItemBean> getDiscounts() {
                return discounts;
            }

            public void setDiscounts(List<PlateItemModel.DiscountItemBean> discounts) {
                this.discounts = discounts;
            }

            public boolean isComplete() {
                return complete;
            }

            public void setComplete(boolean complete) {
                this.complete = complete;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }
        }
    }
}
