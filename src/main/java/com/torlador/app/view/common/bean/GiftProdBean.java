/*
 * Empty bean class that declares no fields, constructors or methods.
 */
package com.torlador.app.view.common.bean;

public class GiftProdBean {
}
