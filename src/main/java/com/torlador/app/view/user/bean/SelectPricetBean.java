/*
 * Holds a price range as min and max Strings plus a selection flag, which starts false until
 * setSelected changes it; the bounds stay as text, not numbers.
 */
package com.torlador.app.view.user.bean;

public class SelectPricetBean {
   private  String max;
    private String min;
    private boolean isSelected=false;

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }
}
