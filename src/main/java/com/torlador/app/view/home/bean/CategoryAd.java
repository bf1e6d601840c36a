/*
 * Holds one advertisement's id, name, image address and content string as mutable fields, each
 * with a plain getter and setter; unset strings read as null and an unset id as 0.
 */
package com.torlador.app.view.home.bean;

/** The advertisement banner of the category page. */
public class CategoryAd {
    private int id;
    private String name;
    private String imageUrl;
    private String content;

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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
