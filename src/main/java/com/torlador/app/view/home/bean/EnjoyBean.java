/*
 * Holds a list of HomeBean.DataBean.EnjoyBean entries in data; code and msg have no accessors, so
 * only data can be read.
 */
package com.torlador.app.view.home.bean;

import java.util.List;

public class EnjoyBean {
    private int code;

    /**
     * Reuses the nested entry type from HomeBean, so this response and the home data share one
     * item shape.
     */
    private List<HomeBean.DataBean.EnjoyBean> data;
    private String msg;

    public List<HomeBean.DataBean.EnjoyBean> getData() {
        return data;
    }

    public void setData(List<HomeBean.DataBean.EnjoyBean> data) {
        this.data = data;
    }
}
