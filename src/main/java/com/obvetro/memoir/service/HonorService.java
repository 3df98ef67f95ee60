/*
 * Push SDK message service. Received data messages are only logged, while each new push token is
 * logged and then passed to the shared MemoirApiClient through updatePushToken.
 */
package com.obvetro.memoir.service;

import app.common.Logger;
import app.common.MemoirApiClient;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;

public class HonorService extends HonorMessageService {
    public final void onMessageReceived(HonorPushDataMsg honorPushDataMsg) {
        Logger.d("push", "honor--onNewToken--onMessageReceived:" + honorPushDataMsg);
    }

    public final void onNewToken(String str) {
        Logger.d("push", "honor--onNewToken--pushToken:" + str);
        MemoirApiClient.getInstance().updatePushToken(str);
    }
}
