package com.torlador.app.view.order.bean;

/** A package tab ("包裹1" ...) of the package time dialog. */
public class PackBean {
    private String name;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
