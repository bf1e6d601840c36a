/*
 * Holds one processing service's id, name, price, unit, quantity, cover URL, amount and default
 * flag as parsed values. It must stay Serializable because OrderItemProdModel stores one in its ps
 * field and is serialized for Intents; every field here is a primitive or a String, so no extra
 * code is needed for that.
 */
package com.torlador.app.view.product.bean;

import java.io.Serializable;

/**
 * A processing service ("加工") of a product, from the "ps" arrays; is_default marks the preset one.
 */
public class ProcessingLabelBean implements Serializable {
    private int id;
    private String name;
    /**
     * price and amount are strings while quantity is an int, so any total must be computed by
     * parsing them, and nothing here does so.
     */
    private String price;
    private String unit;
    private int quantity;
    private String coverUrl;
    private String amount;
    private boolean is_default;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public boolean isIs_default() {
        return is_default;
    }

    public void setIs_default(boolean is_default) {
        this.is_default = is_default;
    }
}
