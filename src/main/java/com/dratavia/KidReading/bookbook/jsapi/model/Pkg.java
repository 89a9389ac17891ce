/*
 * Holds an item, a type and a progress action as plain strings. The constructor sets only item and
 * type, so progressAction stays null until setProgressAction is called.
 */
package com.dratavia.KidReading.bookbook.jsapi.model;

public class Pkg {
    private String item;
    private String type;
    private String progressAction;

    public Pkg(String item, String type) {
        this.item = item;
        this.type = type;
    }

    public String getItem() {
        return item;
    }

    public String getProgressAction() {
        return progressAction;
    }

    public String getType() {
        return type;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public void setProgressAction(String progressAction) {
        this.progressAction = progressAction;
    }

    public void setType(String type) {
        this.type = type;
    }
}
