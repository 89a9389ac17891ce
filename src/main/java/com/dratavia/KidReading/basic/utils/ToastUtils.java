/*
 * Posts short toasts through a main-looper Handler, so any thread can show text using the
 * application context.
 */
package com.dratavia.kidreading.basic.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dratavia.kidreading.basic.base.BaseApplication;

public final class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    /** Short toast on the main thread, from any thread. */
    public static void show(CharSequence text) {
        MAIN.post(() -> Toast.makeText(BaseApplication.getContext(), text, Toast.LENGTH_SHORT).show());
    }
}
