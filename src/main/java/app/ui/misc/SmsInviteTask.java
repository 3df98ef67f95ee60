/*
 * Sends an SMS invitation in two passes of the same Runnable. A task built with mode 0 makes sure
 * the activity holds an invite code, registers the invite for the number in text, reads the
 * download link from the system parameters, and then posts a mode 1 copy carrying that link
 * through activity.handler. The mode 1 pass releases the share helper, starts InviteLoader on its
 * own thread and opens the SMS app with the filled-in message. activity.InviteUrl is the state
 * both passes share: mode 0 may write it and mode 1 reads it into the message.
 */
package app.ui.misc;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.common.MemoirApiClient;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.InviteActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 使用系统短信应用发送邀请
 */
public final class SmsInviteTask implements Runnable {
    /**
     * Mode 0 makes the API calls and then posts mode 1 through activity.handler. Any exception
     * posts an InviteErrorRunnable instead.
     */
    public final int mode;
    public final InviteActivity activity;
    public final String text;
    /**
     * Only the mode 0 pass sets this, on the copy it posts, so the other branch relies on having
     * been posted from there.
     */
    private String url;
    public SmsInviteTask(InviteActivity activity, String text, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                try {
                    // An invite code is only requested when none is stored on the activity yet.
                    if (TextUtils.isEmpty(activity.InviteUrl)) {
                        MemoirApiClient client = MemoirApiClient.getInstance();
                        activity.InviteUrl = client.createInviteCode();
                    }

                    MemoirApiClient client = MemoirApiClient.getInstance();
                    client.createInvite(this.text);

                    ArrayList keys = new ArrayList();
                    HashMap sysParams = client.getSysParams(keys, false);
                    // Uses the ADR_INVITE_URL system parameter when present, otherwise a built-in
                    // download URL.
                    String url = sysParams.containsKey("ADR_INVITE_URL") ?
                            (String) sysParams.get("ADR_INVITE_URL") :
                            "https://files.example/apk/app.apk";

                    // The result goes back as a fresh mode 1 task; url is set before the post, so
                    // it is in place when that task runs.
                    SmsInviteTask uiTask = new SmsInviteTask(activity, text, 1);
                    uiTask.url = url;
                    activity.handler.post(uiTask);
                } catch (Exception e) {
                    e.printStackTrace();
                    InviteErrorRunnable errorTask = new InviteErrorRunnable(activity, e, 2);
                    activity.handler.post(errorTask);
                }
                break;
            default:
                activity.releaseShareHelper();
                Runnable task = new InviteLoader(activity, 0);
                new Thread(task).start();
                // url and activity.InviteUrl fill the resource's format arguments in that order.
                String content = this.activity.getString(R.string.invite_phone_invite, this.url, this.activity.InviteUrl);
                // text is used as the recipient. The smsto: URI targets it, and sms_body fills in
                // the message.
                Uri smsUri = Uri.parse("smsto:" + this.text);
                Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
                intent.putExtra("sms_body", content);
                this.activity.startActivity(intent);
        }
    }
}
