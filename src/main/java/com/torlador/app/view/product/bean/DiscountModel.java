/*
 * Holds a discount's name and its type name as two strings, each null until set; unlike the label
 * beans in this package, it is not Serializable.
 */
package com.torlador.app.view.product.bean;

/** A discount of a product. */
public class DiscountModel {
    private String name;
    private String discounttypename;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDiscounttypename() {
        return discounttypename;
    }

    public void setDiscounttypename(String discounttypename) {
        this.discounttypename = discounttypename;
    }
}
