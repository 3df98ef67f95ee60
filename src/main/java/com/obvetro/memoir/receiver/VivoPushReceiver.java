/*
 * Receives vivo push callbacks and only logs them under the "push" tag. The registration id
 * delivered to onReceiveRegId is neither stored nor sent to MemoirApiClient, unlike in the Meizu
 * and Mi receivers.
 */
package com.obvetro.memoir.receiver;

import android.content.Context;

import app.common.Logger;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoPushReceiver extends OpenClientPushMessageReceiver {

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage upsNotificationMessage) {
        Logger.d("push", "vivo--onNotificationMessageClicked--upsNotificationMessage: " + upsNotificationMessage);
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        Logger.d("push", "vivo--onReceiveRegId--regId: " + regId);
    }
}
