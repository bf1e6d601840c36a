/*
 * Mutable row holder whose defaults make a new row type 0, unselected, not today and not full,
 * with empty texts.
 */
package com.torlador.app.customView.dialog.bean;

/**
 * One row of the delivery-time list: type 1 a time slot, 2 a day header, 3 a "closed" row.
 */
public class PickTimeBean {
    private int type;
    private boolean selected;
    /**
     * Starts as "", but setTime accepts null and getTime returns whatever is stored, unlike
     * getDesc, which maps null to "".
     */
    private String time = "";
    private String desc = "";
    private boolean todayFlag;
    private boolean isfull;

    public PickTimeBean() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDesc() {
        return desc == null ? "" : desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isTodayFlag() {
        return todayFlag;
    }

    public void setTodayFlag(boolean todayFlag) {
        this.todayFlag = todayFlag;
    }

    /**
     * The accessor keeps the field's name, isfull(), and its setter is setIsfull.
     */
    public boolean isfull() {
        return isfull;
    }

    public void setIsfull(boolean isfull) {
        this.isfull = isfull;
    }
}
