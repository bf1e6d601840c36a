/*
 * Groups a shop's cart lines into valid Items and InvalidItems lists, which start empty; editing
 * has no annotation, so Gson reads it under its own name.
 */
package com.belsatec.app.model.cart;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MymCartShop {
    @SerializedName("Id") public String id;
    @SerializedName("Name") public String name;
    @SerializedName("Items") public List<MymCartItem> items = new ArrayList<>();
    @SerializedName("InvalidItems") public List<MymCartItem> invalidItems = new ArrayList<>();
    @SerializedName("selected") public boolean selected;
    public boolean editing;
}
