/*
 * Plain holder of one page of feedback details, with no logic: the three ints read 0 until set and
 * items stays null until set.
 */
package com.torlador.app.view.user.bean;

import java.util.List;

/** One page of feedback entries. */
public class OpinionDetailsModel {
    private int total;
    private int start;
    private int limit;
    private List<OpinionDetailsItem> items;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public List<OpinionDetailsItem> getItems() {
        return items;
    }

    /**
     * Keeps the given list by reference, with no copy, so later changes to that list are seen
     * here.
     */
    public void setItems(List<OpinionDetailsItem> items) {
        this.items = items;
    }
}
