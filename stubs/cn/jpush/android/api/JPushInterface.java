// Stand-in for the JPush SDK (cn.jiguang.sdk:jpush, not served by any registry): cn.jpush.android.api.JPushInterface.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    /**
     * The registration id JPush's server assigns; none is ever assigned here.
     */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
