/*
 * Holds the response as a list of cards, each with an id, a card number, an amount and a status
 * given both as a number and as a display name.
 */
package com.torlador.app.view.user.bean;

import java.util.List;

/** The user's gift cards, read with Gson. */
public class CardPswBean {
    /**
     * Null, not empty, when the response has no data key.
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
        private String number;
        private String statusName;
        /**
         * Stored separately from statusName; this class does not derive either one from the other
         * or check that they agree.
         */
        private int status;
        private double amount;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getStatusName() {
            return statusName;
        }

        public void setStatusName(String statusName) {
            this.statusName = statusName;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }
    }
}
