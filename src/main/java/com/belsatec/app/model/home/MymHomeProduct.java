/*
 * A product shown inside a home-page store card; both prices arrive as strings, unlike the double
 * prices in MymCateProduct.
 */
package com.belsatec.app.model.home;

import com.google.gson.annotations.SerializedName;

public class MymHomeProduct {
    @SerializedName("ProductId") public String productId;
    @SerializedName("JdSkuId") public String jdSkuId;
    @SerializedName("ProductName") public String productName;
    @SerializedName("ProductImage") public String productImage;
    @SerializedName("ShopBranchId") public String shopBranchId;
    @SerializedName("MarketPrice") public String marketPrice;
    @SerializedName("SalePrice") public String salePrice;
}
