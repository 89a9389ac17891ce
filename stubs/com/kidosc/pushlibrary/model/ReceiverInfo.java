// Stand-in for the push library com.kidosc.pushlibrary (not served by any registry): model.ReceiverInfo.
package com.kidosc.pushlibrary.model;

import java.io.Serializable;

/**
 * What one push event carries. type is the library action that delivered it.
 */
public class ReceiverInfo implements Serializable {
    private String type;
    private String deviceToken;
    private PushTargetEnum pushTarget;
    private String title;
    /** Page the notification opens when clicked. */
    private String url;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public PushTargetEnum getPushTarget() {
        return pushTarget;
    }

    public void setPushTarget(PushTargetEnum pushTarget) {
        this.pushTarget = pushTarget;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "ReceiverInfo{type=" + type + ", deviceToken=" + deviceToken + ", pushTarget=" + pushTarget
                + ", title=" + title + ", url=" + url + "}";
    }
}
