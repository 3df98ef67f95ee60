/*
 * Background service that runs work chosen by the integer codes in the "loadType" list extra of
 * each start intent. Codes 4 and 3 queue UpdateCheckThread jobs on a single-thread executor. Code
 * 5 posts a download notification and starts an APK download, which reports through
 * UpdateCallback. Code 6 posts a message to the handler. The executor and handler are built in
 * onCreate, which the platform runs before any onStartCommand, and onDestroy clears the handler's
 * pending messages. Each ACTION_ constant is the class name plus a suffix, which keeps the action
 * strings unique.
 */
package com.obvetro.memoir.service;

import app.ui.misc.ViewUtils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.appcompat.app.f_2;

import app.common.AppInfoUtils;
import app.common.DownloadManager;
import app.common.Logger;
import app.common.NotificationHelper;

import com.obvetro.memoir.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.notification.NotificationBuilder;

import app.sync.UpdateCallback;
import app.sync.UpdateCheckThread;

public class BaseService extends Service {
    public static final String ACTION_CHECK_UPDATE_FAIL;
    public static final String ACTION_NEED_UPDATE = BaseService.class.getName().concat(".ACTION_NEED_UPDATE");
    public static final String ACTION_NONEED_UPDATE;
    /**
     * A single thread, so queued update checks run one after another, in the order they were
     * submitted, off the main thread.
     */
    public ExecutorService executor;
    public f_2 handler;

    static {
        ACTION_NONEED_UPDATE = BaseService.class.getName().concat(".ACTION_NONEED_UPDATE");
        ACTION_CHECK_UPDATE_FAIL = BaseService.class.getName().concat(".ACTION_CHECK_UPDATE_FAIL");
    }

    /**
     * Binding is not supported, so callers can only start this service.
     */
    public final IBinder onBind(Intent intent) {
        return null;
    }

    public final int onStartCommand(Intent intent, int i, int i2) {
        // On API 26 and above, while the app is not in the foreground, the service enters the
        // foreground with id 2 and the update notification. A failure here is only printed, so the
        // loadType handling below still runs.
        try {
            boolean isForeground = AppInfoUtils.isAppInForeground();
            if (Build.VERSION.SDK_INT >= 26 && !isForeground) {
                startForeground(2, NotificationHelper.buildUpdateNotification().build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (intent != null) {
            ArrayList<Integer> integerArrayListExtra = intent.getIntegerArrayListExtra("loadType");
            if (integerArrayListExtra != null) {
                // Several codes may arrive in one intent. They are checked in the order 4, 3, 5,
                // 6, so a type 4 check is queued ahead of a type 3 check.
                if (integerArrayListExtra.contains(Integer.valueOf(4))) {
                    this.executor.execute(new UpdateCheckThread(4));
                }
                if (integerArrayListExtra.contains(Integer.valueOf(3))) {
                    this.executor.execute(new UpdateCheckThread(3));
                }
                // Type 5 downloads the new apk and shows a notification for it
                if (integerArrayListExtra.contains(Integer.valueOf(5))) {
                    String stringExtra = intent.getStringExtra("updateVersion");
                    String stringExtra2 = intent.getStringExtra("updateUrl");
                    // The version and the URL must both be non-empty. Otherwise no notification is
                    // posted and no download starts.
                    if (!(TextUtils.isEmpty(stringExtra) || TextUtils.isEmpty(stringExtra2))) {
                        String string = getString(R.string.app_name);
                        StringBuilder sb = new StringBuilder();
                        sb.append(string);
                        sb.append(stringExtra);
                        String sb2 = sb.toString();
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append(sb2);
                        sb3.append(".apk");
                        // The file name is the app name, then the version, then ".apk". With an
                        // app name "Demo" and version "2.1" this gives "Demo2.1.apk", placed in
                        // the "app" directory from ViewUtils.getAppDir.
                        String sb4 = sb3.toString();
                        File file = new File(ViewUtils.getAppDir("app"), sb4);
                        String absolutePath = file.getAbsolutePath();
                        NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
                        if (Build.VERSION.SDK_INT >= 26) {
                            // Creating a channel that already exists does nothing, so repeating
                            // this on every start is harmless.
                            notificationManager.createNotificationChannel(new NotificationChannel("update", "消息推送", 3));
                        }
                        final NotificationBuilder notificationBuilder = new NotificationBuilder(getApplicationContext());
                        notificationBuilder.notification.icon = R.mipmap.logo_notify;
                        String string2 = getString(R.string.baseservice_update_ticker);
                        notificationBuilder.notification.tickerText = NotificationBuilder.limitCharSequenceLength(string2);
                        notificationBuilder.contentTitle = NotificationBuilder.limitCharSequenceLength(getString(R.string.baseservice_update_title));
                        notificationBuilder.contentText = NotificationBuilder.limitCharSequenceLength(getString(R.string.baseservice_update_content));
                        notificationBuilder.priority = 0;
                        // Flag 16 is FLAG_AUTO_CANCEL, so the notification is dismissed when
                        // tapped.
                        notificationBuilder.notification.flags |= 16;
                        // The notification uses id 65536. The same builder and manager are handed
                        // to UpdateCallback together with the URL and version.
                        notificationManager.notify(65536, notificationBuilder.build());
                        DownloadManager.getInstance().download(stringExtra2, absolutePath,
                                new UpdateCallback(this, notificationBuilder, notificationManager, stringExtra2, stringExtra));
                    }
                }
                if (integerArrayListExtra.contains(Integer.valueOf(6))) {
                    Logger.d("debug", "开始上报用户属性");
                    // After logging, posts an empty message with what=1 to the handler.
                    this.handler.sendEmptyMessage(1);
                }
            }
        }
        // 2 is START_NOT_STICKY: if the process is killed, the system restarts the service only
        // when new start intents are pending.
        return 2;
    }

    public final void onCreate() {
        super.onCreate();
        this.executor = Executors.newSingleThreadExecutor();
        this.handler = new f_2(this, 0);
    }

    public final void onDestroy() {
        super.onDestroy();
        Handler handler2 = this.handler;
        if (handler2 != null) {
            // A null token removes every pending callback and message, so none is delivered after
            // destruction.
            handler2.removeCallbacksAndMessages(null);
        }
    }
}
