/*
 * Compatible data-message callback service. It forwards each message to the SDK base class with
 * the application context instead of the given context, then logs it under the "push" tag.
 */
package com.obvetro.memoir.service;

import android.content.Context;

import app.common.Logger;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;

public class PushMessageService extends CompatibleDataMessageCallbackService {
    @Override
    public final void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context.getApplicationContext(), dataMessage);
        Logger.d("push", "oppo--processMessage" + dataMessage.toString());
    }
}
