package com.torlador.app.view.user.bean;

import java.util.List;

/**
 * The password-free payment limits to choose from (value in yuan per payment), read with Gson.
 */
public class PswFreeBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String value;
        private boolean selected;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
