// Stand-in for the Honor push SDK's HonorMessageService, because that push SDK is not served by Maven here. No push server reaches this build, so nothing calls it.
// The app's subclass overrides the callbacks; the service cannot be bound.
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class HonorMessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(HonorPushDataMsg message) {
    }
}
