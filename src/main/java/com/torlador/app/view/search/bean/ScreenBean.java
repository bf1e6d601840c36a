/*
 * Holds one search-filter response as a top-level wrapper around a single DataBean, which carries
 * three independent lists: categories, discount types and price ranges. Under Gson's default field
 * naming, each field is filled from the JSON key with the same name. Renaming a field would leave
 * it at its default, such as null for a list, 0 for an int or false for a boolean. Nothing here
 * links the three lists or limits how many items may be marked.
 */
package com.torlador.app.view.search.bean;

import java.util.List;

/**
 * Search filter conditions (categories, discount types, price ranges), read with Gson. selectd (sic)
 * is set by the app.
 */
public class ScreenBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Any list whose key is missing from the response stays null, not empty, so callers should
     * check before iterating.
     */
    public static class DataBean {
        private List<CatesBean> cates;
        private List<DiscountTypesBean> discountTypes;
        private List<PriceRangesBean> priceRanges;

        public List<CatesBean> getCates() {
            return cates;
        }

        public void setCates(List<CatesBean> cates) {
            this.cates = cates;
        }

        public List<DiscountTypesBean> getDiscountTypes() {
            return discountTypes;
        }

        public void setDiscountTypes(List<DiscountTypesBean> discountTypes) {
            this.discountTypes = discountTypes;
        }

        public List<PriceRangesBean> getPriceRanges() {
            return priceRanges;
        }

        public void setPriceRanges(List<PriceRangesBean> priceRanges) {
            this.priceRanges = priceRanges;
        }

        /**
         * One category option. Its id and name come from the response, while selectd starts false
         * for every parsed item unless the JSON happens to carry a key of that exact spelling.
         */
        public static class CatesBean {
            private int id;
            private String name;
            private boolean selectd;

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

            public boolean isSelectd() {
                return selectd;
            }

            public void setSelectd(boolean selectd) {
                this.selectd = selectd;
            }
        }

        /**
         * Same fields as CatesBean but a separate type, so a discount type and a category cannot
         * be put into each other's list.
         */
        public static class DiscountTypesBean {
            private int id;
            private String name;
            private boolean selectd;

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

            public boolean isSelectd() {
                return selectd;
            }

            public void setSelectd(boolean selectd) {
                this.selectd = selectd;
            }
        }

        /**
         * A price band given by two whole numbers; the class does not check that min is at most
         * max, or say whether either end is inclusive.
         */
        public static class PriceRangesBean {
            private int min;
            private int max;
            private boolean selectd;

            public int getMin() {
                return min;
            }

            public void setMin(int min) {
                this.min = min;
            }

            public int getMax() {
                return max;
            }

            public void setMax(int max) {
                this.max = max;
            }

            public boolean isSelectd() {
                return selectd;
            }

            public void setSelectd(boolean selectd) {
                this.selectd = selectd;
            }
        }
    }
}
