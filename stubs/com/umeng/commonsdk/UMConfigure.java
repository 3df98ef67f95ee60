// Stand-in for the Umeng common SDK's UMConfigure, because that SDK is not served by Maven here.
// Only the members the app calls (plus getOaid, which answers an OnGetOaidListener): it keeps the
// settings it is given and sends nothing; no OAID provider exists here, so getOaid answers null.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.listener.OnGetOaidListener;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static final String TAG = "UMConfigure";

    private static boolean logEnabled;
    private static boolean policyGranted;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void preInit(Context context, String appKey, String channel) {
        if (logEnabled) {
            Log.d(TAG, "preInit channel " + channel);
        }
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) {
        policyGranted = granted;
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        // analytics may start only after the user has agreed to the privacy policy
        if (logEnabled) {
            Log.d(TAG, "init channel " + channel + ", policy granted " + policyGranted);
        }
    }

    public static void getOaid(Context context, OnGetOaidListener listener) {
        if (listener != null) {
            listener.onGetOaid(null);
        }
    }
}
