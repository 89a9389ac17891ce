/*
 * Adds identifying headers and common headers to every request. Values that stay fixed for the
 * device are read once in the constructor. The access token is read again from preferences on each
 * request, so a new login takes effect without creating a new interceptor.
 */
package com.dratavia.kidreading.basic.net.http;

import com.dratavia.kidreading.basic.base.BaseApplication;
import com.dratavia.kidreading.basic.utils.ChannelInfo;
import com.dratavia.kidreading.basic.utils.DeviceUtils;
import com.dratavia.kidreading.basic.utils.SpUtils;
import com.dratavia.kidreading.basic.utils.TraceUtilsKt;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ChannelHeaderInterceptor implements Interceptor {
    private String channel;
    private String uuid;
    private String userAgent;

    public ChannelHeaderInterceptor() {
        // Read only at construction; later changes to the channel, uuid or user agent are not seen
        // by this instance.
        channel = ChannelInfo.getInstance().getChannel();
        uuid = TraceUtilsKt.getUuid();

        userAgent = DeviceUtils.getUserAgent();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder builder = original.newBuilder();
        // addHeader appends rather than replaces, so a User-Agent already on the request stays
        // alongside this one.
        builder.addHeader("User-Agent", userAgent);
        return chain.proceed(builder
                .addHeader("channel", channel == null ? "null" : channel)
                .addHeader("uuid", uuid)
                .addHeader("os", "android")
                .addHeader("Content-Type", "application/json")
                .addHeader("access_token", String.valueOf(SpUtils.get(BaseApplication.getContext(), "access_token", "")))
                .addHeader("Accept", "*/*")
                .build());
    }
}
