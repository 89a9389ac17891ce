package com.dratavia.kidreading.basic.utils;

import com.dratavia.kidreading.basic.log.Logger2;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.lang.reflect.Method;

public final class JsonObjectUtils {

    private static final Gson GSON = new Gson();

    private JsonObjectUtils() {
    }

    /**
     * A JSONObject is returned as is. Otherwise the static toJson(exact class) of the
     * JSONAbleUtil in the object's own package is used when it exists, else Gson. Never null:
     * null or a failure gives an empty object.
     */
    public static JSONObject toJsonObject(Object o) {
        if (o == null) {
            return new JSONObject();
        }
        if (o instanceof JSONObject) {
            return (JSONObject) o;
        }
        try {
            Method toJson = findToJson(o.getClass());
            if (toJson != null) {
                JSONObject json = (JSONObject) toJson.invoke(null, o);
                return json == null ? new JSONObject() : json;
            }
            return new JSONObject(GSON.toJson(o));
        } catch (Exception e) {
            Logger2.tag("JsonObjectUtils").error(e, "toJsonObject failed for %s", o.getClass().getName());
            return new JSONObject();
        }
    }

    private static Method findToJson(Class<?> cls) {
        String name = cls.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        try {
            Class<?> util = Class.forName(name.substring(0, dot) + ".JSONAbleUtil", true, cls.getClassLoader());
            Method method = util.getMethod("toJson", cls);
            return JSONObject.class.isAssignableFrom(method.getReturnType()) ? method : null;
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            return null;
        }
    }
}
