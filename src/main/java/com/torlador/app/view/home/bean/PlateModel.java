/*
 * A plain holder with no logic: each field is set and read only through its accessors, and nothing
 * in it links the banner to the products.
 */
package com.torlador.app.view.home.bean;

import java.util.List;

/** A home plate: a banner with its link and the products listed under it. */
public class PlateModel {
    /**
     * Holds the plate's whole product list; it is null until set, not empty.
     */
    private List<PlateItemModel> plateItemModel;
    private String bannerUrl;
    private String bannerContent;
    private String name;

    public List<PlateItemModel> getPlateItemModel() {
        return plateItemModel;
    }

    public void setPlateItemModel(List<PlateItemModel> plateItemModel) {
        this.plateItemModel = plateItemModel;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getBannerContent() {
        return bannerContent;
    }

    public void setBannerContent(String bannerContent) {
        this.bannerContent = bannerContent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
