package com.dratavia.KidReading.tonic;

import static org.junit.Assert.assertEquals;

import com.dratavia.KidReading.AppTest;

import org.json.JSONObject;
import org.junit.Test;

/** Job: the engine fetches the manifest and its bridge opens the main page; the finished page reports the launch. */
public class MainPageTest extends AppTest {

    @Test
    public void engineOpensMainPageAndReportsFirstLoad() throws Exception {
        standIns.backend.setManifest("{\"assets\":[]}");
        startApp();
        waitFor(() -> shadowWebView().getLastLoadedUrl() != null
                && standIns.backend.requestCount("/tonic/manifest.json") == 1);
        assertEquals(standIns.backend.url(), shadowWebView().getLastLoadedUrl());

        finishPage();
        waitForTrace("launch");
        JSONObject manifest = new JSONObject(waitForTrace("manifest"));
        assertEquals(standIns.backend.manifestUrl(), manifest.getJSONObject("content").getString("url"));
    }

}
