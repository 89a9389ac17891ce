/*
 * Connectivity is checked once before the request proceeds and again after the response returns,
 * so the request and the response can take different branches if the network changes during a
 * call.
 */
package com.dratavia.kidreading.basic.net.http;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dratavia.kidreading.basic.base.BaseApplication;
import com.dratavia.kidreading.basic.utils.NetStatusUtils;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Serves requests from the cache and broadcasts {@link #noNetworkAction} while offline,
 * and rewrites the cache headers of responses.
 */
public class CacheInterceptor implements Interceptor {

    /**
     * Public static and mutable; local broadcast receivers match on this action string.
     */
    public static String noNetworkAction = "no_network";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!NetStatusUtils.isNetworkAvailable(BaseApplication.getContext())) {
            // FORCE_CACHE tells OkHttp to answer only from the cache, with a 504 response when
            // nothing is stored.
            request = request.newBuilder()
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .build();
            LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(new Intent(noNetworkAction));
        }
        Response response = chain.proceed(request);
        if (NetStatusUtils.isNetworkAvailable(BaseApplication.getContext())) {
            // When online, max-age=0 makes a stored response stale immediately, so the next online
            // request goes back to the server.
            response =
                    response.newBuilder()
                            .header("Cache-Control", "public, max-age=" + 0)
                            .removeHeader("Pragma")
                            .build();
        } else {
            // When offline, max-stale allows stale entries up to 60*60*24*21 = 1,814,400 seconds,
            // which is 21 days.
            response =
                    response.newBuilder()
                            .header("Cache-Control", "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 21)
                            .removeHeader("Pragma")
                            .build();
        }
        return response;
    }
}
