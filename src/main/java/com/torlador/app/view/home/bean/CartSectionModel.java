/*
 * Pairs one SectionModel with a list of CartProdModle items, and setItems keeps the given list
 * reference rather than a copy, so later changes to that list show through getItems.
 */
package com.torlador.app.view.home.bean;

import java.util.List;

public class CartSectionModel {
    private SectionModel section;
    private List<CartProdModle> items;

    public SectionModel getSection() {
        return section;
    }

    public void setSection(SectionModel section) {
        this.section = section;
    }

    public List<CartProdModle> getItems() {
        return items;
    }

    public void setItems(List<CartProdModle> items) {
        this.items = items;
    }
}
