/*
 * Carries one category's id, name, icon, content, subtitle and selection flag as mutable fields.
 * The String fields stay null and id stays 0 until their setters run.
 */
package com.torlador.app.view.home.bean;

/**
 * A top-level category (home menu, "me" grid, category header). content is the link, JSON "Content".
 */
public class CateModel {
    private int id;
    private String name;
    private String iconUrl;
    private String content;
    private String smallTitle;
    /**
     * Starts false and changes only through setSelected, so code that highlights one category has
     * to clear the previously selected one itself.
     */
    private boolean selected;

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

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSmallTitle() {
        return smallTitle;
    }

    public void setSmallTitle(String smallTitle) {
        this.smallTitle = smallTitle;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
