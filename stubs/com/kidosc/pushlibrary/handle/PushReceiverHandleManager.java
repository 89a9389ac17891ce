// Stand-in for the push library com.kidosc.pushlibrary (not served by any registry):
// handle.PushReceiverHandleManager.
package com.kidosc.pushlibrary.handle;

import android.content.Context;
import android.content.Intent;

import com.kidosc.pushlibrary.model.ReceiverInfo;

/**
 * Delivers push events to the app as broadcasts: the action names the event, the extra
 * EXTRA_RECEIVER_INFO holds the ReceiverInfo (its type set to the action).
 */
public class PushReceiverHandleManager {
    public static final String ACTION_RECEIVE_TOKEN_SET = "com.kidosc.pushlibrary.ACTION_RECEIVE_TOKEN_SET";
    public static final String ACTION_RECEIVE_INIT_RESULT = "com.kidosc.pushlibrary.ACTION_RECEIVE_INIT_RESULT";
    public static final String ACTION_RECEIVE_NOTIFICATION = "com.kidosc.pushlibrary.ACTION_RECEIVE_NOTIFICATION";
    public static final String ACTION_RECEIVE_NOTIFICATION_CLICK = "com.kidosc.pushlibrary.ACTION_RECEIVE_NOTIFICATION_CLICK";
    public static final String ACTION_RECEIVE_LOCAL_TOKEN_AND_PLAT = "com.kidosc.pushlibrary.ACTION_RECEIVE_LOCAL_TOKEN_AND_PLAT";
    public static final String EXTRA_RECEIVER_INFO = "com.kidosc.pushlibrary.EXTRA_RECEIVER_INFO";

    private static final PushReceiverHandleManager INSTANCE = new PushReceiverHandleManager();

    public static PushReceiverHandleManager getInstance() {
        return INSTANCE;
    }

    /**
     * A token saved earlier by the app is handed back as a local token event.
     */
    public void onReceiveLocalTokenAndPlat(Context context, ReceiverInfo info) {
        send(context, ACTION_RECEIVE_LOCAL_TOKEN_AND_PLAT, info);
    }

    public void send(Context context, String action, ReceiverInfo info) {
        info.setType(action);
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_RECEIVER_INFO, info);
        context.sendBroadcast(intent);
    }
}
