/*
 * Holds one feedback type as id, name and desc texts plus a selected flag, with plain getters and
 * setters; the texts are null and selected is false until set.
 */
package com.torlador.app.view.user.bean;

/** A selectable feedback type. */
public class OpinionTagModel {
    private String id;
    private String name;
    private String desc;
    /**
     * Nothing here keeps only one tag selected; whoever sets it must clear the others.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
