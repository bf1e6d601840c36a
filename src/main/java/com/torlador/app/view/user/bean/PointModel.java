package com.torlador.app.view.user.bean;

/** A delivery-area point; LocationActivity only declares lists of these. */
public class PointModel {

    public static class PointSend {
    }
}
