/*
 * Routes download events to the notification tasks, which all share this object's service,
 * builder, manager and update URL and version: onSuccess leads to FailNotifyTask, onFailure to
 * InstallTask and onProgress to ProgressUpdateTask, while onStart does nothing.
 */
package app.sync;

import android.app.NotificationManager;
import android.os.Handler;
import android.os.Looper;

import app.common.DownloadCallback;

import com.obvetro.memoir.service.BaseService;

import app.notification.NotificationBuilder;

public class UpdateCallback implements DownloadCallback {
    public final BaseService service;
    public final NotificationBuilder builder;
    public final NotificationManager notificationManager;
    public final String updateUrl;
    public final String updateVersion;

    public UpdateCallback(BaseService service, NotificationBuilder builder, NotificationManager notificationManager, String updateUrl, String updateVersion) {
        this.service = service;
        this.builder = builder;
        this.notificationManager = notificationManager;
        this.updateUrl = updateUrl;
        this.updateVersion = updateVersion;
    }

    @Override
    public void onStart() {

    }

    // Each callback runs its task on the main thread. As everywhere in DownloadCallback, onSuccess
    // carries the error text of a failed download and onFailure the saved file's path.
    @Override
    public void onSuccess(String error, String detail) {
        Runnable task = new FailNotifyTask(this, error);
        // Looper.myLooper() is null on a thread without a looper, which also differs from the main
        // looper and leads to posting.
        Looper looper = Looper.myLooper();
        // On the main thread the task runs at once, before the callback returns; from any other
        // thread it is queued and runs later.
        if (looper == Looper.getMainLooper()) {
            task.run();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            try {
                // Exceptions from post are swallowed and its false return, given when the main
                // looper is quitting, is ignored, so the task is then dropped without notice.
                handler.post(task);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onFailure(String apkPath, String resName) {
        // The first argument is used as the archive path; resName is not used.
        Runnable task = new InstallTask(this, apkPath);
        Looper looper = Looper.myLooper();
        if (looper == Looper.getMainLooper()) {
            task.run();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            try {
                handler.post(task);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onProgress(long downloaded, long total) {
        Runnable task = new ProgressUpdateTask(this, downloaded, total);
        Looper looper = Looper.myLooper();
        if (looper == Looper.getMainLooper()) {
            task.run();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            try {
                handler.post(task);
            } catch (Exception e) {
            }
        }
    }
}
