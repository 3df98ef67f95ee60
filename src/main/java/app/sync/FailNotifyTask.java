/*
 * Turns the shared update notification into a failure notice whose click asks BaseService to start
 * the download again, then has UpdateManager show its redownload hint. UpdateCallback.onSuccess
 * creates it and runs or posts it on the main thread. It reads the service, builder, manager and
 * update URL and version from that owner.
 */
package app.sync;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import app.common.UpdateManager;

import com.obvetro.memoir.R;
import com.obvetro.memoir.service.BaseService;

import java.util.ArrayList;

import app.notification.NotificationBuilder;

public final class FailNotifyTask implements Runnable {
    public final UpdateCallback owner;
    /**
     * Holds the error argument of UpdateCallback.onSuccess; it fills the formatted content text
     * and is also the hint text handed to UpdateManager.
     */
    public final String version;

    public FailNotifyTask(UpdateCallback owner, String version) {
        this.owner = owner;
        this.version = version;
    }

    @Override
    public void run() {
        Intent intent = new Intent(owner.service, BaseService.class);
        ArrayList<Integer> loadTypeList = new ArrayList<Integer>();
        loadTypeList.add(5);
        intent.putExtra("loadType", loadTypeList);
        intent.putExtra("updateUrl", owner.updateUrl);
        intent.putExtra("updateVersion", owner.updateVersion);

        int flags =0;
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            flags=flags| PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent failIntent = PendingIntent.getService(owner.service, 0, intent, flags);

        String failString = owner.service.getString(R.string.baseservice_update_fail);
        owner.builder.notification.tickerText = NotificationBuilder.limitCharSequenceLength(failString);
        owner.builder.contentTitle = NotificationBuilder.limitCharSequenceLength(failString);
        failString = owner.service.getString(R.string.baseservice_update_fail_other, version);
        owner.builder.contentText = NotificationBuilder.limitCharSequenceLength(failString);
        owner.builder.contentIntent = failIntent;
        Notification failNotification = owner.builder.build();
        // Every update task posts under id 65536, so this replaces the progress notice rather than
        // adding another; progress values left in the shared builder are not cleared.
        owner.notificationManager.notify(65536, failNotification);
        UpdateManager.showRedownloadHint(version, owner.updateUrl, owner.updateVersion);
    }
}
