package com.dratavia.kidreading.basic.net;

import java.util.ArrayList;

/**
 * The backend/web URL in use (switchable from the debug panel) and the stats URL.
 */
public interface UrlConfig {

    boolean addUrl(String url);

    String getCurrentUrl();

    ArrayList<String> getUrlList();

    boolean setCurrentUrl(String url);

    String getStatsUrl();

    /**
     * The current URL with exactly one trailing "/" (Retrofit's base URL, Tonic's base).
     */
    default String getBaseUrl() {
        return webBaseUrl() + "/";
    }

    /**
     * The page loaded into the main WebView.
     */
    default String getMainUrl() {
        return getCurrentUrl();
    }

    /**
     * The current URL without trailing "/"; callers append "/".
     */
    default String webBaseUrl() {
        String url = getCurrentUrl();
        int end = url.length();
        while (end > 0 && url.charAt(end - 1) == '/') {
            end--;
        }
        return url.substring(0, end);
    }
}
