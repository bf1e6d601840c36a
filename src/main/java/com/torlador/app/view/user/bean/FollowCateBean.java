/*
 * Holds the response as a list of categories, each with an id, a display name and a shop count,
 * plus a selected flag for the app's own choice.
 */
package com.torlador.app.view.user.bean;

import java.util.List;

/** The categories of the followed products, read with Gson; selected is set by the app. */
public class FollowCateBean {
    /**
     * Null, not empty, when the response lacks a data key.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private int productCateId;
        private String cateName;
        private int shopSum;
        /**
         * Starts false for every item unless the JSON carries a selected key.
         */
        private boolean selected;

        public int getProductCateId() {
            return productCateId;
        }

        public void setProductCateId(int productCateId) {
            this.productCateId = productCateId;
        }

        public String getCateName() {
            return cateName;
        }

        public void setCateName(String cateName) {
            this.cateName = cateName;
        }

        public int getShopSum() {
            return shopSum;
        }

        public void setShopSum(int shopSum) {
            this.shopSum = shopSum;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
