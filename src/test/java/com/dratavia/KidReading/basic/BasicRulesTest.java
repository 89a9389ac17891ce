/*
 * Checks three rules of the app's basic layer, with the app already pointed at standIns by
 * AppTest. The rules are adding a backend URL, one log call reaching every registered adapter, and
 * RetryWithDelay's retry count. Each test sets up its own state and asserts on the saved prefs,
 * the adapters' lines or the subscription count.
 */
package com.dratavia.KidReading.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratavia.KidReading.AppTest;
import com.dratavia.kidreading.basic.base.BaseApplication;
import com.dratavia.kidreading.basic.log.LogAdapter;
import com.dratavia.kidreading.basic.log.Logger;
import com.dratavia.kidreading.basic.log.Logger2;
import com.dratavia.kidreading.basic.net.UrlConfig;
import com.dratavia.kidreading.basic.net.rx.RetryWithDelay;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;

/** The rules the jobs rest on: backend URL setting, log dispatch, retries. */
public class BasicRulesTest extends AppTest {

    @Test
    public void addedUrlBecomesCurrentAndPersistsInFlavorPrefs() {
        UrlConfig urls = BaseApplication.getContext().getUrlConfig();
        String added = standIns.backend.url("added/");
        urls.addUrl(added);

        assertEquals(added, urls.getCurrentUrl());
        assertEquals(added, urls.getUrlList().get(0));
        // The base URL is expected as url("added") followed by a single slash.
        assertEquals(standIns.backend.url("added") + "/", urls.getBaseUrl());
        SharedPreferences flavor = BaseApplication.getContext().getSharedPreferences("flavor", Context.MODE_PRIVATE);
        assertEquals(added, flavor.getString("config_url", null));
        // The saved list is a JSON array whose first entry is the added URL.
        assertTrue(flavor.getString("config_url_list", ""), flavor.getString("config_url_list", "").startsWith("[\"" + added + "\""));
    }

    @Test
    public void logCallReachesEveryAppenderWithTagLevelAndFormattedMessage() {
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        Logger.addLogAdapter(appender(first));
        Logger.addLogAdapter(appender(second));

        // Levels come out as Android's Log priorities: info 4, warn 5, debug 3 and error 6. The
        // "%d" with 3 formats to "opened 3 books".
        Logger2.tag("Shelf").info("opened %d books", 3);
        Logger2.tag("Shelf").warn("slow");
        // With no arguments, the % in this message stays literal, and the tag is null.
        Logger.d("untagged 100%");
        Logger2.tag("Shelf").error(new IOException("disk"), "save failed");

        // Both adapters received the same lines, so each log call reaches every adapter.
        assertEquals(first, second);
        assertEquals("4 Shelf opened 3 books", first.get(0));
        assertEquals("5 Shelf slow", first.get(1));
        assertEquals("3 null untagged 100%", first.get(2));
        // The error line starts with the message, " : " and the exception; only the start is
        // checked because more text may follow.
        assertTrue(first.get(3), first.get(3).startsWith("6 Shelf save failed : java.io.IOException: disk"));
    }

    @Test
    public void retryWithDelayRetriesUpToItsCountThenPassesTheError() {
        IOException failure = new IOException("down");
        AtomicInteger subscriptions = new AtomicInteger();
        Observable<Object> failing = Observable.defer(() -> {
            subscriptions.incrementAndGet();
            return Observable.error(failure);
        });

        // Two retries follow the first subscription, making 3 subscriptions in all; then the
        // original exception instance ends the stream.
        List<Throwable> errors = failing.retryWhen(new RetryWithDelay(2, 10, false)).test()
                .awaitDone(5, java.util.concurrent.TimeUnit.SECONDS).errors();

        assertEquals(3, subscriptions.get());
        assertEquals(1, errors.size());
        assertSame(failure, errors.get(0));
    }

    private static LogAdapter appender(List<String> lines) {
        return new LogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return tag == null || "Shelf".equals(tag);
            }

            @Override
            public void log(int priority, String tag, String message) {
                // Of the untagged lines, only the one this test writes is kept.
                if (tag != null || message.startsWith("untagged")) lines.add(priority + " " + tag + " " + message);
            }
        };
    }
}
