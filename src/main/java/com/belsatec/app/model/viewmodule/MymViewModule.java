/*
 * Gson-mapped view module holding an id, a numeric type, a sort value and its content as a raw
 * JSON object.
 */
package com.belsatec.app.model.viewmodule;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class MymViewModule {
    @SerializedName("id")
    public String id;
    @SerializedName("type")
    public int type;
    @SerializedName("sort")
    public int sort;
    @SerializedName("content")
    public JsonObject content;
}
