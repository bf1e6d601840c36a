/*
 * Holds one second-level category as plain fields with getters and setters. MyCategoryLeftAdapter
 * shows its name, uses its id as the list item id, and draws it bold on white while choosed is
 * true.
 */
package com.torlador.app.view.categoryDetails.bean;

/**
 * A second-level category of the category page, built from org.json; choosed is the selected one.
 */
public class SecondCateModel {
    private int id;
    private String name;
    private boolean istag;
    private String adUrl;
    private String adImageUrl;
    private String coverUrl;
    /**
     * Starts false. Nothing in this class keeps it unique across a list, so whoever marks one
     * category chosen must clear the others.
     */
    private boolean choosed;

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

    public boolean isIstag() {
        return istag;
    }

    public void setIstag(boolean istag) {
        this.istag = istag;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getAdImageUrl() {
        return adImageUrl;
    }

    public void setAdImageUrl(String adImageUrl) {
        this.adImageUrl = adImageUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public boolean isChoosed() {
        return choosed;
    }

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }
}
