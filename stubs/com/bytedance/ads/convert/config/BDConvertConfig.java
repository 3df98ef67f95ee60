// Stand-in for the ByteDance ad-conversion SDK's BDConvertConfig, because that SDK is not served by
// Maven here. It keeps the settings the app gives; BDConvert reads them.
package com.bytedance.ads.convert.config;

import android.app.Application;

import java.util.function.Supplier;

public class BDConvertConfig {

    private Application.ActivityLifecycleCallbacks lifecycleCallback;
    private boolean autoSendLaunchEvent;
    private boolean enableLog;
    /**
     * playSessionEnable, enableOAID and both callbacks are kept but never read, so in this stub
     * these settings change nothing and the app's OAID and Android ID callbacks are never called.
     */
    private boolean playSessionEnable;
    private boolean enableOAID;
    private Supplier<String> customOaidCallback;
    private Supplier<String> customAndroidIDCallback;

    public void setLifecycleCallback(Application.ActivityLifecycleCallbacks callback) {
        lifecycleCallback = callback;
    }

    public Application.ActivityLifecycleCallbacks getLifecycleCallback() {
        return lifecycleCallback;
    }

    public void setAutoSendLaunchEvent(boolean enable) {
        autoSendLaunchEvent = enable;
    }

    public boolean isAutoSendLaunchEvent() {
        return autoSendLaunchEvent;
    }

    public void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public boolean isEnableLog() {
        return enableLog;
    }

    public void setPlaySessionEnable(boolean enable) {
        playSessionEnable = enable;
    }

    public void setEnableOAID(boolean enable) {
        enableOAID = enable;
    }

    /** The app answers the OAID itself through this callback. */
    public void setCustomOaidCallback(Supplier<String> callback) {
        customOaidCallback = callback;
    }

    /** The app answers the Android ID itself through this callback. */
    public void setCustomAndroidIDCallback(Supplier<String> callback) {
        customAndroidIDCallback = callback;
    }
}
