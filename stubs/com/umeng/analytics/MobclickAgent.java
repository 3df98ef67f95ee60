// Stand-in for the Umeng analytics SDK's MobclickAgent, because that SDK is not served by Maven here.
// Only the members the app calls; nothing is sent anywhere, each call is written to the debug log.
package com.umeng.analytics;

import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    /**
     * Only AUTO here, while the SDK's PageMode also has MANUAL and the LEGACY modes.
     */
    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
        Log.d(TAG, "page collection mode " + mode);
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "page end " + page);
    }

    public static void onProfileSignIn(String userId) {
        Log.d(TAG, "profile sign in " + userId);
    }

    public static void userProfile(String key, String value) {
        Log.d(TAG, "user profile " + key + "=" + value);
    }
}
