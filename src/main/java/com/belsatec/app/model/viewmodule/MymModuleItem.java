/*
 * Gson-mapped entry of a view module's content, with two accessors that return the preferred link
 * and title when the preferred field is set.
 */
package com.belsatec.app.model.viewmodule;

import com.google.gson.annotations.SerializedName;

public class MymModuleItem {
    @SerializedName("link")
    public String link;
    @SerializedName("linkType")
    public int linkType;
    @SerializedName("pic")
    public String picture;
    @SerializedName("showtitle")
    public String showTitle;
    @SerializedName("smallprog_link")
    public String smallProgramLink;
    @SerializedName("item_id")
    public String itemId;
    @SerializedName("price")
    public String price;
    @SerializedName("title")
    public String title;

    /**
     * A null or empty smallProgramLink falls back to link, which may itself be null.
     */
    public String navigationLink() {
        return smallProgramLink == null || smallProgramLink.length() == 0 ? link : smallProgramLink;
    }

    /**
     * showTitle falls back to title in the same way.
     */
    public String displayTitle() {
        return showTitle == null || showTitle.length() == 0 ? title : showTitle;
    }
}
