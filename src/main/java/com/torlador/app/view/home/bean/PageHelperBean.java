package com.torlador.app.view.home.bean;

/**
 * A page of a paged list: the endpoints send it as items or rows, with start, limit and total.
 */
public class PageHelperBean<T> {
    private T items;
    private T rows;
    private int start;
    private int limit;
    private int total;

    public T getItems() {
        return items;
    }

    public void setItems(T items) {
        this.items = items;
    }

    public T getRows() {
        return rows;
    }

    public void setRows(T rows) {
        this.rows = rows;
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

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
