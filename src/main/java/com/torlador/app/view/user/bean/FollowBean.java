/*
 * Declares an empty class with no fields or methods.
 */
package com.torlador.app.view.user.bean;

public class FollowBean {
}
