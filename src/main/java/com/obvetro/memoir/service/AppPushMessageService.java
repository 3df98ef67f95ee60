/*
 * Push data-message callback service: each incoming data message goes to the SDK base class first
 * and is then written to the debug log under the "push" tag.
 */
package com.obvetro.memoir.service;

import android.content.Context;

import app.common.Logger;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;

public class AppPushMessageService extends DataMessageCallbackService {
    @Override
    public final void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context, dataMessage);
        Logger.d("push", "oppo--processMessage" + dataMessage.toString());
    }
}
