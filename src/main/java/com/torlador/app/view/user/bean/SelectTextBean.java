/*
 * Pairs a text with a selected flag, with plain getters and setters; text is null and selected is
 * false until set, and no check keeps one choice only.
 */
package com.torlador.app.view.user.bean;

/** A selectable text of the banner editor. */
public class SelectTextBean {
    private String text;
    private boolean selected;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
