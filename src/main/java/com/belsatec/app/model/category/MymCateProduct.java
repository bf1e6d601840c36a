/*
 * Describes one product in a category listing as decoded by Gson; prices and stock are doubles.
 */
package com.belsatec.app.model.category;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MymCateProduct {
    @SerializedName("ProductId") public String productId;
    @SerializedName("SkuId") public String skuId;
    @SerializedName("JdSkuId") public String jdSkuId;
    @SerializedName("ProductName") public String productName;
    @SerializedName("ShortDescription") public String shortDescription;
    @SerializedName("ProductImage") public String productImage;
    @SerializedName("ShopBranchId") public String shopBranchId;
    @SerializedName("ShopBranchName") public String shopBranchName;
    @SerializedName("MarketPrice") public double marketPrice;
    @SerializedName("MinSalePrice") public double minSalePrice;
    @SerializedName("Stock") public double stock;
    /**
     * Accepts the unit under any of four keys, so responses of different shapes fill the same
     * field.
     */
    @SerializedName(value = "MeasureUnit", alternate = {"Unit", "MeasureUnitName", "NameUnit"}) public String measureUnit;
    /**
     * The overtime flag works the same way and stays false when none of its three keys appears.
     */
    @SerializedName(value = "overtime", alternate = {"Overtime", "IsOvertime"}) public boolean overtime;
    /**
     * Starts empty, so a missing key still leaves a list that can be iterated.
     */
    @SerializedName("AllowDeliverTypes") public List<String> allowDeliverTypes = new ArrayList<>();
}
