/*
 * Application that exposes a DefaultUrlConfig and, in onCreate, initializes the TonicEngine
 * singleton with a TonicSdk built from this context and a fixed etag string.
 */
package com.dratavia.tonic;

import com.dratavia.kidreading.basic.base.BaseApplication;
import com.dratavia.kidreading.basic.net.DefaultUrlConfig;
import com.dratavia.kidreading.basic.net.UrlConfig;

public class TonicApplication extends BaseApplication {
    private UrlConfig urlConfig;

    @Override
    protected void initModules() {
    }

    @Override
    public UrlConfig getUrlConfig() {
        // Made on first use: DefaultUrlConfig reads BaseApplication.getContext(), set in onCreate.
        if (urlConfig == null) {
            urlConfig = new DefaultUrlConfig();
        }
        return urlConfig;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Skips init when the engine has already been initialized in this process.
        if (!TonicEngine.INSTANCE.isInitialized()) {
            TonicSdk sdk = new TonicSdk(this, "这里放的是最新zip的etag");
            TonicEngine.INSTANCE.init(sdk);
        }
    }
}
