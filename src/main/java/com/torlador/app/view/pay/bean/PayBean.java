/*
 * Holds the payment methods for an order, each with its amounts, a count and the discounts (zfj)
 * that method offers. Every getter returns its field unchanged; Gson fills fields by name and
 * leaves missing ones at 0, false or null. None of these classes is Serializable, so a PayBean
 * cannot be passed as a Serializable extra.
 */
package com.torlador.app.view.pay.bean;

import java.util.List;

/** The payment methods offered for an order, read with Gson. */
public class PayBean {
    /**
     * This is null when the response has no data key, so code iterating it should check first.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * payType is an int code and payTypeStr is its label; nothing here maps one to the other.
         */
        private int payType;
        private String payTypeStr;
        /**
         * realAmount and oriAmount are strings, unlike ZfjBean.discountAmount, which is a double,
         * so any arithmetic across them needs the caller to parse the strings.
         */
        private String realAmount;
        private String oriAmount;
        private String bugleText;
        /**
         * count is 0 when the key is absent, and this class does not check it against the size of
         * zfj.
         */
        private int count;
        /**
         * This may be null or empty for a method that has no discounts.
         */
        private List<ZfjBean> zfj;

        public int getPayType() {
            return payType;
        }

        public void setPayType(int payType) {
            this.payType = payType;
        }

        public String getPayTypeStr() {
            return payTypeStr;
        }

        public void setPayTypeStr(String payTypeStr) {
            this.payTypeStr = payTypeStr;
        }

        public String getRealAmount() {
            return realAmount;
        }

        public void setRealAmount(String realAmount) {
            this.realAmount = realAmount;
        }

        public String getOriAmount() {
            return oriAmount;
        }

        public void setOriAmount(String oriAmount) {
            this.oriAmount = oriAmount;
        }

        public String getBugleText() {
            return bugleText;
        }

        public void setBugleText(String bugleText) {
            this.bugleText = bugleText;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<ZfjBean> getZfj() {
            return zfj;
        }

        public void setZfj(List<ZfjBean> zfj) {
            this.zfj = zfj;
        }

        /** A payment discount of the method; selected is set by the app. */
        public static class ZfjBean {
            private int id;
            private double discountAmount;
            private String title;
            private String summary;
            private String couponSign;
            private String expireddate;
            /**
             * selected starts false after parsing. The flag lives on each ZfjBean, so choosing one
             * discount does not clear another, and the choosing code has to clear the rest itself.
             */
            private boolean selected;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public double getDiscountAmount() {
                return discountAmount;
            }

            public void setDiscountAmount(double discountAmount) {
                this.discountAmount = discountAmount;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getSummary() {
                return summary;
            }

            public void setSummary(String summary) {
                this.summary = summary;
            }

            public String getCouponSign() {
                return couponSign;
            }

            public void setCouponSign(String couponSign) {
                this.couponSign = couponSign;
            }

            public String getExpireddate() {
                return expireddate;
            }

            public void setExpireddate(String expireddate) {
                this.expireddate = expireddate;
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
