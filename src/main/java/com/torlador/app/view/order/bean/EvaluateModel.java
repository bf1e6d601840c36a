package com.torlador.app.view.order.bean;

import java.util.List;

/**
 * An order evaluation, sent to the server as JSON (field names are wire names). The delivery fields
 * are public because Evaluate writes them directly.
 */
public class EvaluateModel {
    public String deliveryRemark;
    public int deliveryScore;
    public String RealDeliveryDate;
    public String deliveryTags;
    private int orderid;
    private String content;
    private List<String> tags;
    private List<ShopScoreModel> shopscores;

    public int getOrderid() {
        return orderid;
    }

    public void setOrderid(int orderid) {
        this.orderid = orderid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<ShopScoreModel> getShopscores() {
        return shopscores;
    }

    public void setShopscores(List<ShopScoreModel> shopscores) {
        this.shopscores = shopscores;
    }
}
