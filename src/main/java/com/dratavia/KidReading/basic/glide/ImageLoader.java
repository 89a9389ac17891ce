package com.dratavia.kidreading.basic.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public final class ImageLoader {

    private ImageLoader() {
    }

    /**
     * Glide bound to the application context: callers may hold an Activity that is already
     * destroyed, and Glide.with(destroyed activity) throws.
     */
    public static RequestManager with(Context context) {
        return Glide.with(context.getApplicationContext());
    }
}
