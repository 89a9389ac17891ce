package com.dratavia.kidreading.basic.json;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the web's stored "user" JSON. Null, blank or invalid text gives null (= logged out).
 */
public final class JsonObjectParser {

    private JsonObjectParser() {
    }

    public static JSONObject parseJsonObject(String json) {
        if (json == null || TextUtils.isEmpty(json.trim())) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject convert(String json) {
        return parseJsonObject(json);
    }
}
