/*
 * Screen measurements and notch detection. Sizes come from the default display's real metrics
 * through WindowManager, with resource metrics used when that service is absent. dp2px rounds to
 * the nearest pixel. hasNotch reads the display cutout from the root window insets on Android P
 * and later. On older versions it tries vendor checks in turn, and each one reports false on any
 * exception.
 */
package com.dratavia.kidreading.basic.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Method;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** Real display height in the current orientation, system bars included. */
    public static int getScreenHeight(Context context) {
        return realMetrics(context).heightPixels;
    }

    /** Real display width in the current orientation, system bars included. */
    public static int getScreenWidth(Context context) {
        return realMetrics(context).widthPixels;
    }

    private static DisplayMetrics realMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            // This fallback gives resource display metrics, not the real display size that
            // getRealMetrics fills in.
            return context.getResources().getDisplayMetrics();
        }
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    /** context may be null: the system density is used then. */
    public static int dp2px(Context context, float dp) {
        Resources res = context == null ? Resources.getSystem() : context.getResources();
        // Adding 0.5 before truncating rounds the result: 10 dp at density 2.75 gives 27.5 + 0.5,
        // so 28 px.
        return (int) (dp * res.getDisplayMetrics().density + 0.5f);
    }

    /** Whether the screen has a notch (display cutout). */
    public static boolean hasNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Null until the decor view is attached to a window, and in that case no notch is
            // reported.
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            return insets != null && insets.getDisplayCutout() != null;
        }
        // Short-circuits, so a later vendor check runs only when every earlier one reports false.
        return hasHuaweiNotch(activity) || hasXiaomiNotch() || hasOppoNotch(activity) || hasVivoNotch(activity);
    }

    private static boolean hasHuaweiNotch(Context context) {
        try {
            Class<?> c = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            // The method is static, so invoke gets a null receiver; a missing class or method
            // falls into the catch and gives false.
            return (Boolean) c.getMethod("hasNotchInScreen").invoke(null);
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean hasXiaomiNotch() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method getInt = c.getMethod("getInt", String.class, int.class);
            // The system property is read by reflection with default 0; only the value 1 counts as
            // a notch.
            return (Integer) getInt.invoke(null, "ro.miui.notch", 0) == 1;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean hasOppoNotch(Context context) {
        try {
            return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean hasVivoNotch(Context context) {
        try {
            Class<?> c = context.getClassLoader().loadClass("android.util.FtFeature");
            // 0x20: the notch feature flag
            return (Boolean) c.getMethod("isFeatureSupport", int.class).invoke(null, 0x20);
        } catch (Exception e) {
            return false;
        }
    }
}
