/*
 * Checks that config loading retries failed requests. Two failures still yield the config built by
 * AppTest's config("99.0.0", "1.0.0"), while four failures leave ConfigLoader returning null.
 */
package com.dratavia.KidReading.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dratavia.KidReading.AppTest;
import com.dratavia.kidreading.basic.ConfigLoader;
import com.dratavia.kidreading.basic.ConfigManager;

import org.junit.Test;

/** Job "configuration": the config comes from the backend stand-in named by config_url, retried on failure. */
public class ConfigTest extends AppTest {

    @Test
    public void appStartFetchesConfigThroughRetries() throws Exception {
        standIns.backend.failNext("/api/config", 2);
        startApp();
        waitFor(() -> ConfigManager.getInstance().getConfig() != null);

        assertEquals("99.0.0", ConfigManager.getInstance().getConfig().getAndroid_version().getLatest());
        assertEquals(600000, ConfigManager.getInstance().getConfig().getOs_wake_time());
        // Two failed requests plus the successful one make 3.
        assertEquals(3, standIns.backend.requestCount("/api/config"));
    }

    @Test
    public void failuresPastTheRetriesGiveNoConfig() throws Exception {
        standIns.backend.failNext("/api/config", 4);
        assertNull(ConfigLoader.INSTANCE.call());
        // The first request and three retries all fail, giving 4 requests and no config.
        assertEquals(4, standIns.backend.requestCount("/api/config"));
    }
}
