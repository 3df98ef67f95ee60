/*
 * Lazily fetches the NotificationManager and makes sure the "update" channel exists. It then
 * returns a NotificationBuilder tied to the application context.
 */
package app.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.obvetro.memoir.ui.App;

import app.notification.NotificationBuilder;

public abstract class NotificationHelper {
	public static NotificationManager manager;

	public static NotificationBuilder buildUpdateNotification() {
		Context context = App.instance;
		// The manager is cached in a static field after the first call.
		if (manager == null) {
			manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// Channels exist only on API 26 and above. Creating a channel whose id already exists does
		// not add a second one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("update", "消息推送", NotificationManager.IMPORTANCE_DEFAULT);
			manager.createNotificationChannel(channel);
		}
		return new NotificationBuilder(context);
	}
}
