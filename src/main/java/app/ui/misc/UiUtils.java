/*
 * A second entry point to the app's UI helpers: members are one-line forwards, and the work and
 * its rules live in ViewUtils. Only hideSoftKeyboard and createGradientDrawable do work of their
 * own. Overloads that take an int dp cast it to float before forwarding, so they pick ViewUtils'
 * float versions and round the same way. Several names share one target, so changing a ViewUtils
 * method changes every name here that forwards to it.
 */
package app.ui.misc;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.File;

/**
 * The second set of UI helpers (dialogs, bitmap loader, shadows). Each member hands on to the
 * matching ViewUtils implementation.
 */
public final class UiUtils {

    private UiUtils() {
    }

    // ---------------------------------------------------------------- 尺寸

    public static int dp(int dp) {
        // The cast makes the float overload run: at density 3, 5 dp gives 15.5 truncated to 15 px.
        return ViewUtils.dpToPx((float) dp);
    }

    public static int dp(float dp) {
        return ViewUtils.dpToPx(dp);
    }

    public static int dpToPx(int dp) {
        return ViewUtils.dpToPx((float) dp);
    }

    public static int dpToPx(float dp) {
        return ViewUtils.dpToPx(dp);
    }

    public static int dpToPx(Context context, float dp) {
        return ViewUtils.dpToPx(context, dp);
    }

    public static int dpToPx(Context context, int dp) {
        // ViewUtils has only a float form that takes a Context, so the int widens and the density
        // of this context is used rather than the app's.
        return ViewUtils.dpToPx(context, dp);
    }

    public static int dpToPxContext(Context context, float dp) {
        return ViewUtils.dpToPx(context, dp);
    }

    public static float spToPx(float size) {
        return ViewUtils.spToPx(size);
    }

    public static int getScreenWidth() {
        return ViewUtils.getScreenWidth();
    }

    public static int getScreenHeight() {
        return ViewUtils.getScreenHeight();
    }

    public static int getStatusBarHeight(Activity activity) {
        return ViewUtils.getStatusBarHeight(activity);
    }

    // ---------------------------------------------------------------- 文字

    public static void applyFontScale(TextView textView, float size) {
        // size is in millimetres and is multiplied by the font size the user picked before it is
        // set.
        ViewUtils.setScaledTextSize(textView, size);
    }

    public static void setTextSizeRatio(TextView textView, float size) {
        ViewUtils.setScaledTextSize(textView, size);
    }

    public static void setTextSizeScale(TextView textView, float size) {
        ViewUtils.setScaledTextSize(textView, size);
    }

    public static void scaleTextSize(TextView textView, float size) {
        ViewUtils.setScaledTextSize(textView, size);
    }

