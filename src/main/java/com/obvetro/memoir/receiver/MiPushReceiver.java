/*
 * Handles Xiaomi push callbacks. Pass-through and arrived messages are only logged, a notification
 * click opens LauncherActivity, and command results update this receiver's fields. In
 * onCommandResult each known command name is matched, and only a result code of 0 stores its first
 * argument, or both arguments for accept-time, in that command's field. Any unmatched command logs
 * the message's reason instead. A successful register is the only result also sent to the backend
 * via MemoirApiClient.updatePushToken. onReceiveRegisterResult records the same id but does not
 * send it.
 */
package com.obvetro.memoir.receiver;

import android.content.Context;
import android.content.Intent;

import app.common.Logger;
import app.common.MemoirApiClient;

import com.obvetro.memoir.ui.LauncherActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiPushReceiver extends PushMessageReceiver {

    /**
     * These fields live on the receiver instance and change only when a matching command reports
     * result code 0; a failed command leaves the earlier value in place.
     */
    public String mRegId;
    public String mTopic;
    public String mAlias;
    public String mAccount;
    public String mStartTime;
    public String mEndTime;

    /**
     * Pass-through payloads are logged and otherwise dropped.
     */
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Logger.d("push", "onReceivePassThroughMessage is called. " + message.toString());
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Logger.d("push", "onNotificationMessageClicked is called. " + message.toString());

        Intent intent = new Intent(context, LauncherActivity.class);
        // A receiver's context is not an Activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Logger.d("push", "onNotificationMessageArrived is called. " + message.toString());
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Logger.d("push", "onCommandResult is called. " + message.toString());

        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Both arguments fall back to null when the list is null or too short, so a result with
        // one argument leaves cmdArg2 null and nothing throws.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        String log;
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                log = "register_success: " + mRegId;

                // Only a successful register uploads the token; the other commands just record
                // their argument locally.
                MemoirApiClient.getInstance().updatePushToken(mRegId);
            } else {
                log = "register_fail";
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
                log = "set_alias_success: " + mAlias;
            } else {
                log = "set_alias_fail";
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
                log = "unset_alias_success: " + mAlias;
            } else {
                log = "unset_alias_fail";
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                log = "set_account_success: " + mAccount;
            } else {
                log = "set_account_fail";
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                log = "unset_account_success: " + mAccount;
            } else {
                log = "unset_account_fail";
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
                log = "subscribe_topic_success: " + mTopic;
            } else {
                log = "subscribe_topic_fail";
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
                log = "unsubscribe_topic_success: " + mTopic;
            } else {
                log = "unsubscribe_topic_fail";
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                // Start and end times are the first and second arguments; with a single argument
                // mEndTime becomes null.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
                log = "set_accept_time_success: " + mStartTime + "," + mEndTime;
            } else {
                log = "set_accept_time_fail";
            }
        } else {
            // For a command none of the branches match, the reason text is logged whatever the
            // result code is.
            log = message.getReason();
        }
        Logger.d("push", "onCommandResult is called. " + log);
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Logger.d("push", "onReceiveRegisterResult is called. " + message.toString());

        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String log;
        // This repeats the register branch of onCommandResult but never calls updatePushToken, so
        // the id stays only in mRegId.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                log = "register_success: " + mRegId;
            } else {
                log = "register_fail";
            }
        } else {
            log = message.getReason();
        }
        Logger.d("push", "onReceiveRegisterResult is called. " + log);
    }
}
