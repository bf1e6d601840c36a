package com.belsatec.app.model.category;

import com.google.gson.annotations.SerializedName;

/**
 * One subcategory entry with its icon and link, read from JSON keys.
 */
public class MymCategoryItem {
    @SerializedName("CategoryId") public String categoryId;
    @SerializedName("Name") public String name;
    @SerializedName("linkurl") public String linkUrl;
    @SerializedName("Icon") public String icon;
}
