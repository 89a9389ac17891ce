// Stand-in for the product-side Xiaomi union module (com.bookbook.xiaomiunion, not served by a registry): login and pay. Login is refused
// (onFailure(-1) on the main thread); pay does nothing (the app's Xiaomi pay path is switched off).
package com.bookbook.xiaomiunion;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class XiaomiUnionManager {
    public XiaomiUnionManager(Activity activity) {
    }

    public void login(int type, XiaomiLoginCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(-1));
    }

    /** order: the app's OrderModel. */
    public void pay(int channel, Object order, XiaomiPayCallback callback) {
    }
}
