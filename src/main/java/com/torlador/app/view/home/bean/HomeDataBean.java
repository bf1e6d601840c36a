/*
 * Holds package-private code and msg fields, with no methods or other members.
 */
package com.torlador.app.view.home.bean;

public class HomeDataBean {
    int code;

    String msg;
}
