package com.dratavia.kidreading.basic;

import android.os.Looper;

import com.dratavia.kidreading.basic.bean.ConfigModel;

/**
 * Holds the last app config fetched from the backend (update prompt, idle policy, session
 * expiry). getConfig() is null until a load succeeded; callers then use their defaults.
 */
public class ConfigManager {

    private static volatile ConfigManager instance;

    private volatile ConfigModel config;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    public ConfigModel getConfig() {
        return config;
    }

    /**
     * A null config is ignored, so a failed fetch keeps the last good one.
     */
    public void setConfig(ConfigModel config) {
        if (config == null) {
            return;
        }
        // Gson skips Kotlin defaults, so a missing os_wake_time arrives as 0; restore the default.
        if (config.getOs_wake_time() == 0) {
            config = new ConfigModel(config.getAndroid_version(), config.getSid_expire_time(),
                    config.getManifest(), 600000);
        }
        this.config = config;
    }

    /**
     * Fetches the config (blocking network I/O through ConfigLoader) and keeps a non-null result.
     * Called on the main thread, the fetch runs on a worker thread instead and the current config
     * is returned at once.
     */
    public ConfigModel load() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    setConfig(ConfigLoader.INSTANCE.call());
                }
            }, "ConfigLoader").start();
            return config;
        }
        setConfig(ConfigLoader.INSTANCE.call());
        return config;
    }
}
