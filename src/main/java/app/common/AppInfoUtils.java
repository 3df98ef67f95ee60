/*
 * Static helpers that read package details for the running app through App.instance's
 * PackageManager. Each returns a fallback instead of throwing when the package lookup fails.
 */
package app.common;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.obvetro.memoir.ui.App;
import com.obvetro.memoir.ui.BaseActivity;

public abstract class AppInfoUtils {
	/**
	 * True while BaseActivity.activityCount is above zero, so the answer depends on that counter
	 * being kept up to date.
	 */
	public static boolean isAppInForeground() {
		return BaseActivity.activityCount > 0;
	}

	public static String getInstallChannel() {
		String channel = "";
		try {
			// The manifest lookup runs while holding the shared SyncLocks.PKGMNG_ACTION lock.
			synchronized (SyncLocks.PKGMNG_ACTION) {
				ApplicationInfo app123 = App.instance.getPackageManager().getApplicationInfo(App.instance.getPackageName(), PackageManager.GET_META_DATA);
				channel = app123.metaData.getString("InstallChannel");
				// Bundle.getString gives null when the meta-data value is not a String, such as a
				// numeric value. The fallback then reads it as an int. If the key is absent,
				// getInt returns 0, so the result is "0" rather than "".
				if (channel == null) {
					channel = String.valueOf(app123.metaData.getInt("InstallChannel"));
				}
			}
			if (TextUtils.isEmpty(channel)) {
				channel = "";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channel;
	}

	/**
	 * Returns 0 if the package cannot be found.
	 */
	public static int getVersionCode() {
		PackageManager packageManager = App.instance.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(App.instance.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns null if the package cannot be found.
	 */
	public static String getVersionName() {
		String versionName = null;
		PackageManager packageManager = App.instance.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(App.instance.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
