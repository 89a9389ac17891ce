package com.dratavia.KidReading;

import org.junit.Test;

/**
 * README's start command: starts the app from its launcher activity against the stand-in servers,
 * lets the page finish loading and prints the URL the app loaded and each call it sent to the page.
 */
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        startApp();
        waitFor(() -> shadowWebView().getLastLoadedUrl() != null);
        System.out.println("app loaded: " + shadowWebView().getLastLoadedUrl());
        finishPage();
        for (String call : sent) {
            System.out.println("sent to page: " + call);
        }
    }
}
