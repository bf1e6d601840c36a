/*
 * A Gson model with no logic: data holds the master order id, the total amount and the list of
 * sub-orders, each with its own number, product count and amount. Keys are read by field name.
 */
package com.torlador.app.view.order.bean;

import java.util.List;

/** A combined payment: the master order and its sub-orders, read with Gson. */
public class CombineOrderBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * An int id, unlike the sub-orders' orderNo, which is text.
         */
        private int orderMasterId;
        private double amount;
        /**
         * Null when the key is absent, so iterating it needs a null check.
         */
        private List<SubOrdersBean> subOrders;

        public int getOrderMasterId() {
            return orderMasterId;
        }

        public void setOrderMasterId(int orderMasterId) {
            this.orderMasterId = orderMasterId;
        }

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public List<SubOrdersBean> getSubOrders() {
            return subOrders;
        }

        public void setSubOrders(List<SubOrdersBean> subOrders) {
            this.subOrders = subOrders;
        }

        public static class SubOrdersBean {
            private String orderNo;
            private int productCount;
            /**
             * Each sub-order keeps its own amount, separate from the master amount; this class
             * does not compute one from the other.
             */
            private double amount;

            public String getOrderNo() {
                return orderNo;
            }

            public void setOrderNo(String orderNo) {
                this.orderNo = orderNo;
            }

            public int getProductCount() {
                return productCount;
            }

            public void setProductCount(int productCount) {
                this.productCount = productCount;
            }

            public double getAmount() {
                return amount;
            }

            public void setAmount(double amount) {
                this.amount = amount;
            }
        }
    }
}
