/*
 * Holds one banner's id, URL, theme, words and default flag in package-private fields, each with a
 * plain getter and setter; isDefault and setDefault read and write IsDefault.
 */
package com.torlador.app.view.user.bean;

public class ShareBanner {
    int Id;
    String Url;
    String Theme;

    public String getTheme() {
        return Theme;
    }

    public void setTheme(String theme) {
        Theme = theme;
    }

    public String getWords() {
        return Words;
    }

    public void setWords(String words) {
        Words = words;
    }

    /**
     * Declared after its accessors; in Java, the position of a field declaration changes nothing
     * here.
     */
    String Words;
    boolean IsDefault;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public boolean isDefault() {
        return IsDefault;
    }

    public void setDefault(boolean aDefault) {
        IsDefault = aDefault;
    }
}
