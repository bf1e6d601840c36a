/*
 * Describes one item line of an order by id, quantity, scid and tradein_shopid. OrderModel and
 * OrderModel2 carry a list of these as their shops field.
 */
package com.torlador.app.view.order.bean;

public class ShopsModel {
    private int id;//商品ID
    private int quantity;//回传数量
    private String scid;
    /**
     * The two int fields start at 0 and scid starts null.
     */
    private int tradein_shopid;

    public int getId() {
        return id;
    }

    public String getScid() {
        return scid;
    }

    public void setScid(String scid) {
        this.scid = scid;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * A new instance prints ShopsModel{id=0, quantity=0, scid=null, tradein_shopid=0}. This class
     * uses = between name and value, where the other order beans use a colon.
     */
    @Override
    public String toString() {
        return "ShopsModel{" +
                "id=" + id +
                ", quantity=" + quantity +
                ", scid=" + scid +
                ", tradein_shopid=" + tradein_shopid +
                '}';
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getTradein_shopid() {
        return tradein_shopid;
    }

    public void setTradein_shopid(int tradein_shopid) {
        this.tradein_shopid = tradein_shopid;
    }
}
