package com.dratavia.KidReading.bookbook.jsapi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dratavia.kidreading.basic.dsbridge.model.CallInfo;

public class ParseJson {
    public static <T> CallInfo<T> parseJson(String json, TypeToken<CallInfo<T>> typeToken) {
        Gson gson1 = new Gson();
        return gson1.fromJson(json, typeToken.getType());
    }
}
