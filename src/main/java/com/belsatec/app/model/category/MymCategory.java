/*
 * Pairs a category id with its display name from JSON.
 */
package com.belsatec.app.model.category;

import com.google.gson.annotations.SerializedName;

public class MymCategory {
    @SerializedName("Id") public String id;
    @SerializedName("Name") public String name;
}
