/*
 * Deserializes a bridge message into a CallInfo typed by the given TypeToken, using a new Gson
 * each call.
 */
package com.dratavia.KidReading.bookbook.jsapi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dratavia.kidreading.basic.dsbridge.model.CallInfo;

public class ParseJson {
    public static <T> CallInfo<T> parseJson(String json, TypeToken<CallInfo<T>> typeToken) {
        return new Gson().fromJson(json, typeToken.getType());
    }
}
