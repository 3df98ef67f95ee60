/*
 * Static one-line wrappers that forward to Android and java.nio calls, passing their arguments
 * straight through with no checks of their own.
 */
package app.ui.misc;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public abstract class CompatReceiverRegistrar {
    public static Cursor queryContent(ContentResolver resolver, Uri uri, String[] projection, Bundle queryArgs){
        return resolver.query(uri, projection, queryArgs, null);
    }

    /**
     * Joins the elements onto an empty first part, so "a" and "b" give the relative path a/b, and
     * an empty array gives an empty path.
     */
    public static Path toPath(String[] more){
        return Paths.get("", more);
    }

    /**
     * Starts a foreground service, not an activity, using the activity as the context.
     */
    public static void startForegroundActivity(Activity activity, Intent intent) {
        activity.startForegroundService(intent);
    }

    /**
     * RECEIVER_NOT_EXPORTED stops broadcasts from other apps from reaching the receiver.
     */
    public static void registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    public static void setColorMode(Configuration configuration, int hdrMaskColor) {
        configuration.colorMode = hdrMaskColor;
    }

    /**
     * Unless REPLACE_EXISTING is among the options, Files.copy fails when destFile already exists.
     */
    public static void copyFile(Path srcFile, Path destFile, CopyOption[] copyOptions) throws IOException {
        Files.copy(srcFile, destFile, copyOptions);
    }
}
