// Stand-in for the Vivo push SDK's OpenClientPushMessageReceiver, because that push SDK is not served by Maven here. No push server reaches this build, so nothing calls it.
// The app's subclass overrides the callbacks; a broadcast delivered to it is only logged.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    /**
     * The SDK's receiver dispatches to the two callbacks below; here neither is ever called.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("OpenClientPushReceiver", "no push channel in this build, ignored " + intent);
    }

    public abstract void onNotificationMessageClicked(Context context, UPSNotificationMessage message);

    public abstract void onReceiveRegId(Context context, String regId);
}
