/*
 * Receives Meizu push SDK callbacks and logs each one under the "push" tag. Only registration and
 * push status trigger actions. On registration, the push id is first sent to the backend through
 * MemoirApiClient and then passed to PushManager.checkPush. In onPushStatus, which handles the
 * status check, turned-off notification messages are switched back on for the current push id.
 * Clicks, arrivals, unregistration, tag and alias results are logged only.
 */
package com.obvetro.memoir.receiver;

import android.content.Context;

import app.common.Logger;
import app.common.MemoirApiClient;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public class MeizuPushReceiver extends MzPushMessageReceiver {

    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
        Logger.d("push", "onNotificationClicked--" + mzPushMessage.toString() );
        // These values are read only so they can be logged; a click leads to no navigation or
        // other action.
        String selfDefineContentString = mzPushMessage.getSelfDefineContentString();
        int pushType = mzPushMessage.getPushType();
        String title = mzPushMessage.getTitle();
        String content = mzPushMessage.getContent();
        Logger.d("push", "onNotificationClicked--selfDefineContentString:" + selfDefineContentString );
        Logger.d("push", "onNotificationClicked--pushType:" + pushType );
        Logger.d("push", "onNotificationClicked--title:" + title );
        Logger.d("push", "onNotificationClicked--content:" + content );
    }

    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
        Logger.d("push", "onNotificationArrived--" + mzPushMessage.toString() );
    }

    // 返回注册状态，成功获取id。
    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        String pushSDKId = registerStatus.getPushId();
        // The same id goes to the backend first and to checkPush second, so the server learns the
        // token even if the status check turns push back on later.
        MemoirApiClient.getInstance().updatePushToken(pushSDKId);
        // These app id and key strings are also passed to switchPush in onPushStatus, and the two
        // calls must use the same pair.
        PushManager.checkPush(context, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY", pushSDKId);
        Logger.d("push", "onRegisterStatus--" + registerStatus.toString() );
    }

    // 取消注册状态返回
    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        Logger.d("push", "onUnRegisterStatus--" + unRegisterStatus.toString() );
    }

    // 检查通知栏和透传状态返回
    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        Logger.d("push", "onPushStatus--" + pushSwitchStatus.toString() );
        // Only the notification-message switch is checked here; the other switch state in this
        // status is logged but never acted on.
        if (!pushSwitchStatus.isSwitchNotificationMessage()) {
            // 通知栏推送关闭需要重新开启push
            PushManager.switchPush(context,
                    "YOUR_MEIZU_APP_ID",
                    "YOUR_MEIZU_APP_KEY",
                    PushManager.getPushId(context),
                    0,
                    true);
        }
    }

    // 检查tags返回
    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        Logger.d("push", "onSubTagsStatus--" + subTagsStatus.toString() );
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        Logger.d("push", "onSubAliasStatus--" + subAliasStatus.toString() );
    }
}
