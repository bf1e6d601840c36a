/*
 * Models delivery time choices on three nested levels: per package (DataBean), per day
 * (DeliverTimeDatesBean) and per slot (TimesBean). The outer wrapper only holds the data list and
 * is not Serializable; that is allowed because the nested classes are static and hold no reference
 * to it. The selected flags are mutable state on the same objects the UI reads, and setting one
 * day's or one slot's flag does not clear the others, so the code that picks an entry has to clear
 * the rest itself.
 */
package com.torlador.app.view.order.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Delivery time slots per package, read with Gson. The nested beans are Serializable because the
 * chosen DataBean is kept on a cart ItemsBean, which travels in Intents.
 */
public class PackageTimeBean {
    /**
     * This is null when the JSON has no data key; with Gson's default naming, each field is filled
     * from the key of the same name.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        private int id;
        /**
         * Each DeliverTimeDatesBean is written along with this list when a DataBean is serialized,
         * so the list instance must be serializable, as the ArrayList Gson creates by default is.
         */
        private List<DeliverTimeDatesBean> deliverTimeDates;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public List<DeliverTimeDatesBean> getDeliverTimeDates() {
            return deliverTimeDates;
        }

        public void setDeliverTimeDates(List<DeliverTimeDatesBean> deliverTimeDates) {
            this.deliverTimeDates = deliverTimeDates;
        }

        /** One delivery day ("今日", "明日" ...), date as yyyy/MM/dd. */
        public static class DeliverTimeDatesBean implements Serializable {
            private String name;
            /**
             * date is kept as the string received; nothing here parses it, so a malformed date
             * only fails where a caller parses it.
             */
            private String date;
            private boolean selected;
            private List<TimesBean> times;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getDate() {
                return date;
            }

            public void setDate(String date) {
                this.date = date;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }

            public List<TimesBean> getTimes() {
                return times;
            }

            public void setTimes(List<TimesBean> times) {
                this.times = times;
            }

            /**
             * One time slot, stime as "HH:mm - HH:mm"; selected and today are set by the app.
             */
            public static class TimesBean implements Serializable {
                private String stime;
                private String desc;
                private String tips;
                private String day;
                /**
                 * The getter for isfull is named isIsfull; Gson reads and writes fields directly,
                 * so the getter name does not affect parsing.
                 */
                private boolean isfull;
                private boolean selected;
                /**
                 * today is false after parsing and stays false until the app sets it, even if the
                 * slot falls on the current day.
                 */
                private boolean today;

                public String getStime() {
                    return stime;
                }

                public void setStime(String stime) {
                    this.stime = stime;
                }

                public String getDesc() {
                    return desc;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public String getTips() {
                    return tips;
                }

                public void setTips(String tips) {
                    this.tips = tips;
                }

                public String getDay() {
                    return day;
                }

                public void setDay(String day) {
                    this.day = day;
                }

                public boolean isIsfull() {
                    return isfull;
                }

                public void setIsfull(boolean isfull) {
                    this.isfull = isfull;
                }

                public boolean isSelected() {
                    return selected;
                }

                public void setSelected(boolean selected) {
                    this.selected = selected;
                }

                public boolean isToday() {
                    return today;
                }

                public void setToday(boolean today) {
                    this.today = today;
                }
            }
        }
    }
}
