package com.torlador.app.view.order.bean;

/**
 * The score given to one product of an evaluated order (-1, 0 or 1); part of the EvaluateModel JSON.
 */
public class ShopScoreModel {
    private int shopid;
    private int score;

    public int getShopid() {
        return shopid;
    }

    public void setShopid(int shopid) {
        this.shopid = shopid;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
