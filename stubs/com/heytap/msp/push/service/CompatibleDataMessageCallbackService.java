// Stand-in for the HeyTap push SDK's CompatibleDataMessageCallbackService, because that push SDK is not served by Maven here. No push server reaches this build, so nothing calls it.
// The app's subclass overrides processMessage and calls this one first; the service cannot be bound.
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.heytap.msp.push.mode.DataMessage;

public class CompatibleDataMessageCallbackService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void processMessage(Context context, DataMessage message) {
        Log.d("CompatibleDataMessageCallbackService", "data message " + message);
    }
}
