// Stand-in for the vivo union SDK (com.vivo.unionsdk.open, not served by a registry): pay entry point. No payment happens;
// the callback type has no method to answer through (the app's vivo path is switched off).
package com.vivo.unionsdk.open;

import android.app.Activity;

public class VivoUnionSDK {
    public static void payNowV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback, int payType) {
    }
}
