/*
 * Decides what to do with a downloaded APK. If the archive's package name matches this app, it
 * offers the install through the notification and opens the system installer. Otherwise it renames
 * the file, names the foreign package in a failure notice whose click restarts the download, and
 * shows UpdateManager's redownload hint. It vibrates for one second either way and reuses the
 * owner UpdateCallback's builder, notification manager and update URL and version.
 */
package app.sync;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.content.FileProvider;

import app.common.UpdateManager;
import app.common.Logger;
import app.common.StringUtils;

import com.obvetro.memoir.R;
import com.obvetro.memoir.service.BaseService;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;

import app.notification.NotificationBuilder;

public final class InstallTask implements Runnable {
    public final UpdateCallback owner;
    public final String apkPath;

    public InstallTask(UpdateCallback owner, String apkPath) {
        this.owner = owner;
        this.apkPath = apkPath;
    }

    @Override
    public void run() {
        // Stays false unless the archive parses and its package name equals ours; an unreadable
        // archive, a missing ApplicationInfo or a foreign package all take the rejection branch,
        // where name and packageName may still be empty.
        boolean isLegal = false;
        String name = "";
        String packageName = "";
        PackageInfo info = owner.service.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            if (appInfo != null) {
                packageName = appInfo.packageName;
                if (TextUtils.isEmpty(packageName) || !packageName.equals(owner.service.getPackageName())) {
                    // Load the foreign archive's resources to read its app label
                    try {
                        Class<?> assetManagerClass = Class.forName(AssetManager.class.getName());
                        // A new AssetManager gets the archive added through the non-public
                        // addAssetPath, reached by reflection; the Resources built on it borrow
                        // this service's display metrics and configuration so the label id
                        // resolves against the current configuration.
                        Object assetManager = assetManagerClass.newInstance();
                        Method addAssetPathMethod = assetManagerClass.getDeclaredMethod("addAssetPath", new Class[]{String.class});
                        addAssetPathMethod.invoke(assetManager, new Object[]{apkPath});

                        Resources currentRes = owner.service.getResources();
                        Constructor<Resources> constructor = Resources.class.getConstructor(new Class[]{
                                AssetManager.class, DisplayMetrics.class, Configuration.class
                        });
                        Resources res = constructor.newInstance(assetManager, currentRes.getDisplayMetrics(), currentRes.getConfiguration());
                        Logger.debug("update", "res:" + res + ",appInfo.labelRes:" + appInfo.labelRes);
                        // Any failure here, such as a missing method, a label id of 0 or a label
                        // that is not a String, is caught and logged, leaving name empty so the
                        // notice falls back to packageName.
                        name = (String) res.getText(appInfo.labelRes);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error("update", "", e);
                    }
                } else {
                    isLegal = true;
                }
                Logger.debug("update", "name:" + name + ",packageName:" + packageName);
            }
        }
        Vibrator v = (Vibrator) owner.service.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(1000);

        // Apps targeting API 31 or above must give a PendingIntent a mutability flag or its
        // creation fails; the reject branch builds the same value again as extFlags.
        int flags =0;
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            flags =flags| PendingIntent.FLAG_IMMUTABLE;
        }
        if (isLegal) {
            Intent localIntent = new Intent();
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // NEW_TASK is required because startActivity below is called on a service, not an
            // activity.
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                localIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String authority = owner.service.getPackageName() + ".fileProvider";
                uri = androidx.core.content.FileProvider.getUriForFile(owner.service, authority, new File(apkPath));
            } else {
                uri = Uri.fromFile(new File(apkPath));
            }
            localIntent.setDataAndType(uri, "application/vnd.android.package-archive");
            PendingIntent clickIntent = PendingIntent.getActivity(owner.service, 0, localIntent, flags);
            String failString = owner.service.getString(R.string.baseservice_update_clickhint);
            owner.builder.notification.tickerText = NotificationBuilder.limitCharSequenceLength(failString);
            owner.builder.contentText = NotificationBuilder.limitCharSequenceLength(failString);
            owner.builder.contentIntent = clickIntent;
            owner.notificationManager.notify(65536, owner.builder.build());
            // The notification keeps the same install intent, so tapping it later opens the
            // installer again.
            owner.service.startActivity(localIntent);

            // Same lock ProgressUpdateTask holds while walking UpdateManager.instances; each popup
            // is initialized and then dismissed now that the download has ended.
            synchronized (StringUtils.UPDATE_ACTION) {
                if (UpdateManager.instances != null) {
                    for (int i = 0; i < UpdateManager.instances.size(); i++) {
                        UpdateManager target = (UpdateManager) UpdateManager.instances.get(i);
                        target.initPopup();
                        target.popupWindow.dismiss();
                    }
                }
            }
        } else {
            File oldFile = new File(apkPath);
            // Renames the rejected archive within its folder; the boolean result of renameTo is
            // ignored, so the steps below run either way.
            oldFile.renameTo(new File(oldFile.getParent(), app.ui.misc.StringUtils.appendAndBuild(new StringBuilder(), ".apk")));
            Intent intent = new Intent(owner.service, BaseService.class);
            ArrayList<Integer> loadTypeList = new ArrayList<Integer>();
            loadTypeList.add(5);
            intent.putExtra("loadType", loadTypeList);
            intent.putExtra("updateUrl", owner.updateUrl);
            intent.putExtra("updateVersion", owner.updateVersion);
            int extFlags = 0;
            if (android.os.Build.VERSION.SDK_INT >= 31) {
                extFlags =extFlags| PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent failIntent = PendingIntent.getService(owner.service, 0, intent, extFlags);

            String failString = owner.service.getString(R.string.baseservice_update_fail);
            owner.builder.notification.tickerText = NotificationBuilder.limitCharSequenceLength(failString);
            owner.builder.contentTitle = NotificationBuilder.limitCharSequenceLength(failString);
            // Shows the foreign app's label when it was read, otherwise its package name, which is
            // empty if the archive did not parse.
            failString = owner.service.getString(R.string.baseservice_update_kidnapped_title, TextUtils.isEmpty(name) ? packageName : name);
            owner.builder.contentText = NotificationBuilder.limitCharSequenceLength(failString);
            owner.builder.contentIntent = failIntent;
            owner.notificationManager.notify(65536, owner.builder.build());

            failString = owner.service.getString(R.string.update_update_kidnapped, TextUtils.isEmpty(name) ? packageName : name);
            UpdateManager.showRedownloadHint(failString, owner.updateUrl, owner.updateVersion);
        }
    }
}
