/*
 * Static helpers that wrap Android calls differing by API level: media permissions, drawables and
 * receiver registration. It also offers clipboard, broadcast and activity-state helpers. Most use
 * App.instance rather than a caller-supplied context.
 */
package app.common;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import app.ui.misc.CompatReceiverRegistrar;

import com.obvetro.memoir.ui.App;

public abstract class SystemUtils {
	/**
	 * On API 33 and above, both the read and the write external-storage permission map to
	 * READ_MEDIA_VIDEO when video is true, else READ_MEDIA_IMAGES. Other permissions, and any
	 * permission on older releases, are returned unchanged.
	 */
	public static String mapStoragePermission(String perm, boolean video) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (perm.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
				perm = video ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_MEDIA_IMAGES;
			} else if (perm.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				perm = video ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_MEDIA_IMAGES;
			}
		}
		return perm;
	}

	public static void copyToClipboard(Context context, String value) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip is stored as plain text under the label "msg".
		cm.setPrimaryClip(ClipData.newPlainText("msg", value));
	}

	public static Drawable getDrawableCompat(int id) {
		Context context = App.instance;
		Drawable drawable = null;
		try {
			// API 22 and later use Context.getDrawable; API 21 and below use
			// Resources.getDrawable. Any exception yields null.
			if (Build.VERSION.SDK_INT > 21) {
				drawable = context.getDrawable(id);
			} else {
				drawable = context.getResources().getDrawable(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drawable;
	}

	public static boolean isActivityDestroyed(Activity activity) {
		// A null or finishing activity is treated as destroyed, so callers can skip UI work for
		// it.
		if (activity == null) {
			return true;
		}
		if (activity.isFinishing()) {
			return true;
		}
		return activity.isDestroyed();
	}

	/**
	 * API 26 and above go through CompatReceiverRegistrar; older releases register directly. Both
	 * use the application context, so registration is not tied to any activity.
	 */
	public static void registerReceiverCompat(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CompatReceiverRegistrar.registerReceiverCompat(App.instance.getApplicationContext(), receiver, filter);
		} else {
			App.instance.getApplicationContext().registerReceiver(receiver, filter);
		}
	}

	public static void removeLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
		view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
	}

	public static void sendAppBroadcast(Intent intent) {
		// Setting the package limits delivery to receivers inside this app.
		intent.setPackage(App.instance.getPackageName());
		App.instance.sendBroadcast(intent);
	}
}
