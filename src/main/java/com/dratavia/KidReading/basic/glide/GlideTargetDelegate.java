/*
 * Supplies static versions of Target's bookkeeping methods for target classes to forward to.
 * Requests are stored per target in one shared map, the size is always reported as Glide's
 * SIZE_ORIGINAL, and the lifecycle and placeholder callbacks do nothing.
 */
package com.dratavia.kidreading.basic.glide;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The part of Glide's SimpleTarget a plain Target has to supply: the request kept per target,
 * the original size, and no-op lifecycle callbacks.
 */
public final class GlideTargetDelegate {

    /**
     * With weak keys, an entry can disappear once its target is garbage collected. The
     * synchronized wrapper lets several threads read and write the map.
     */
    private static final Map<Target<?>, Request> REQUESTS =
            Collections.synchronizedMap(new WeakHashMap<Target<?>, Request>());

    private GlideTargetDelegate() {
    }

    public static Request getRequest(Target<?> target) {
        return REQUESTS.get(target);
    }

    public static void setRequest(Target<?> target, Request request) {
        // A null request means the request was cleared, so the entry is removed instead of being
        // stored as null.
        if (request == null) {
            REQUESTS.remove(target);
        } else {
            REQUESTS.put(target, request);
        }
    }

    public static void getSize(Target<?> target, SizeReadyCallback cb) {
        // The callback fires at once, so Glide loads at the source size without waiting for any
        // layout.
        cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
    }

    public static void removeCallback(Target<?> target, SizeReadyCallback cb) {
    }

    public static void onLoadStarted(Target<?> target, Drawable placeholder) {
    }

    public static void onLoadCleared(Target<?> target, Drawable placeholder) {
    }

    public static void onStart(Target<?> target) {
    }

    public static void onStop(Target<?> target) {
    }

    public static void onDestroy(Target<?> target) {
    }
}
