/*
 * Lazily created singleton that builds Retrofit services on two kinds of OkHttp client. The cached
 * client is built once in the constructor. It has a 100 MB disk cache plus the cache and
 * channel-header interceptors, and it backs every createCachedService call. createService builds a
 * new uncached client on each call, with only the common headers. Both paths read
 * BaseApplication.getContext(), so the application must be set up first.
 */
package com.dratavia.kidreading.basic.net.http;

import com.dratavia.kidreading.basic.base.BaseApplication;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpClientManager {

    private OkHttpClient client;

    /**
     * Overwritten by every create call, so it only holds the Retrofit built most recently.
     */
    private Retrofit retrofit;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile HttpClientManager instance;

    private HttpClientManager() {
        OkHttpClient.Builder builder = createCachedBuilder();
        client = builder.build();
    }

    public static HttpClientManager getInstance() {
        if (instance == null) {
            synchronized (HttpClientManager.class) {
                if (instance == null) {
                    instance = new HttpClientManager();
                }
            }
        }
        return instance;
    }

    public OkHttpClient.Builder createCachedBuilder() {
        File cacheFile = new File(BaseApplication.getContext().getCacheDir(), "OkHttpCache");
        // 1024*1024*100 = 104,857,600 bytes, or 100 MB, stored in the OkHttpCache folder under the
        // app cache directory.
        Cache cache = new Cache(cacheFile, 1024 * 1024 * 100);

        return new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(8, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addNetworkInterceptor(new CacheInterceptor())
                .addInterceptor(new ChannelHeaderInterceptor())
                .cache(cache);
    }

    public <T> T createCachedService(Class<T> service, String baseUrl) {
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(baseUrl);
        retrofitBuilder.client(client);
        // Added before Gson, so Retrofit asks the custom converter first for each type and falls
        // back to Gson when it declines.
        retrofitBuilder.addConverterFactory(new CustomConverterFactory());
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        retrofit = retrofitBuilder.build();
        return retrofit.create(service);
    }

    public OkHttpClient getClient() {
        return client;
    }

    public OkHttpClient.Builder createDefaultBuilder() {
        return new OkHttpClient.Builder()
                .connectTimeout(8, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(new CommonHeaderInterceptor());
    }

    public <T> T createService(Class<T> service, String baseUrl) {
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(baseUrl);
        // A new client per call, so these services share no connection pool or cache with the
        // cached client. With no converter added, they can only use body types that Retrofit
        // handles by default.
        retrofitBuilder.client(createDefaultBuilder().build());
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        retrofit = retrofitBuilder.build();
        return retrofit.create(service);
    }
}
