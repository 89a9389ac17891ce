/*
 * A single alias that turns any object into a JSONObject by delegating to
 * JsonObjectUtils.toJsonObject.
 */
package com.dratavia.kidreading.basic.utils;

import org.json.JSONObject;

public final class JsonUtil {

    private JsonUtil() {
    }

    /** Same as JsonObjectUtils.toJsonObject: never null. */
    public static JSONObject convert(Object o) {
        return JsonObjectUtils.toJsonObject(o);
    }
}
