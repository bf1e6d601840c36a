package com.belsatec.app.model.home;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A nearby store for the home page, together with the products it shows.
 */
public class MymHomeStore {
    @SerializedName("ShopBranchId") public String shopBranchId;
    @SerializedName("ShopBranchName") public String shopBranchName;
    @SerializedName("ShopImages") public String shopImages;
    @SerializedName("ShortDescription") public String shortDescription;
    /**
     * A bare number whose unit arrives separately in distanceUnit.
     */
    @SerializedName("Distance") public double distance;
    @SerializedName("DistanceUnit") public String distanceUnit;
    @SerializedName("CurrentId") public String currentId;
    @SerializedName("AllowDeliverTypes") public List<String> allowDeliverTypes = new ArrayList<>();
    /**
     * Filled from the itemInfo key rather than a key matching the field name; the list starts
     * empty.
     */
    @SerializedName("itemInfo") public List<MymHomeProduct> products = new ArrayList<>();
}
