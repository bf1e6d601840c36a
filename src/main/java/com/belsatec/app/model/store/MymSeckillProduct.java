/*
 * Holds one product with a sale time window decoded by Gson; its dates stay as the server's
 * strings, and deliveryText turns its delivery types into display text.
 */
package com.belsatec.app.model.store;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MymSeckillProduct {

    /**
     * Decoded as a long here, while the other product models keep ProductId as a string.
     */
    @SerializedName("ProductId")            public long productId;
    @SerializedName("ProductName")          public String productName;
    @SerializedName("ShortDescription")     public String shortDescription;
    @SerializedName("ProductImage")         public String productImage;

    /** 售价，对应服务端 MinSalePrice。 */
    @SerializedName("MinSalePrice")         public double salePrice;
    /** 原价。 */
    @SerializedName("MarketPrice")          public double marketPrice;

    @SerializedName("TimeDescription")      public String timeDescription;
    @SerializedName("BeginDate")            public String beginDate;
    @SerializedName("EndDate")              public String endDate;
    @SerializedName("TimeStatusTitle")      public String timeStatusTitle;

    @SerializedName("Stock")                public int stock;
    @SerializedName("AllowDeliverTypes")    public List<String> allowDeliverTypes;

    /**
     * Joins the non-empty delivery types with single spaces and skips null or empty entries: ["A",
     * null, "", "B"] gives "A B". A null or empty list gives an empty string.
     */
    public String deliveryText() {
        if (allowDeliverTypes == null || allowDeliverTypes.isEmpty()) return "";
        StringBuilder out = new StringBuilder();
        for (String t : allowDeliverTypes) {
            if (t == null || t.length() == 0) continue;
            if (out.length() > 0) out.append(' ');
            out.append(t);
        }
        return out.toString();
    }
}
