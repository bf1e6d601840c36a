/*
 * Stores a category's name, cover image, id and enabled flag as mutable fields with plain
 * accessors.
 */
package com.torlador.app.view.home.bean;

/** A category cell of CategoryFragment; disabled categories (isenabled false) open nothing. */
public class CategoryModel {
    private String name;
    private String coverUrl;
    private int id;
    /**
     * Defaults to false, so a model whose setter never runs counts as disabled.
     */
    private boolean isenabled;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isenabled() {
        return isenabled;
    }

    public void setIsenabled(boolean isenabled) {
        this.isenabled = isenabled;
    }
}
