/*
 * Holds one tag's id and name; id reads 0 and name null until set, and nothing here checks either.
 */
package com.torlador.app.view.order.bean;

/** A selectable evaluation tag. */
public class EvaluateTextModel {
    private int id;
    private String name;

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
}
