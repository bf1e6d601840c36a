package com.torlador.app.bean;

/**
 * First-level category of the category screens (NEW_FIRST_CATE "data" items). JSON names are
 * capitalised like NewSecondCateBean's; selected marks the entry chosen in the left-hand list.
 */
public class NewFirstCateBean {
    private int Id;
    private String Name;
    private boolean selected = false;

    public int getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
