/*
 * Static forwarders: each method passes its arguments unchanged to the matching ViewUtils method
 * and returns the result, adding no checks of its own.
 */
package app.ui.misc;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Folder, bitmap and event helpers of the editor screens; each hands on to ViewUtils. (The
 * permission and launch helpers are app.common.AppUtils.)
 */
public final class AppUtils {

    /**
     * Private, so the class is never instantiated; it holds only static methods.
     */
    private AppUtils() {
    }

    /**
     * The name is used as given for the subfolder; whether the folder is created is up to
     * ViewUtils.
     */
    public static File getDir(String name) {
        return ViewUtils.getExternalFilesSubDir(name);
    }

    /** The picture scaled to the given width. */
    public static Bitmap decodeBitmap(String path, int width) {
        return ViewUtils.loadBitmapScaled(path, width);
    }

    public static int getScreenWidth() {
        return ViewUtils.getScreenWidth();
    }

    public static int dp2px(float dp) {
        return ViewUtils.dpToPx(dp);
    }

    public static String md5(String text) {
        return ViewUtils.md5(text);
    }

    public static void trackEvent(int id, String label) {
        ViewUtils.logEvent(id, label);
    }
}
