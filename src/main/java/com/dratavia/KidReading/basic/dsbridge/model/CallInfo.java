package com.dratavia.kidreading.basic.dsbridge.model;

import com.dratavia.kidreading.basic.dsbridge.JsCallback;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A bridge message, {"action":..,"callbackId":..,"data":..}: parsed by Gson from the page's
 * message, or built by the app to call the page.
 */
public class CallInfo<T> {

    private String action;
    private int callbackId;
    private T data;
    // Not part of the message; Gson skips it.
    private transient JsCallback jsCallback;

    public CallInfo() {
    }

    public CallInfo(String action, int callbackId, T data) {
        this.action = action;
        this.callbackId = callbackId;
        this.data = data;
    }

    public String getAction() {
        return action;
    }

    public int getCallbackId() {
        return callbackId;
    }

    public T getData() {
        return data;
    }

    public JsCallback getJsCallback() {
        return jsCallback;
    }

    public void setJsCallback(JsCallback jsCallback) {
        this.jsCallback = jsCallback;
    }

    /**
     * JSON text spliced into {@code JSBridge.callWeb(..)}. A null data becomes {}.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", action);
            json.put("callbackId", callbackId);
            json.put("data", toJsonValue(data));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    private static Object toJsonValue(Object data) throws JSONException {
        if (data == null) {
            return new JSONObject();
        }
        if (data instanceof JSONObject || data instanceof JSONArray || data instanceof String
                || data instanceof Number || data instanceof Boolean) {
            return data;
        }
        // A POJO or a Gson-parsed map/list: go through its JSON text.
        return new JSONTokener(new Gson().toJson(data)).nextValue();
    }
}
