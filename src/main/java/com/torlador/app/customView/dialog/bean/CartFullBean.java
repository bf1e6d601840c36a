/*
 * Plain holder of a response with code, msg and data. DataBean carries the cart count and capacity
 * plus three item lists, and ItemBean is one row of them. The list getters never return null: a
 * missing list yields a fresh empty list, which is not stored, so changes to that list are not
 * kept in the bean.
 */
package com.torlador.app.customView.dialog.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * GET_CART_FULL answer: cart count and capacity, plus the cart items grouped into out of stock
 * (offData), added within seven days (onSenvenData) and older than seven days (outSenvenData).
 */
public class CartFullBean {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private int count;
        private int maxcount;
        /**
         * The lists start empty, so a bean that no setter filled has empty groups; a null passed
         * to a setter is covered by the getters instead.
         */
        private List<ItemBean> offData = new ArrayList<>();
        private List<ItemBean> onSenvenData = new ArrayList<>();
        private List<ItemBean> outSenvenData = new ArrayList<>();

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getMaxcount() {
            return maxcount;
        }

        public void setMaxcount(int maxcount) {
            this.maxcount = maxcount;
        }

        public List<ItemBean> getOffData() {
            // After setOffData(null), each call returns a different new empty list.
            return offData == null ? new ArrayList<ItemBean>() : offData;
        }

        public void setOffData(List<ItemBean> offData) {
            this.offData = offData;
        }

        public List<ItemBean> getOnSenvenData() {
            return onSenvenData == null ? new ArrayList<ItemBean>() : onSenvenData;
        }

        public void setOnSenvenData(List<ItemBean> onSenvenData) {
            this.onSenvenData = onSenvenData;
        }

        public List<ItemBean> getOutSenvenData() {
            return outSenvenData == null ? new ArrayList<ItemBean>() : outSenvenData;
        }

        public void setOutSenvenData(List<ItemBean> outSenvenData) {
            this.outSenvenData = outSenvenData;
        }

        /** One cart item, or a group title row (isTitle 1) added by the dialog. */
        public static class ItemBean {
            /**
             * 1 marks a group title row rather than a cart item.
             */
            private int isTitle;
            private int isoffline;
            private int servenDayOut;
            private int shopId;
            private int scid;
            /**
             * Defaults to "", and its getter maps a stored null to "", so callers get a usable
             * string without a null check.
             */
            private String coverUrl = "";
            /**
             * Marked transient, so Java serialization and mappers that honour transient leave the
             * selection out; it changes only through setSelected.
             */
            private transient boolean selected;

            public ItemBean() {
            }

            public int getIsTitle() {
                return isTitle;
            }

            public void setIsTitle(int isTitle) {
                this.isTitle = isTitle;
            }

            public int getIsoffline() {
                return isoffline;
            }

            public void setIsoffline(int isoffline) {
                this.isoffline = isoffline;
            }

            public int getServenDayOut() {
                return servenDayOut;
            }

            public void setServenDayOut(int servenDayOut) {
                this.servenDayOut = servenDayOut;
            }

            public int getShopId() {
                return shopId;
            }

            public void setShopId(int shopId) {
                this.shopId = shopId;
            }

            public int getScid() {
                return scid;
            }

            public void setScid(int scid) {
                this.scid = scid;
            }

            public String getCoverUrl() {
                return coverUrl == null ? "" : coverUrl;
            }

            public void setCoverUrl(String coverUrl) {
                this.coverUrl = coverUrl;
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
