/*
 * Wraps one private SharedPreferences file with helpers that choose the storage type. put picks
 * the editor method from the value's runtime type, and get picks the getter from the default's
 * type. A key must therefore be read with a default of the same type it was stored with. remove
 * and clear take the context from BaseApplication instead of a parameter.
 */
package com.dratavia.kidreading.basic.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratavia.kidreading.basic.base.BaseApplication;

/**
 * One SharedPreferences file: the web page's storage (setStorage/getStorage) and the login token.
 */
public final class SpUtils {

    private static final String FILE_NAME = "share_data";

    private SpUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** Stores value by its type (String, Integer, Boolean, Float, Long; others as text); null removes key. */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // For example, a Double 1.5 is stored as the string "1.5" and has to be read back with
            // a String default.
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory values at once and writes to disk asynchronously.
        editor.apply();
    }

    /** Reads key with the type of defaultValue (a String when defaultValue is null or another type). */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        if (defaultValue instanceof Integer) {
            // If the key was stored as a different type, the typed getter throws
            // ClassCastException.
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // With a null default, a missing key returns null.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static void remove(String key) {
        prefs(BaseApplication.getContext()).edit().remove(key).apply();
    }

    public static void clear() {
        prefs(BaseApplication.getContext()).edit().clear().apply();
    }
}