    /** Hides the soft keyboard of the activity behind the context. */
    public static void hideSoftKeyboard(Context context) {
        Context c = context;
        // Unwraps wrapper contexts, such as a themed wrapper, until an Activity is found; an
        // application context ends the loop without one and the method does nothing.
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (!(c instanceof Activity)) {
            return;
        }
        View focus = ((Activity) c).getCurrentFocus();
        if (focus == null) {
            // With no focused view the decor view's token is used; it belongs to the same window,
            // so the keyboard can still be hidden.
            focus = ((Activity) c).getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    // ---------------------------------------------------------------- 背景

    public static ColorStateList createStateColorList(int normalColor, int stateColor, int state) {
        return ViewUtils.createColorStateList(normalColor, stateColor, state);
    }

    public static ColorStateList createTextColorStateList(int normalColor, int stateColor, int state) {
        return ViewUtils.createColorStateList(normalColor, stateColor, state);
    }

    public static GradientDrawable createSolidDrawable(int color) {
        // null radii leave the corners square, so the shape is just a fill of the colour.
        return ViewUtils.createRoundedRect(color, null);
    }

    public static GradientDrawable createCircleBackground(int color) {
        // An oval that fills the view's bounds, so it is round only on a square view.
        return ViewUtils.circle(color);
    }

    public static GradientDrawable createCornerDrawable(int color, float[] radii) {
        return ViewUtils.createRoundedRect(color, radii);
    }

    public static GradientDrawable createRoundedDrawable(int color, float[] radii) {
        return ViewUtils.createRoundedRect(color, radii);
    }

    public static GradientDrawable createRoundRectDrawable(int color, float[] radii) {
        return ViewUtils.createRoundedRect(color, radii);
    }

    public static GradientDrawable createRoundRectDrawable(float radius, int color) {
        return ViewUtils.roundRect(radius, color);
    }

    public static GradientDrawable createRoundRect(float radius, int color) {
        return ViewUtils.roundRect(radius, color);
    }

    public static GradientDrawable createRoundRectBackground(float radius, int color) {
        return ViewUtils.roundRect(radius, color);
    }

    /** Linear gradient through the colours, in the given direction, with rounded corners. */
    public static GradientDrawable createGradientDrawable(int[] colors, float[] radii, GradientDrawable.Orientation orientation) {
        // The colours are spread evenly along orientation, e.g. TOP_BOTTOM runs from colors[0] at
        // the top to the last colour at the bottom; corners follow the same rule as
        // ViewUtils.setCorners.
        GradientDrawable drawable = new GradientDrawable(orientation, colors);
        ViewUtils.setCorners(drawable, radii);
        return drawable;
    }

    public static GradientDrawable createStrokeBackground(int fillColor, int strokeColor, int strokeWidth, float[] radii) {
        return ViewUtils.createBorderDrawable(fillColor, strokeColor, strokeWidth, radii);
    }

    public static GradientDrawable createStrokedRoundDrawable(int fillColor, int strokeColor, int strokeWidth, float[] radii) {
        return ViewUtils.createBorderDrawable(fillColor, strokeColor, strokeWidth, radii);
    }

    public static StateListDrawable createPressedBackground(int normalColor, int pressedColor, float[] radii) {
        // Unlike ViewUtils.createPressedBackground, this one is rounded and always keyed to the
        // pressed state.
        return ViewUtils.createStateDrawable(normalColor, pressedColor, radii);
    }

    public static GradientDrawable createRoundedBackground(float radius, int color) {
        return ViewUtils.roundRect(radius, color);
    }

    public static StateListDrawable createRoundedBackground(int normalColor, int pressedColor, float[] radii) {
        return ViewUtils.createStateDrawable(normalColor, pressedColor, radii);
    }

    public static StateListDrawable createStrokeRoundRect(int normalColor, int pressedColor, float[] radii) {
        return ViewUtils.createStateDrawable(normalColor, pressedColor, radii);
    }

    public static StateListDrawable createStateDrawable(int normalColor, int pressedColor, float[] radii) {
        return ViewUtils.createStateDrawable(normalColor, pressedColor, radii);
    }

    public static StateListDrawable createIconStateDrawable(int normalColor, int stateColor, int normalRes, int stateRes, int state) {
        // Both icons are tinted copies; the normalRes icon shows whenever state is off.
        return ViewUtils.createStateDrawable(normalColor, stateColor, normalRes, stateRes, state);
    }

    // ---------------------------------------------------------------- 位图与文件

    public static Bitmap loadBitmap(int resId) {
        return ViewUtils.loadBitmap(resId);
    }

    public static Bitmap loadBitmap(int resId, int color) {
        return ViewUtils.loadBitmap(resId, color);
    }

    public static Bitmap decodeBitmap(String path) {
        return ViewUtils.decodeBitmap(path);
    }

    public static Bitmap decodeScaledBitmap(String path, int width) {
        // Scales to exactly width pixels, keeping the aspect ratio; a width of 0 or less decodes
        // the file at full size.
        return ViewUtils.loadBitmapScaled(path, width);
    }

    public static int readRotation(String path) {
        // Gives 0, 90, 180 or 270, the angle to hand to rotateBitmap so the picture stands as it
        // was taken.
        return ViewUtils.getExifRotation(path);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        return ViewUtils.rotateBitmap(bitmap, degrees);
    }

    public static boolean saveBitmap(Bitmap.CompressFormat format, int quality, Bitmap bitmap, String path) {
        // Creates missing parent folders; false when the bitmap or path is missing or writing
        // fails.
        return ViewUtils.saveBitmap(format, quality, bitmap, path);
    }

    public static long parseDuration(String path) {
        // Milliseconds, or 0 when the file can't be read.
        return ViewUtils.getMediaDuration(path);
    }

    public static File getCacheDir(String name) {
        // Both names give the same folder, created when missing: the app's external storage, or
        // internal storage when that is unavailable.
        return ViewUtils.getExternalFilesSubDir(name);
    }

    public static File getStorageDir(String name) {
        return ViewUtils.getExternalFilesSubDir(name);
    }

    public static String hashKey(String key) {
        // Both names give the MD5 of the text as 32 lowercase hex characters when MD5 is
        // available.
        return ViewUtils.md5(key);
    }

    public static String toFileName(String url) {
        return ViewUtils.md5(url);
    }

    // ---------------------------------------------------------------- 事件

    public static void logEvent(int id, String label) {
        // Event 35 also records a page visit under label; other ids are only logged.
        ViewUtils.logEvent(id, label);
    }

    public static void reportFunctionUsage(int id, String label) {
        ViewUtils.logEvent(id, label);
    }
}
