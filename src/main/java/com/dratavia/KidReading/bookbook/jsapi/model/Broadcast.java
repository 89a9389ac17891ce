package com.dratavia.KidReading.bookbook.jsapi.model;

import org.json.JSONArray;

/**
 * broadcast argument: {"list": [...]}, handed unchanged to the other web screens.
 */
public class Broadcast {
    private java.util.List<Object> list;

    /**
     * A JSONArray, so JSONObject.put nests it as an array and not as a quoted string.
     */
    public JSONArray getList() {
        return list == null ? new JSONArray() : new JSONArray(list);
    }
}
