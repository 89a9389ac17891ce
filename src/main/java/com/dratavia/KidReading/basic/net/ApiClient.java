package com.dratavia.kidreading.basic.net;

import com.dratavia.kidreading.basic.base.BaseApplication;
import com.dratavia.kidreading.basic.net.http.HttpClientManager;

/**
 * The one {@link ApiService}; getInstance, getService and getApiService are the same accessor. The
 * service is rebuilt when the base URL changes (debug URL switch).
 */
public final class ApiClient {

    private static ApiService service;
    private static String serviceBaseUrl;

    private ApiClient() {
    }

    public static synchronized ApiService getInstance() {
        String baseUrl = BaseApplication.getContext().getUrlConfig().getBaseUrl();
        if (service == null || !baseUrl.equals(serviceBaseUrl)) {
            service = HttpClientManager.getInstance().createCachedService(ApiService.class, baseUrl);
            serviceBaseUrl = baseUrl;
        }
        return service;
    }

    public static ApiService getService() {
        return getInstance();
    }

    public static ApiService getApiService() {
        return getInstance();
    }
}
