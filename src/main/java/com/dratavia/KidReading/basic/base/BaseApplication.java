/*
 * Base application class that, only in the app's main process, stores itself as a static instance,
 * tracks started activities to detect moves to and from the foreground, and then lets the subclass
 * set up its modules. Foreground and background changes are pushed to registered
 * AppForegroundListener objects. getContext returns null until onCreate has run in the main
 * process, so static code that calls it, such as the URL config and the HTTP interceptors, must
 * run after that point. Subclasses supply module setup and the URL configuration.
 */
package com.dratavia.kidreading.basic.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Process;

import androidx.multidex.MultiDexApplication;

import com.dratavia.kidreading.basic.net.UrlConfig;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseApplication extends MultiDexApplication {
    /**
     * Set only in onCreate of the main process; in any other process it stays null.
     */
    private static BaseApplication instance;
    /**
     * Lets the first foreground entry at launch pass without notifying listeners.
     */
    private static boolean launchedOnce = false;

    /**
     * Public and mutable; only the lifecycle callbacks below write it.
     */
    public static boolean isInForeground = false;

    /**
     * Created lazily on the first non-null listener; duplicates are kept, and each copy is
     * notified.
     */
    private List<AppForegroundListener> foregroundListeners;

    /**
     * Both the pid and the process name must match, so a process of this app running under a
     * different name returns false and skips all setup.
     */
    private boolean isMainProcess() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfoList) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public static Resources getAppResources() {
        return getContext().getResources();
    }

    public static BaseApplication getContext() {
        return instance;
    }

    public void addAppForegroundListener(AppForegroundListener listener) {
        if (listener != null) {
            if (foregroundListeners == null) {
                foregroundListeners = new ArrayList<>();
            }
            foregroundListeners.add(listener);
        }
    }

    /**
     * Removes one occurrence, so a listener added twice needs two calls.
     */
    public void removeAppForegroundListener(AppForegroundListener listener) {
        if (foregroundListeners != null) {
            foregroundListeners.remove(listener);
        }
    }

    /**
     * Listeners are called in the order they were added.
     */
    protected void notifyForeground() {
        if (foregroundListeners != null) {
            for (AppForegroundListener l : foregroundListeners) {
                l.onAppForeground();
            }
        }
    }

    protected void notifyBackground() {
        if (foregroundListeners != null) {
            for (AppForegroundListener l : foregroundListeners) {
                l.onAppBackground();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //判断为主进程才初始化以下内容
        if (isMainProcess()) {
            // Assigned before the callbacks are registered and before initModules, so module setup
            // can already use getContext.
            instance = this;
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // Counts started activities. The first move to foreground at launch only sets
                    // launchedOnce; later returns to foreground notify listeners. An activity
                    // recreated for a configuration change finds the app still in the foreground.
                    if (activities.size() <= 0 && !isInForeground) {
                        isInForeground = true;
                        if (!launchedOnce) launchedOnce = true;
                        else notifyForeground();
                    }
                    activities.add(activity);
                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    activities.remove(activity);
                    // Moving between activities keeps the count above zero because the next one
                    // starts before the previous one stops. Only the last stop reports background,
                    // unless the activity stops to be recreated for a configuration change.
                    if (activities.size() <= 0 && !activity.isChangingConfigurations()) {
                        isInForeground = false;
                        notifyBackground();
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }

                // Activities currently started; this field of the anonymous callback object is
                // initialised when the object is built, before any callback can run.
                List<Activity> activities = new ArrayList<>();
            });

            // Runs last, after the instance and lifecycle tracking are in place.
            initModules();
        }
    }

    protected abstract void initModules();

    /**
     * Each subclass decides which URL configuration the app uses.
     */
    public abstract UrlConfig getUrlConfig();


    public interface AppForegroundListener {
        void onAppForeground();
        void onAppBackground();
    }
}
