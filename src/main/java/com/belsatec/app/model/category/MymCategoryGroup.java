package com.belsatec.app.model.category;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One top-level category with its subcategories; the lowercase linktype key becomes an int, and
 * the list starts empty.
 */
public class MymCategoryGroup {
    @SerializedName("CategoryId") public String categoryId;
    @SerializedName("Name") public String name;
    @SerializedName("linktype") public int linkType;
    @SerializedName("SubCategories") public List<MymCategoryItem> subCategories = new ArrayList<>();
}
