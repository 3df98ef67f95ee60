/*
 * Does the slow invite work for an InviteActivity and hands each result back through the
 * activity's handler, with the mode choosing the job. Mode 0 fetches invite records. Every other
 * mode builds a QR share image from the activity's invite URL, looks up the download link in the
 * system parameters and posts a ShareImageTask, passing 0 for mode 1 and 1 for the rest. Failures
 * on the share path are posted as an InviteErrorRunnable carrying the same flag, while
 * record-fetch failures are only logged.
 */
package app.ui.misc;

import android.graphics.Bitmap;
import android.text.TextUtils;

import app.common.Logger;
import app.common.MemoirApiClient;

import com.obvetro.memoir.ui.InviteActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 拉取数据
 */
public final class InviteLoader implements Runnable {

    /**
     * mode
     */
    public final int mode;
    /**
     * 上下文
     */
    public final InviteActivity activity;

    /**
     * 构造函数
     *
     * @param activity 上下文
     * @param mode     模式
     */
    public InviteLoader(InviteActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // 默认下载地址
        String defaultUrl = "https://downloads.example/app.apk";
        InviteActivity activity = this.activity;
        switch (this.mode) {
            case 0: {
                // 邀请记录拉取
                try {
                    // If this fails, nothing is posted, so the activity gets no record list from
                    // this run.
                    ArrayList list = MemoirApiClient.getInstance().getInviteRecords();
                    activity.handler.post(new androidx.appcompat.app.n0_2(activity, 10, list));
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("error", "Failed to load invite records", e);
                }
                break;
            }
            case 1: {
                try {
                    // The invite code is created once and stored on the activity, so later share
                    // runs reuse the same URL instead of requesting a new one.
                    if (TextUtils.isEmpty(activity.InviteUrl)) {
                        activity.InviteUrl = MemoirApiClient.getInstance().createInviteCode();
                    }
                    Bitmap bitmap = activity.createShareImage(activity.createQrBitmap(activity.InviteUrl));
                    ArrayList list = new ArrayList<>();
                    HashMap map = MemoirApiClient.getInstance().getSysParams(list, false);
                    String url = map.containsKey("ADR_INVITE_URL") ? (String) map.get("ADR_INVITE_URL") : defaultUrl;
                    // The last argument is 0 here and 1 in the default branch; that flag is the
                    // only difference between the two share paths.
                    activity.handler.post(new ShareImageTask(activity, bitmap, url, 0));
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.handler.post(new InviteErrorRunnable(activity, e, 0));
                }
                break;
            }
            default: {
                try {
                    if (TextUtils.isEmpty(activity.InviteUrl)) {
                        activity.InviteUrl = MemoirApiClient.getInstance().createInviteCode();
                    }
                    Bitmap bitmap = activity.createShareImage(activity.createQrBitmap(activity.InviteUrl));
                    ArrayList list = new ArrayList<>();
                    HashMap map = MemoirApiClient.getInstance().getSysParams(list, false);
                    String url = map.containsKey("ADR_INVITE_URL") ? (String) map.get("ADR_INVITE_URL") : defaultUrl;
                    activity.handler.post(new ShareImageTask(activity, bitmap, url, 1));
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.handler.post(new InviteErrorRunnable(activity, e, 1));
                }
                break;
            }
        }
    }
}
