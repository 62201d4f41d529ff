package com.beldator.sa.execution.db;

/**
 * A row of the items_class_type table: an item class code and its name.
 */
public class ItemClass {

    private int key;
    private String value;

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
