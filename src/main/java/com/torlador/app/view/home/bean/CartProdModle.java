/*
 * Holds one product line as plain mutable fields, each with a getter and setter. Nothing here
 * reads or checks the values, so later readers see exactly what a caller set.
 */
package com.torlador.app.view.home.bean;

/** A product row built by hand from org.json (confirm order, buy-again failures). */
public class CartProdModle {
    private int id;
    private String name;
    private String coverUrl;
    /**
     * Kept apart from quantity: setQuantity and setStockquantity store any int as given, negative
     * or larger than the stock, with no check between them.
     */
    private int stockquantity;
    private boolean isoffline;
    private String specification;
    /**
     * A double, so sums of prices carry binary rounding: 0.1 + 0.2 gives 0.30000000000000004, so
     * format the value before showing it.
     */
    private double price;
    private String unit;
    private int quantity;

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

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getStockquantity() {
        return stockquantity;
    }

    public void setStockquantity(int stockquantity) {
        this.stockquantity = stockquantity;
    }

    /**
     * Named isoffline(), not getIsoffline(); it pairs with setIsoffline and reads false until that
     * setter runs.
     */
    public boolean isoffline() {
        return isoffline;
    }

    public void setIsoffline(boolean isoffline) {
        this.isoffline = isoffline;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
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
}
