package com.torlador.app.view.user.bean;

/** The feedback details response, read with Gson. */
public class OpinionJson {
    private OpinionDetailsModel data;

    public OpinionDetailsModel getData() {
        return data;
    }

    public void setData(OpinionDetailsModel data) {
        this.data = data;
    }
}
