/*
 * Holds one label's id, text, two colour strings and a solid flag, with no logic beyond get and
 * set. It is Serializable because OrderItemProdModel keeps a list of these and is itself
 * serialized into Intents. The colour strings are stored unparsed, so a bad value only fails where
 * it is parsed.
 */
package com.torlador.app.view.product.bean;

import java.io.Serializable;

/**
 * A coloured label drawn before a product name by TagTextView; read with Gson and from org.json.
 */
public class LabelBean implements Serializable {
    private int id;
    private String name;
    private String color;
    private String faceColor;
    private boolean solid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getFaceColor() {
        return faceColor;
    }

    public void setFaceColor(String faceColor) {
        this.faceColor = faceColor;
    }

    public boolean isSolid() {
        return solid;
    }

    public void setSolid(boolean solid) {
        this.solid = solid;
    }
}
