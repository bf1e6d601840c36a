/*
 * Empty model class with no fields or methods, holding no data.
 */
package com.torlador.app.view.categoryDetails.bean;

public class CateProductModel {
}
