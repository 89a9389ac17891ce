/*
 * Keeps the list of server base URLs and the current one in static state. The list starts from
 * built-in values and is replaced by any values saved in the "flavor" shared preferences. The
 * static initializer calls BaseApplication.getContext(), so the class must first load after the
 * application's onCreate has set the instance in the main process. addUrl and setCurrentUrl update
 * memory first and then write to preferences with commit.
 */
package com.dratavia.kidreading.basic.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dratavia.kidreading.basic.base.BaseApplication;

import java.util.ArrayList;
import java.util.Arrays;

public class DefaultUrlConfig implements UrlConfig {

    /**
     * Static, so every instance shares it; getUrlList returns this same list object.
     */
    private static ArrayList<String> urlList;
    private static String currentUrl;
    private static String statsUrl;


    static {
        urlList = new ArrayList<>(Arrays.asList(
                "https://app.alpha-books.example",
                "https://app.beta-books.example",
                "https://beta-books.example",
                "https://www.beta-books.example",
                "https://p01.gamma-books.example",
                "https://t01.gamma-books.example",
                "https://t02.gamma-books.example",
                "https://t03.gamma-books.example",
                "https://t04.gamma-books.example",
                "https://t04.gamma-books.example/pkg/",
                "https://t05.gamma-books.example",
                "https://t06.gamma-books.example",
                "https://d01.gamma-books.example",
                "https://d02.gamma-books.example",
                "https://d03.gamma-books.example",
                "https://d04.gamma-books.example",
                "https://d05.gamma-books.example",
                "https://d06.gamma-books.example",
                "https://d07.gamma-books.example"
        ));
        statsUrl = "https://pb.stats-host.example/books/c.gif";
        SharedPreferences sharedPreferences = BaseApplication.getContext().getSharedPreferences("flavor", Context.MODE_PRIVATE);
        String urlListStr = sharedPreferences.getString("config_url_list", null);
        if (!TextUtils.isEmpty(urlListStr)) {
            // A saved JSON array replaces the built-in list entirely; the two are not merged.
            urlList = new Gson().fromJson(urlListStr, new TypeToken<ArrayList<String>>() {
            }.getType());
        }
        String currentUrlStr = sharedPreferences.getString("config_url", null);
        if (!TextUtils.isEmpty(currentUrlStr)) {
            currentUrl = currentUrlStr;
        } else {
            // With no saved choice, the first entry of the list, saved or built-in, becomes
            // current.
            currentUrl = urlList.get(0);
        }
    }

    @Override
    public boolean addUrl(String url) {
        // The new URL becomes current and goes to the front of the list; adding a URL that is
        // already present leaves two copies. The return value reflects only the save of the list,
        // not the save of the current URL.
        setCurrentUrl(url);
        urlList.add(0, url);
        return putPref("config_url_list", new Gson().toJson(urlList));
    }

    @Override
    public String getCurrentUrl() {
        return currentUrl;
    }

    @Override
    public ArrayList<String> getUrlList() {
        return urlList;
    }

    @Override
    public boolean setCurrentUrl(String url) {
        currentUrl = url;
        return putPref("config_url", url);
    }

    @Override
    public String getStatsUrl() {
        // A "stats_url" entry in the "flavor" preferences overrides the built-in stats host.
        return BaseApplication.getContext().getSharedPreferences("flavor", Context.MODE_PRIVATE).getString("stats_url", statsUrl);
    }

    /**
     * commit blocks the calling thread until the value is written and reports whether the write
     * succeeded.
     */
    private static boolean putPref(String k, String v) {
        return BaseApplication.getContext().getSharedPreferences("flavor", Context.MODE_PRIVATE)
                .edit()
                .putString(k, v)
                .commit();
    }
}
