// Stand-in for the Meizu push SDK's PushManager, because that push SDK is not served by Maven here.
// The push id is a local token made once and kept in the app's preferences; the switch and check
// requests have no push server to go to, so they are only logged.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class PushManager {

    private static final String TAG = "PushManager";

    public static synchronized String getPushId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("meizu_push_stand_in", Context.MODE_PRIVATE);
        String pushId = prefs.getString("push_id", null);
        if (pushId == null) {
            pushId = "local-" + UUID.randomUUID();
            prefs.edit().putString("push_id", pushId).apply();
        }
        return pushId;
    }

    public static void checkPush(Context context, String appId, String appKey, String pushId) {
        Log.d(TAG, "checkPush " + pushId);
    }

    /**
     * Unlike the SDK, no PushSwitchStatus ever follows to onPushStatus, so a caller waiting for
     * one never hears back.
     */
    public static void switchPush(Context context, String appId, String appKey, String pushId, int pushType, boolean on) {
        Log.d(TAG, "switchPush " + pushId + " type " + pushType + " " + on);
    }
}
