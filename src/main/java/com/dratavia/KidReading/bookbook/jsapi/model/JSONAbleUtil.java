/*
 * Turns the bridge's model objects into org.json objects for the web side. There is one static
 * toJson overload per model type, and each one copies that type's getters into fixed keys. Every
 * overload returns null for a null argument instead of throwing, so callers must handle a null
 * result.
 */
package com.dratavia.KidReading.bookbook.jsapi.model;

import androidx.annotation.Keep;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public final class JSONAbleUtil {

    public static JSONObject toJson(PingBack pingBack) throws JSONException {
        if (pingBack == null) {
            return null;
        }
        // JSONObject.put drops the key when the value is null, so a getter that returns null, such
        // as a null sid, leaves that key out of the object.
        JSONObject json = new JSONObject();
        json.put("uuid", pingBack.getUuid());
        json.put("sid", pingBack.getSid());
        json.put("timestamp", pingBack.getTimestamp());
        return json;
    }

    public static JSONObject toJson(Type type) throws JSONException {
        if (type == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        json.put("type", type.getType());
        return json;
    }


    public static JSONObject toJson(Broadcast broadcast) throws JSONException {
        if (broadcast == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        json.put("list", broadcast.getList());
        return json;
    }

    public static JSONObject toJson(AudioEvent audioEvent) throws JSONException {
        if (audioEvent == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        json.put("event", audioEvent.getEvent());
        json.put("track", audioEvent.getTrack());
        json.put("currentTime", audioEvent.getCurrentTime());
        json.put("msg", audioEvent.getMsg());
        return json;
    }
}
