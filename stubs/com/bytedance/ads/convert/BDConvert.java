// Stand-in for the ByteDance ad-conversion SDK's BDConvert, because that SDK is not served by Maven here.
// Ad conversion is not rebuilt: init hands the app's lifecycle callback to the application, as the SDK
// does, and logs the launch event it would send; nothing leaves the device.
package com.bytedance.ads.convert;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.bytedance.ads.convert.config.BDConvertConfig;

public final class BDConvert {

    public static final BDConvert INSTANCE = new BDConvert();

    private boolean initialized;

    private BDConvert() {
    }

    public synchronized void init(Context context, BDConvertConfig config, Activity activity) {
        if (initialized) {
            return;
        }
        initialized = true;
        Application.ActivityLifecycleCallbacks callback = config.getLifecycleCallback();
        Context appContext = context.getApplicationContext();
        if (callback != null && appContext instanceof Application) {
            ((Application) appContext).registerActivityLifecycleCallbacks(callback);
        }
        // Unlike the SDK, no launch event goes anywhere; a debug line is written only when logging
        // and auto-send are both on.
        if (config.isEnableLog() && config.isAutoSendLaunchEvent()) {
            Log.d("BDConvert", "launch event from " + (activity == null ? "" : activity.getClass().getSimpleName()) + " not sent: no ad service in this build");
        }
    }
}
