/*
 * Adds the same os, content type, token and accept headers as the channel interceptor, without
 * channel, uuid or user agent, and reads the token from preferences for each request.
 */
package com.dratavia.kidreading.basic.net.http;

import com.dratavia.kidreading.basic.base.BaseApplication;
import com.dratavia.kidreading.basic.utils.SpUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CommonHeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        return chain.proceed(original.newBuilder()
                .addHeader("os", "android")
                .addHeader("Content-Type", "application/json")
                .addHeader("access_token", String.valueOf(SpUtils.get(BaseApplication.getContext(), "access_token", "")))
                .addHeader("Accept", "*/*")
                .build());
    }
}
