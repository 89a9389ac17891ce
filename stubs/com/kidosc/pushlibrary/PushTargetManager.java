// Stand-in for the push library com.kidosc.pushlibrary (not served by any registry): PushTargetManager.
// No push service runs behind it: it reports its init result and otherwise only remembers what it is told.
package com.kidosc.pushlibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.kidosc.pushlibrary.handle.PushReceiverHandleManager;
import com.kidosc.pushlibrary.model.PushTargetEnum;
import com.kidosc.pushlibrary.model.ReceiverInfo;

public class PushTargetManager {
    private static final PushTargetManager INSTANCE = new PushTargetManager();

    private String alias;

    public static PushTargetManager getInstance() {
        return INSTANCE;
    }

    /**
     * Xiaomi and Huawei devices use their vendor push, every other device JPush.
     */
    public PushTargetEnum checkPushSDKType(Context context) {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (maker.contains("xiaomi")) {
            return PushTargetEnum.XIAOMI;
        }
        if (maker.contains("huawei") || maker.contains("honor")) {
            return PushTargetEnum.HUAWEI;
        }
        return PushTargetEnum.JPUSH;
    }

    /**
     * Starts the platform's push client; the outcome arrives as an init result event.
     */
    public void loginIn(Activity activity) {
        Context context = activity.getApplicationContext();
        ReceiverInfo info = new ReceiverInfo();
        info.setPushTarget(checkPushSDKType(context));
        PushReceiverHandleManager.getInstance().send(context, PushReceiverHandleManager.ACTION_RECEIVE_INIT_RESULT, info);
    }

    /**
     * Asks the platform for the device token; it arrives as a token event. No push service answers here.
     */
    public void invokeDeviceToken() {
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
