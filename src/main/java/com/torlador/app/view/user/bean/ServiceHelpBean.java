/*
 * Holds help entries in two levels, a list of DataBean groups each with a name and a list of
 * ItemsBean entries; the classes only store and return values, with no checks or copies.
 */
package com.torlador.app.view.user.bean;

import java.util.List;

/** The groups of help entries, read with Gson; content is the entry's link. */
public class ServiceHelpBean {
    /**
     * Null until set, so check it before looping over the groups.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One group: groupName heads it and items lists its entries in the order given; items is null,
     * not empty, when it was never set.
     */
    public static class DataBean {
        private String groupName;
        private List<ItemsBean> items;

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public List<ItemsBean> getItems() {
            return items;
        }

        public void setItems(List<ItemsBean> items) {
            this.items = items;
        }

        /**
         * One entry; every field is text, including smallTitleColor, which is kept as given with
         * no parsing, so a malformed color string passes through untouched.
         */
        public static class ItemsBean {
            private String name;
            private String iconUrl;
            private String smallTitle;
            private String smallTitleColor;
            private String content;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getIconUrl() {
                return iconUrl;
            }

            public void setIconUrl(String iconUrl) {
                this.iconUrl = iconUrl;
            }

            public String getSmallTitle() {
                return smallTitle;
            }

            public void setSmallTitle(String smallTitle) {
                this.smallTitle = smallTitle;
            }

            public String getSmallTitleColor() {
                return smallTitleColor;
            }

            public void setSmallTitleColor(String smallTitleColor) {
                this.smallTitleColor = smallTitleColor;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }
    }
}
