/*
 * Wraps a raw collection and converts it to a JSONArray for the web bridge; any failure during
 * conversion is logged and the method returns null instead of throwing.
 */
package com.dratavia.KidReading.bookbook.jsapi.model;

import com.dratavia.kidreading.basic.log.Logger2;

import java.util.Collection;

import org.json.JSONArray;

public class List {

    private Collection list;

    public Collection getList() {
        return list;
    }

    public void setList(Collection list) {
        this.list = list;
    }

    public JSONArray toJsonArray() {
        JSONArray json = null;
        try {
            json = new JSONArray(list);
        } catch (Exception e) {
            Logger2.tag("List").error(e, "msg = " + e.getMessage());
        }
        return json;
    }
}
