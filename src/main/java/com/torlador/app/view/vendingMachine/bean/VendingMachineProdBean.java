/*
 * Holds a list of product entries, each with an id, texts, a price and a nested PropertiesBean,
 * stored with plain getters and setters and no checks or copies; numbers read 0 and texts and
 * objects null until set.
 */
package com.torlador.app.view.vendingMachine.bean;

import java.util.List;

/** The products of a vending machine, read with Gson. */
public class VendingMachineProdBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * id reads 0 until set, so 0 cannot be told apart from a missing id here.
         */
        private int id;
        private String name;
        private String summary;
        private String coverUrl;
        private String unit;
        /**
         * price is a double but originalPrice is text, so comparing them needs a parse first, e.g.
         * "12.00" must become 12.0 before it can be set against a price of 9.9.
         */
        private double price;
        private String originalPrice;
        /**
         * specification sits one level down in properties, which is null when not set, so check it
         * before calling getSpecification().
         */
        private PropertiesBean properties;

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

        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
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

        public String getOriginalPrice() {
            return originalPrice;
        }

        public void setOriginalPrice(String originalPrice) {
            this.originalPrice = originalPrice;
        }

        public PropertiesBean getProperties() {
            return properties;
        }

        public void setProperties(PropertiesBean properties) {
            this.properties = properties;
        }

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
}
