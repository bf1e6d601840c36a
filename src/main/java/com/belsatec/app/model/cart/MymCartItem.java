/*
 * Maps one cart line from JSON through Gson key names, mixing capitalised keys with the lowercase
 * lowestBuy and selected.
 */
package com.belsatec.app.model.cart;

import com.google.gson.annotations.SerializedName;

public class MymCartItem {
    @SerializedName("Id") public String id;
    @SerializedName("ProductId") public String productId;
    @SerializedName("SkuId") public String skuId;
    @SerializedName("JdSkuId") public String jdSkuId;
    @SerializedName("Name") public String name;
    @SerializedName("SkuDisplay") public String skuDisplay;
    @SerializedName("Thumbnail") public String thumbnail;
    @SerializedName("Price") public double price;
    @SerializedName("Quantity") public int quantity;
    @SerializedName("IsLimit") public boolean limit;
    @SerializedName("LimitBuyId") public String limitBuyId;
    /**
     * Keeps 1 when the JSON has no lowestBuy key, because Gson runs field initializers through the
     * default constructor.
     */
    @SerializedName("lowestBuy") public int lowestBuy = 1;
    @SerializedName("IsShowItemCart") public boolean showItemCart;
    @SerializedName("ShowStatus") public int showStatus;
    @SerializedName("BranchId") public String branchId;
    @SerializedName("selected") public boolean selected;
    /**
     * Has no annotation, so Gson matches it under its own name.
     */
    public boolean invalid;
}
