/*
 * Gson fills this wrapper by field name. data carries the paging window (start, limit and total)
 * and the cards of the page, which reuse HomeBean's shop item type, so these cards and the home
 * shop items share one model.
 */
package com.torlador.app.view.home.bean;

import java.util.List;

/** One page of a home category's product cards (Request.loadHomeCateData), read with Gson. */
public class HomeCateProdBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * start, limit and total are ints, so a key missing from the JSON leaves each one at 0.
         */
        private int start;
        private int limit;
        private int total;
        /**
         * The element type is HomeBean's nested ItemsBean, so any change to that class changes how
         * these items are read.
         */
        private List<HomeBean.DataBean.ShopBean.ItemsBean> items;

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getLimit() {
            return limit;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<HomeBean.DataBean.ShopBean.ItemsBean> getItems() {
            return items;
        }

        public void setItems(List<HomeBean.DataBean.ShopBean.ItemsBean> items) {
            this.items = items;
        }
    }
}
