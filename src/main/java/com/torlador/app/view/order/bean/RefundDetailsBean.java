/*
 * Wraps the list of refund records for one order product; each DataBean is a plain container whose
 * getters return exactly what Gson stored. The class is not Serializable, so these records cannot
 * travel as Serializable extras the way OrderItemProdModel does. Keys that are absent leave ints
 * at 0 and strings at null.
 */
package com.torlador.app.view.order.bean;

import java.util.List;

/** The refund records of an order product, read with Gson. */
public class RefundDetailsBean {
    /**
     * This is null if the response has no data key, so callers should check it before iterating.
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
         * status and refundApplyStatus are separate ints with no mapping to text here; a missing
         * key reads as 0, which cannot be told apart from a 0 the server sent.
         */
        private int status;
        /**
         * Money values arrive as ready-made strings (amountString and the two alreadyRefund
         * strings), so they are shown as given and are not summed or compared here.
         */
        private String amountString;
        private int refundApplyStatus;
        private String payTypeName;
        private String alreadyRefundBalanceString;
        private String alreadyRefundGiftCardBalanceString;
        private String no;
        /**
         * dateCreated stays an unparsed string, and display code gets it exactly as received.
         */
        private String dateCreated;
        private String reason;
        private String remark;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getAmountString() {
            return amountString;
        }

        public void setAmountString(String amountString) {
            this.amountString = amountString;
        }

        public int getRefundApplyStatus() {
            return refundApplyStatus;
        }

        public void setRefundApplyStatus(int refundApplyStatus) {
            this.refundApplyStatus = refundApplyStatus;
        }

        public String getPayTypeName() {
            return payTypeName;
        }

        public void setPayTypeName(String payTypeName) {
            this.payTypeName = payTypeName;
        }

        public String getAlreadyRefundBalanceString() {
            return alreadyRefundBalanceString;
        }

        public void setAlreadyRefundBalanceString(String alreadyRefundBalanceString) {
            this.alreadyRefundBalanceString = alreadyRefundBalanceString;
        }

        public String getAlreadyRefundGiftCardBalanceString() {
            return alreadyRefundGiftCardBalanceString;
        }

        public void setAlreadyRefundGiftCardBalanceString(String alreadyRefundGiftCardBalanceString) {
            this.alreadyRefundGiftCardBalanceString = alreadyRefundGiftCardBalanceString;
        }

        public String getNo() {
            return no;
        }

        public void setNo(String no) {
            this.no = no;
        }

        public String getDateCreated() {
            return dateCreated;
        }

        public void setDateCreated(String dateCreated) {
            this.dateCreated = dateCreated;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }
}
