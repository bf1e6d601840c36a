/*
 * Holds the response as a list of stock filter options, each with a name, two counts (num and
 * cateQuantity) and a selected flag.
 */
package com.torlador.app.view.user.bean;

import java.util.List;

/** The stock filters of the followed products, read with Gson; selected is set by the app. */
public class FollowStockBean {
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
        private String name;
        private int num;
        private int cateQuantity;
        /**
         * Starts false unless the JSON has a selected key; the class does not limit how many items
         * are marked.
         */
        private boolean selected;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public int getCateQuantity() {
            return cateQuantity;
        }

        public void setCateQuantity(int cateQuantity) {
            this.cateQuantity = cateQuantity;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
