package com.dratavia.tonic;

import com.dratavia.kidreading.basic.base.BaseApplication;
import com.dratavia.kidreading.basic.net.UrlConfig;

public class TonicApplicatin extends BaseApplication {
    @Override
    protected void initModules() {
    }

    @Override
    public UrlConfig getUrlConfig() {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The guard leaves an already initialized engine in place, so init runs at most once per
        // process from here.
        if (!TonicEngine.INSTANCE.isInitialized()) {
            TonicSdk sdk = new TonicSdk(this, "这里放的是最新zip的etag");
            TonicEngine.INSTANCE.init(sdk);
        }
    }
}
