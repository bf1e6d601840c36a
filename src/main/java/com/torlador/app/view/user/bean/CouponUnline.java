/*
 * Holds the response as a list of coupons, each carrying only an id and a name.
 */
package com.torlador.app.view.user.bean;

import java.util.List;

/** The offline coupons of a shop, read with Gson. */
public class CouponUnline {
    /**
     * Stays null, not an empty list, when the data key is missing.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private int id;
        private String name;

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
    }
}
