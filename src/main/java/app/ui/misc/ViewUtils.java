/*
 * Static helpers for the whole UI, all resting on App.instance for resources, display metrics and
 * files, so nothing here works before the application object is set. A few core methods do the
 * work (dpToPx, setScaledTextSize, createRoundedRect with setCorners, stateList,
 * getTintedDrawable, decodeSampledBitmap, readMedia, getExternalFilesSubDir, copy, md5, logEvent)
 * and the many other names are one-line forwards to them, so changing a core method changes every
 * alias. Sizes come from the app's display metrics unless a Context is passed. File and media
 * helpers log or swallow failures and give empty results rather than throwing.
 */
package app.ui.misc;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import app.common.Analytics;
import app.common.AppSettings;
import app.common.Logger;

import com.obvetro.memoir.ui.App;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app's static helpers for sizes, text scale, drawables, bitmaps, files, events and the status
 * bar. Several names do the same thing; each synonym hands on to one implementation.
 */
public final class ViewUtils {
    // 页面访问的事件号（BaseActivity/Fragment 的 onResume 都用 35）
    public static final int EVENT_PAGE = 35;

    private ViewUtils() {
    }

    // ---------------------------------------------------------------- 尺寸

    private static DisplayMetrics metrics() {
        // Uses the application's resources, so a per-activity configuration is not seen here; the
        // Context overloads read their own context instead.
        return App.instance.getResources().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds positive values to nearest: 10 dp at density 2.75
        // is 27.5 + 0.5 = 28 px. A negative value is truncated toward zero after the shift, so -1
        // dp at density 2 gives (int) -1.5 = -1.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int dpToPx(int dp) {
        return dpToPx((float) dp);
    }

    public static int dpToPx(Context context, float dp) {
        // Same rounding, but with the density of the given context, such as an activity.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }

    public static int dp(int dp) {
        return dpToPx((float) dp);
    }

    public static int dp(Context context, int dp) {
        // The int widens to the float overload that takes a Context.
        return dpToPx(context, dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp2px(int dp) {
        return dpToPx((float) dp);
    }

    public static int dpToPxInt(float dp) {
        return dpToPx(dp);
    }

    public static int dpToPxInt(int dp) {
        return dpToPx((float) dp);
    }

    /** Text size in pixels for a size given in millimetres, scaled by the app's font size. */
    public static float spToPx(float size) {
        // COMPLEX_UNIT_MM converts through the screen's xdpi: 3 mm at font size 1.2 is 3.6 mm, and
        // at xdpi 400 that is 3.6 × 400 / 25.4 ≈ 56.7 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, size * AppSettings.getInstance().getFontSize(), metrics());
    }

    public static float sp(float size) {
        return spToPx(size);
    }

    /** A width given in points, in pixels. */
    public static float measureScale(float points) {
        // A point is 1/72 inch: 12 pt at xdpi 288 is 12 × 288 / 72 = 48 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, points, metrics());
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int screenWidth() {
        return getScreenWidth();
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static float getScreenDiagonal() {
        float w = getScreenWidth();
        float h = getScreenHeight();
        // Pixel length of the screen's diagonal: 1080 × 1920 gives √(1166400 + 3686400) ≈ 2202.9.
        return (float) Math.sqrt(w * w + h * h);
    }

    public static boolean isHighDensity() {
        // Strictly above xhigh (320 dpi), so a 320 dpi screen gives false and a 480 dpi one true.
        return metrics().densityDpi > DisplayMetrics.DENSITY_XHIGH;
    }

    /** Whether the system font scale is larger than normal. */
    public static boolean isLargeFont() {
        return App.instance.getResources().getConfiguration().fontScale > 1.0f;
    }

    // ---------------------------------------------------------------- 文字大小

    /** Sets the text size in millimetres, scaled by the font size the user picked. */
    public static void setScaledTextSize(TextView textView, float size) {
        // The font size factor is read on each call, so a view set earlier keeps its old size
        // until it is set again: 4 mm at factor 1.5 becomes 6 mm.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_MM, size * AppSettings.getInstance().getFontSize());
    }

    public static void setTextSize(TextView textView, float size) {
        setScaledTextSize(textView, size);
    }

    public static void setTextSizeSp(TextView textView, float size) {
        setScaledTextSize(textView, size);
    }

    public static void setTextSizeScale(TextView textView, float size) {
        setScaledTextSize(textView, size);
    }

    public static void setTextSizeScaled(TextView textView, float size) {
        setScaledTextSize(textView, size);
    }

    public static void setTextScale(TextView textView, float size) {
        setScaledTextSize(textView, size);
    }

    public static void scaleTextSize(TextView textView, float size) {
        setScaledTextSize(textView, size);
    }

    public static void applyTextSize(TextView textView, float size) {
        setScaledTextSize(textView, size);
    }

    public static void applyTextScale(TextView textView, float size) {
        setScaledTextSize(textView, size);
    }

    public static void adjustTextView(TextView textView, float size) {
        setScaledTextSize(textView, size);
    }

    public static void setAdaptiveTextSize(TextView textView, float size) {
        setScaledTextSize(textView, size);
    }

    public static void styleTextView(TextView textView, float size) {
        setScaledTextSize(textView, size);
    }

    public static void setTitleSize(TextView textView, float size) {
        setScaledTextSize(textView, size);
    }

    public static void setTextSpacing(TextView textView, float size) {
        setScaledTextSize(textView, size);
    }

    /** Scaled text size plus a soft dark shadow, for text drawn over pictures. */
    public static void setTextShadow(TextView textView, float size) {
        setScaledTextSize(textView, size);
        // Shadow radius 2 dp and offset 1 dp straight down, in black with alpha 0x80 of 0xFF, so
        // about half opaque; the pixel values follow the app's density.
        textView.setShadowLayer(dpToPx(2.0f), 0, dpToPx(1.0f), 0x80000000);
    }

    public static void setShadow(TextView textView, float size) {
        setTextShadow(textView, size);
    }

    public static void showSoftInput(EditText editText) {
        // Focus is requested first so the keyboard opens for this field; SHOW_IMPLICIT marks the
        // request as not coming straight from the user.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static View findParentViewById(View view, int id) {
        View v = view;
        // Starts with the view itself, so a view whose own id matches is returned; the walk ends
        // with null at the first parent that is not a View, such as the window's root.
        while (v != null) {
            if (v.getId() == id) {
                return v;
            }
            if (!(v.getParent() instanceof View)) {
                return null;
            }
            v = (View) v.getParent();
        }
        return null;
    }

    // ---------------------------------------------------------------- 颜色与背景

    /** Text colours: the second colour while the state is on, the first otherwise. */
    public static ColorStateList createColorStateList(int normalColor, int stateColor, int state) {
        // A ColorStateList takes the first spec that matches, so the one-state spec must come
        // before the empty spec, which matches everything; in the other order the state colour
        // would never show. A negative state, e.g. -android.R.attr.state_enabled, matches while
        // that state is off.
        return new ColorStateList(new int[][]{new int[]{state}, new int[0]}, new int[]{stateColor, normalColor});
    }

    public static ColorStateList createStateColorList(int normalColor, int stateColor, int state) {
        return createColorStateList(normalColor, stateColor, state);
    }

    public static ColorStateList createTextColorStateList(int normalColor, int stateColor, int state) {
        return createColorStateList(normalColor, stateColor, state);
    }

    public static ColorStateList pressedColorStateList(int normalColor, int stateColor, int state) {
        return createColorStateList(normalColor, stateColor, state);
    }

    public static ColorStateList pressedColors(int normalColor, int stateColor, int state) {
        return createColorStateList(normalColor, stateColor, state);
    }

    /** A filled shape; one radius value rounds all corners, eight give each corner's x,y pair. */
    public static GradientDrawable createRoundedRect(int color, float[] radii) {
        // A new drawable on each call, so a caller may change it without touching any other.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        setCorners(drawable, radii);
        return drawable;
    }

    /** One radius value rounds all corners, eight give each corner's x,y pair. */
    static void setCorners(GradientDrawable drawable, float[] radii) {
        // null or an empty array leaves the corners square.
        if (radii != null) {
            // Eight values are the x,y radii of top-left, top-right, bottom-right and bottom-left
            // in that order, so {16,16,16,16,0,0,0,0} rounds only the top; arrays of one to seven
            // values use radii[0] for every corner.
            if (radii.length >= 8) {
                drawable.setCornerRadii(radii);
            } else if (radii.length > 0) {
                drawable.setCornerRadius(radii[0]);
            }
        }
    }

    public static GradientDrawable createRoundedRect(int color, float radius) {
        // The single radius becomes a one-element array, which setCorners applies to all four
        // corners.
        return createRoundedRect(color, new float[]{radius});
    }

    public static GradientDrawable createGradientDrawable(int color, float[] radii) {
        return createRoundedRect(color, radii);
    }

    public static GradientDrawable createGradientDrawable(int color) {
        return createRoundedRect(color, null);
    }

    public static GradientDrawable createCornerBackground(int color, float[] radii) {
        return createRoundedRect(color, radii);
    }

    public static GradientDrawable createCornerDrawable(int color, float[] radii) {
        return createRoundedRect(color, radii);
    }

    public static GradientDrawable createRoundedBackground(int color, float[] radii) {
        return createRoundedRect(color, radii);
    }

    public static GradientDrawable createSolidBackground(int color) {
        return createRoundedRect(color, null);
    }

    public static GradientDrawable createSolidDrawable(int color) {
        return createRoundedRect(color, null);
    }

    public static GradientDrawable solidDrawable(int color) {
        return createRoundedRect(color, null);
    }

    public static GradientDrawable colorBackground(int color) {
        return createRoundedRect(color, null);
    }

    /** Rounded rectangle: radius first, then colour. */
    public static GradientDrawable roundRect(float radius, int color) {
        return createRoundedRect(color, new float[]{radius});
    }

    public static GradientDrawable roundRectDrawable(float radius, int color) {
        return roundRect(radius, color);
    }

    public static GradientDrawable roundedRect(float radius, int color) {
        return roundRect(radius, color);
    }

    public static GradientDrawable roundedDrawable(float radius, int color) {
        return roundRect(radius, color);
    }

    public static GradientDrawable createRoundedDrawable(float radius, int color) {
        return roundRect(radius, color);
    }

    public static GradientDrawable createRoundRectDrawable(float radius, int color) {
        return roundRect(radius, color);
    }

    public static GradientDrawable createRoundDrawable(float radius, int color) {
        return roundRect(radius, color);
    }

    public static GradientDrawable createRoundedBackground(float radius, int color) {
        return roundRect(radius, color);
    }

    public static GradientDrawable createRadiusDrawable(float radius, int color) {
        return roundRect(radius, color);
    }

    public static GradientDrawable createRoundBackground(float radius, int color) {
        return roundRect(radius, color);
    }

    /** A fully rounded (pill) background of one colour. */
    public static GradientDrawable createRoundBackground(int color) {
        // 1000 dp is larger than half of an ordinary view, and GradientDrawable limits a single
        // corner radius to half the shorter side, so both ends become half circles.
        return roundRect(dpToPx(1000.0f), color);
    }

    public static GradientDrawable circle(int color) {
        GradientDrawable drawable = new GradientDrawable();
        // OVAL fills the bounds, so the shape is a circle only on a square view.
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    public static GradientDrawable circleDrawable(int color) {
        return circle(color);
    }

    public static GradientDrawable createCircleDrawable(int color) {
        return circle(color);
    }

    /**
     * Gives the same oval as circle.
     */
    public static GradientDrawable createColorDrawable(int color) {
        return circle(color);
    }

    /** A filled, rounded shape with a border. */
    public static GradientDrawable createBorderDrawable(int fillColor, int strokeColor, int strokeWidth, float[] radii) {
        GradientDrawable drawable = createRoundedRect(fillColor, radii);
        // strokeWidth is in pixels, so a 1 dp border needs dpToPx(1); the border colour is
        // independent of the fill.
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    public static GradientDrawable createStrokeDrawable(int fillColor, int strokeColor, int strokeWidth, float[] radii) {
        return createBorderDrawable(fillColor, strokeColor, strokeWidth, radii);
    }

    /** Two states of one shape: the second drawable while the state is on. */
    public static StateListDrawable stateList(Drawable normal, Drawable stateOn, int state) {
        StateListDrawable drawable = new StateListDrawable();
        // A StateListDrawable uses the first entry that matches, so the state entry goes first and
        // the empty, match-all entry last; in the other order the normal drawable would always
        // win.
        drawable.addState(new int[]{state}, stateOn);
        drawable.addState(new int[0], normal);
        return drawable;
    }

    /** A rounded background that takes the second colour while pressed. */
    public static StateListDrawable createStateDrawable(int normalColor, int pressedColor, float[] radii) {
        // Two separate shapes are built so each keeps its own colour; the state used is
        // android.R.attr.state_pressed.
        return stateList(createRoundedRect(normalColor, radii), createRoundedRect(pressedColor, radii), android.R.attr.state_pressed);
    }

    public static StateListDrawable createPressedSelector(int normalColor, int pressedColor, float[] radii) {
        return createStateDrawable(normalColor, pressedColor, radii);
    }

    public static StateListDrawable createPressedDrawable(int normalColor, int pressedColor, float[] radii) {
        return createStateDrawable(normalColor, pressedColor, radii);
    }

    public static StateListDrawable pressedDrawable(int normalColor, int pressedColor, float[] radii) {
        return createStateDrawable(normalColor, pressedColor, radii);
    }

    public static StateListDrawable createRoundSelector(int normalColor, int pressedColor, float[] radii) {
        return createStateDrawable(normalColor, pressedColor, radii);
    }

    public static StateListDrawable createRoundDrawable(int normalColor, int pressedColor, float[] radii) {
        return createStateDrawable(normalColor, pressedColor, radii);
    }

    public static StateListDrawable createRoundedDrawable(int normalColor, int pressedColor, float[] radii) {
        return createStateDrawable(normalColor, pressedColor, radii);
    }

    public static StateListDrawable createRoundedBackground(int normalColor, int pressedColor, float[] radii) {
        return createStateDrawable(normalColor, pressedColor, radii);
    }

    public static StateListDrawable createRoundRectDrawable(int normalColor, int pressedColor, float[] radii) {
        return createStateDrawable(normalColor, pressedColor, radii);
    }

    public static StateListDrawable createCornerDrawable(int normalColor, int pressedColor, float[] radii) {
        return createStateDrawable(normalColor, pressedColor, radii);
    }

    public static StateListDrawable createStateListDrawable(int normalColor, int pressedColor, float[] radii) {
        return createStateDrawable(normalColor, pressedColor, radii);
    }

    public static StateListDrawable createRippleBackground(int normalColor, int pressedColor, float[] radii) {
        return createStateDrawable(normalColor, pressedColor, radii);
    }

    public static StateListDrawable createStrokeDrawable(int normalColor, int pressedColor, float[] radii) {
        return createStateDrawable(normalColor, pressedColor, radii);
    }

    /** A plain rectangle that takes the second colour while the state is on. */
    public static StateListDrawable createPressedBackground(int normalColor, int stateColor, int state) {
        // Plain ColorDrawables: no corners or border, only the two colours.
        return stateList(new ColorDrawable(normalColor), new ColorDrawable(stateColor), state);
    }

    public static StateListDrawable createPressedColorDrawable(int normalColor, int stateColor, int state) {
        return createPressedBackground(normalColor, stateColor, state);
    }

    public static StateListDrawable createStateListDrawable(int normalColor, int stateColor, int state) {
        return createPressedBackground(normalColor, stateColor, state);
    }

    /** Bordered shapes: the stroke colours and fills change while one of the states is on. */
    public static StateListDrawable createStateDrawable(int normalStroke, int stateStroke, int strokeWidth, int normalFill, int stateFill, float[] radii, int[] states) {
        GradientDrawable normal = createBorderDrawable(normalFill, normalStroke, strokeWidth, radii);
        GradientDrawable on = createBorderDrawable(stateFill, stateStroke, strokeWidth, radii);
        StateListDrawable drawable = new StateListDrawable();
        // Every listed state maps to the same on drawable, so any one of them being on shows it;
        // an empty states array leaves only the normal shape.
        for (int state : states) {
            drawable.addState(new int[]{state}, on);
        }
        drawable.addState(new int[0], normal);
        return drawable;
    }

    public static StateListDrawable createStateDrawable(int normalStroke, int stateStroke, int strokeWidth, int normalFill, int stateFill, float[] radii, int state) {
        // Wraps the single state in an array for the form above.
        return createStateDrawable(normalStroke, stateStroke, strokeWidth, normalFill, stateFill, radii, new int[]{state});
    }

    public static StateListDrawable createStrokeDrawable(int normalStroke, int stateStroke, int strokeWidth, int normalFill, int stateFill, float[] radii, int state) {
        return createStateDrawable(normalStroke, stateStroke, strokeWidth, normalFill, stateFill, radii, new int[]{state});
    }

    /** A transparent-filled frame whose border takes the second colour while the state is on. */
    public static StateListDrawable createStrokeStateDrawable(int normalColor, int stateColor, int radius, int strokeWidth, int state) {
        // The int radius becomes a one-element array, so every corner uses it; the transparent
        // fill leaves only the border visible.
        float[] radii = new float[]{radius};
        return stateList(createBorderDrawable(Color.TRANSPARENT, normalColor, strokeWidth, radii),
                createBorderDrawable(Color.TRANSPARENT, stateColor, strokeWidth, radii), state);
    }

    /** Pill-shaped frame whose border darkens while the state is on. */
    public static StateListDrawable pressedStrokeDrawable(int normalColor, int stateColor, int radius, int strokeWidth, int state) {
        // Passes everything through unchanged; the frame is a pill only when radius is at least
        // half the view's height.
        return createStrokeStateDrawable(normalColor, stateColor, radius, strokeWidth, state);
    }

    // ---------------------------------------------------------------- 图标

    /** The resource, mutated and tinted with the colour (vector or bitmap). */
    public static Drawable getTintedDrawable(int resId, int color) {
        Drawable drawable = AppCompatResources.getDrawable(App.instance, resId);
        if (drawable == null) {
            return null;
        }
        // mutate gives this drawable its own state, so the colour filter does not tint other
        // drawables loaded from the same resource.
        drawable = drawable.mutate();
        // SRC_IN keeps the icon's alpha and replaces its colour, so transparent areas stay clear.
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        return drawable;
    }

    public static Drawable createTintedDrawable(int resId, int color) {
        return getTintedDrawable(resId, color);
    }

    public static Drawable tintDrawable(int resId, int color) {
        return getTintedDrawable(resId, color);
    }

    public static Drawable tintedDrawable(int resId, int color) {
        return getTintedDrawable(resId, color);
    }

    public static Drawable createTintedIcon(int resId, int color) {
        return getTintedDrawable(resId, color);
    }

    /** The icon as it is when the tint is 0, else tinted. */
    public static Drawable createLetterAvatar(int resId, int color) {
        // A colour of 0 is fully transparent, and tinting with it under SRC_IN would make the icon
        // invisible, so 0 means no tint.
        if (color == 0) {
            return AppCompatResources.getDrawable(App.instance, resId);
        }
        return getTintedDrawable(resId, color);
    }

    /** Icon selector: the normal icon tinted with the first colour, the state icon with the second. */
    public static StateListDrawable createStateDrawable(int normalColor, int stateColor, int normalRes, int stateRes, int state) {
        // Each state gets its own tinted, mutated copy, so the two tints do not share state.
        return stateList(getTintedDrawable(normalRes, normalColor), getTintedDrawable(stateRes, stateColor), state);
    }

    public static StateListDrawable createIconDrawable(int normalColor, int stateColor, int normalRes, int stateRes, int state) {
        return createStateDrawable(normalColor, stateColor, normalRes, stateRes, state);
    }

    public static StateListDrawable createIconStateDrawable(int normalColor, int stateColor, int normalRes, int stateRes, int state) {
        return createStateDrawable(normalColor, stateColor, normalRes, stateRes, state);
    }

    public static StateListDrawable createStateIcon(int normalColor, int stateColor, int normalRes, int stateRes, int state) {
        return createStateDrawable(normalColor, stateColor, normalRes, stateRes, state);
    }

    public static StateListDrawable createImageSelector(int normalColor, int stateColor, int normalRes, int stateRes, int state) {
        return createStateDrawable(normalColor, stateColor, normalRes, stateRes, state);
    }

    public static StateListDrawable createBitmapSelector(int normalColor, int stateColor, int normalRes, int stateRes, int state) {
        return createStateDrawable(normalColor, stateColor, normalRes, stateRes, state);
    }

    public static StateListDrawable createTintSelector(int normalColor, int stateColor, int normalRes, int stateRes, int state) {
        return createStateDrawable(normalColor, stateColor, normalRes, stateRes, state);
    }

    public static StateListDrawable createTintedStateDrawable(int normalColor, int stateColor, int normalRes, int stateRes, int state) {
        return createStateDrawable(normalColor, stateColor, normalRes, stateRes, state);
    }

    public static StateListDrawable createPlayPauseDrawable(int normalColor, int stateColor, int normalRes, int stateRes, int state) {
        return createStateDrawable(normalColor, stateColor, normalRes, stateRes, state);
    }

    public static StateListDrawable createPressedDrawable(int normalColor, int stateColor, int normalRes, int stateRes, int state) {
        return createStateDrawable(normalColor, stateColor, normalRes, stateRes, state);
    }

    public static StateListDrawable createStateListDrawable(int normalColor, int stateColor, int normalRes, int stateRes, int state) {
        return createStateDrawable(normalColor, stateColor, normalRes, stateRes, state);
    }

    public static StateListDrawable pressedDrawable(int normalColor, int stateColor, int normalRes, int stateRes, int state) {
        return createStateDrawable(normalColor, stateColor, normalRes, stateRes, state);
    }

    public static StateListDrawable createPressedSelector(int normalColor, int stateColor, int normalRes, int stateRes, int state) {
        return createStateDrawable(normalColor, stateColor, normalRes, stateRes, state);
    }

    public static StateListDrawable pressedImageDrawable(int normalColor, int stateColor, int normalRes, int stateRes, int state) {
        return createStateDrawable(normalColor, stateColor, normalRes, stateRes, state);
    }

    /** The icon as it is, drawn at the given percentage of opacity while pressed. */
    public static StateListDrawable createStateDrawable(int pressedAlphaPercent, int resId) {
        Drawable normal = AppCompatResources.getDrawable(App.instance, resId);
        // Loaded twice so that only the pressed copy is mutated and faded; the normal one keeps
        // full opacity.
        Drawable pressed = AppCompatResources.getDrawable(App.instance, resId);
        if (pressed != null) {
            pressed = pressed.mutate();
            // Multiplying before dividing keeps precision in integer maths: 50 percent gives 255 ×
            // 50 / 100 = 127, while dividing 50 / 100 first would give 0.
            pressed.setAlpha(255 * pressedAlphaPercent / 100);
        }
        return stateList(normal, pressed, android.R.attr.state_pressed);
    }

    // ---------------------------------------------------------------- 位图

    public static Bitmap loadBitmap(int resId) {
        // decodeResource scales the bitmap from the density of its resource folder to the screen
        // density.
        return BitmapFactory.decodeResource(App.instance.getResources(), resId);
    }

    public static Bitmap loadBitmapRes(int resId) {
        return loadBitmap(resId);
    }

    public static Bitmap decodeResourceScaled(int resId) {
        return loadBitmap(resId);
    }

    /** The resource bitmap with every opaque pixel painted in the colour. */
    public static Bitmap loadBitmap(int resId, int color) {
        Bitmap source = loadBitmap(resId);
        if (source == null) {
            return null;
        }
        // A fresh ARGB_8888 bitmap of the same size receives the drawing; the source bitmap is
        // left as it is.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Every pixel takes the colour but keeps the source's alpha, so half-transparent edges
        // stay half-transparent.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    public static Bitmap getTintedBitmap(int resId, int color) {
        return loadBitmap(resId, color);
    }

    public static Bitmap tintBitmap(int resId, int color) {
        return loadBitmap(resId, color);
    }

    public static Bitmap createColoredBitmap(int resId, int color) {
        return loadBitmap(resId, color);
    }

    public static Bitmap decodeBitmap(String path) {
        // An empty or null path gives null without touching the file system.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /** Decodes the file subsampled by halves until it fits within maxWidth x maxHeight. */
    public static Bitmap decodeSampledBitmap(int maxWidth, int maxHeight, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Unknown bounds, from a missing file or one that is not a picture, leave the sample at 1.
        if (options.outWidth > 0 && options.outHeight > 0) {
            // The long cast keeps maxHeight × sample from overflowing when loadBitmapScaled passes
            // Integer.MAX_VALUE. Example: 4000 × 3000 into 1080 × 1920 goes 1 → 2 → 4, since 4000
            // > 2160 but 4000 ≤ 4320, giving about 1000 × 750.
            while (options.outWidth > (long) maxWidth * sample || options.outHeight > (long) maxHeight * sample) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        // The second pass decodes the pixels with each side divided by the power-of-two sample, so
        // the result fits within the limits.
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeBitmap(int maxWidth, int maxHeight, String path) {
        return decodeSampledBitmap(maxWidth, maxHeight, path);
    }

    public static Bitmap decodeBitmapSized(int maxWidth, int maxHeight, String path) {
        return decodeSampledBitmap(maxWidth, maxHeight, path);
    }

    public static Bitmap decodeScaledBitmap(int maxWidth, int maxHeight, String path) {
        return decodeSampledBitmap(maxWidth, maxHeight, path);
    }

    public static Bitmap decodeSizedBitmap(int maxWidth, int maxHeight, String path) {
        return decodeSampledBitmap(maxWidth, maxHeight, path);
    }

    public static Bitmap loadScaledBitmap(int maxWidth, int maxHeight, String path) {
        return decodeSampledBitmap(maxWidth, maxHeight, path);
    }

    public static Bitmap loadThumbnail(String path, int maxWidth, int maxHeight) {
        // Note the order: path comes first here and last in decodeSampledBitmap.
        return decodeSampledBitmap(maxWidth, maxHeight, path);
    }

    /** As decodeSampledBitmap; a failure is added to messages and gives null. */
    public static Bitmap decodeScaledBitmap(String path, int maxWidth, int maxHeight, ArrayList messages) {
        try {
            Bitmap bitmap = decodeSampledBitmap(maxWidth, maxHeight, path);
            if (bitmap == null) {
                // A null decode, from a missing file or one that is not a picture, adds one text
                // naming the path.
                messages.add("decode failed: " + path);
            }
            return bitmap;
        } catch (Throwable e) {
            // String.valueOf writes "null" when the error has no message.
            messages.add(String.valueOf(e.getMessage()));
            return null;
        }
    }

    public static Bitmap decodeBitmap(String path, int maxWidth, int maxHeight, ArrayList messages) {
        return decodeScaledBitmap(path, maxWidth, maxHeight, messages);
    }

    /** Decodes and scales the picture to exactly the given width, keeping its aspect ratio. */
    public static Bitmap loadBitmapScaled(String path, int width) {
        if (width <= 0) {
            return decodeBitmap(path);
        }
        // Samples by width only: with MAX_VALUE as the height limit, no height is ever too large.
        Bitmap bitmap = decodeSampledBitmap(width, Integer.MAX_VALUE, path);
        if (bitmap == null || bitmap.getWidth() == width) {
            return bitmap;
        }
        // The height keeps the ratio and is at least 1: a decoded 1000 × 750 at width 1080 gives
        // round(750 × 1080 / 1000) = 810, so 1080 × 810. The bitmap is scaled up when the decoded
        // width is below width.
        int height = Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** The middle width x height part of the bitmap. */
    public static Bitmap cropBitmap(Bitmap bitmap, float width, float height) {
        int w = Math.min(bitmap.getWidth(), (int) width);
        int h = Math.min(bitmap.getHeight(), (int) height);
        // Centred: cropping 600 × 600 from 1000 × 750 starts at ((1000 - 600) / 2, (750 - 600) /
        // 2) = (200, 75); a size larger than the bitmap is cut down to it, and fractions are
        // truncated.
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
    }

    /** The width x height part of the bitmap at (x, y); a part outside the bitmap is a MessageException. */
    public static Bitmap cropBitmap(Bitmap bitmap, int x, int y, int width, int height, boolean filter) throws app.common.MessageException {
        try {
            return Bitmap.createBitmap(bitmap, x, y, width, height, null, filter);
        } catch (IllegalArgumentException e) {
            // The platform's bounds error reaches callers as the checked MessageException with the
            // same text.
            throw new app.common.MessageException(e.getMessage());
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // Any multiple of 360, including 0 and -360, returns the same bitmap object, not a copy;
        // null stays null.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // createBitmap applies the matrix and moves the result back into view, so a 90 degree turn
        // of 1000 × 750 gives 750 × 1000; filtering smooths the resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static int getExifRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations count; mirrored orientations and a missing tag give 0,
            // as does a file that can't be read.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean saveBitmap(Bitmap.CompressFormat format, int quality, Bitmap bitmap, String path) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            File file = new File(path);
            // Missing parent folders are created first, so a path into a new folder can be
            // written.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            // The result is what compress reports; quality has no effect for lossless formats such
            // as PNG, and an existing file is overwritten.
            boolean ok = bitmap.compress(format, quality, out);
            out.flush();
            out.close();
            return ok;
        } catch (Exception e) {
            Logger.logError("error", "saveBitmap " + path, e);
            return false;
        }
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Always JPEG at quality 100, so any transparency is not kept.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- 图片/视频信息

    private static String sizeInfo(int width, int height) {
        // A size of 0 or below marks an unknown size, such as the -1 a failed bounds decode
        // leaves, and gives "".
        if (width <= 0 || height <= 0) {
            return "";
        }
        return width + "x" + height;
    }

    /** "widthxheight" of a picture file, or "" when the file is no picture. */
    public static String getImageInfo(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String file = path.replace("file://", "");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds only: no pixels are decoded, so large pictures cost little; a file that is not a
        // picture leaves both sizes at -1 and gives "".
        BitmapFactory.decodeFile(file, options);
        return sizeInfo(options.outWidth, options.outHeight);
    }

    public static String readImageInfo(String path) {
        return getImageInfo(path);
    }

    public static String getImagePath(String path) {
        // Gives the size text, exactly as getImageInfo does.
        return getImageInfo(path);
    }

    public static String resolveImagePath(String path) {
        return getImageInfo(path);
    }

    public static String getImageSizeInfo(String path) {
        return getImageInfo(path);
    }

    public static String normalizePath(String path) {
        return getImageInfo(path);
    }

    /** What is read from a media file with a retriever. */
    private interface MediaQuery<T> {
        /**
         * Gives the value to return; it may throw, and readMedia then gives its none value.
         */
        T read(MediaMetadataRetriever retriever);
    }

    /** Reads from the audio or video file with a retriever that is released afterwards; none when it can not be read. */
    private static <T> T readMedia(String path, T none, MediaQuery<T> query) {
        if (TextUtils.isEmpty(path)) {
            return none;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path.replace("file://", ""));
            return query.read(retriever);
        } catch (Exception e) {
            // Any failure, such as a missing file or an unsupported format, gives none instead of
            // an exception.
            return none;
        } finally {
            try {
                // Released in finally so the retriever is freed on every path; a failure while
                // releasing is ignored.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** "widthxheight" of a video file (as shown, rotation applied), or "" when it is no video. */
    public static String getVideoInfo(String path) {
        return readMedia(path, "", retriever -> {
            int width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            // A clip stored as 1920 × 1080 with rotation 90 is shown upright as 1080 × 1920, so
            // the two sides swap.
            if (rotation == 90 || rotation == 270) {
                return sizeInfo(height, width);
            }
            return sizeInfo(width, height);
        });
    }

    public static String getVideoPath(String path) {
        return getVideoInfo(path);
    }

    public static String getVideoFramePath(String path) {
        return getVideoInfo(path);
    }

    /** The size of a picture, or of a video when the file is no picture. */
    public static String getMediaSize(String path) {
        String info = getImageInfo(path);
        // Videos can't be decoded as pictures, so their image info is empty and the retriever is
        // tried instead.
        return TextUtils.isEmpty(info) ? getVideoInfo(path) : info;
    }

    private static int parseInt(String value) {
        try {
            // Trims before parsing; null, empty or non-numeric text gives 0.
            return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The width from a "widthxheight" info string, 0 when there is none. */
    public static int getWidthFromSize(String info) {
        if (TextUtils.isEmpty(info) || !info.contains("x")) {
            return 0;
        }
        // Splits at the first x: "1080x1920" gives 1080 here and 1920 from getHeightFromSize.
        return parseInt(info.substring(0, info.indexOf('x')));
    }

    /** The height from a "widthxheight" info string, 0 when there is none. */
    public static int getHeightFromSize(String info) {
        if (TextUtils.isEmpty(info) || !info.contains("x")) {
            return 0;
        }
        // Everything after the first x: "1080x1920" gives 1920, and "1080x" gives 0.
        return parseInt(info.substring(info.indexOf('x') + 1));
    }

    public static int getImageWidth(String info) {
        return getWidthFromSize(info);
    }

    public static int getVideoWidth(String info) {
        return getWidthFromSize(info);
    }

    public static int getImageHeight(String info) {
        return getHeightFromSize(info);
    }

    public static int getVideoHeight(String info) {
        return getHeightFromSize(info);
    }

    public static int getOriginalHeight(String info) {
        return getHeightFromSize(info);
    }

    /** The first frame of a video. */
    public static Bitmap getVideoFrame(String path) {
        // Uses the retriever's frame without a time argument; null when the file can't be read.
        return readMedia(path, null, retriever -> retriever.getFrameAtTime());
    }

    public static Bitmap getVideoThumbnail(String path) {
        return getVideoFrame(path);
    }

    public static Bitmap decodeVideoThumbnail(String path) {
        return getVideoFrame(path);
    }

    /** Duration of an audio or video file in milliseconds, 0 when it can not be read. */
    public static long getMediaDuration(String path) {
        return readMedia(path, 0L, retriever -> {
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The value is in milliseconds; a non-numeric value throws inside the query, and
            // readMedia turns that into 0.
            return TextUtils.isEmpty(duration) ? 0L : Long.parseLong(duration.trim());
        });
    }

    public static long getAudioDuration(String path) {
        return getMediaDuration(path);
    }

    public static long getVideoDuration(String path) {
        return getMediaDuration(path);
    }

    // ---------------------------------------------------------------- 目录与文件

    /** The app's own folder of that name on external storage (internal when there is none). */
    public static File getExternalFilesSubDir(String name) {
        File dir = App.instance.getExternalFilesDir(name);
        // getExternalFilesDir gives null when shared storage is unavailable, so the internal files
        // folder with the same name is used.
        if (dir == null) {
            dir = new File(App.instance.getFilesDir(), name);
        }
        if (!dir.exists()) {
            // Created when missing, so callers normally get an existing folder.
            dir.mkdirs();
        }
        return dir;
    }

    public static File getStorageDir(String name) {
        return getExternalFilesSubDir(name);
    }

    public static File getCacheDir(String name) {
        return getExternalFilesSubDir(name);
    }

    public static File getCacheDirPath(String name) {
        return getExternalFilesSubDir(name);
    }

    public static File getCacheDirectory(String name) {
        return getExternalFilesSubDir(name);
    }

    public static File getCacheSubDir(String name) {
        return getExternalFilesSubDir(name);
    }

    public static File getDirPath(String name) {
        return getExternalFilesSubDir(name);
    }

    public static File getDirectory(String name) {
        return getExternalFilesSubDir(name);
    }

    public static File getSubDir(String name) {
        return getExternalFilesSubDir(name);
    }

    public static File getExportDir(String name) {
        return getExternalFilesSubDir(name);
    }

    public static File getAppDir(String name) {
        return getExternalFilesSubDir(name);
    }

    public static String getTempDir(String name) {
        // The same folder, as an absolute path string.
        return getExternalFilesSubDir(name).getAbsolutePath();
    }

    public static long getFileSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        // 0 for an empty path or a missing file.
        return file.exists() ? file.length() : 0;
    }

    /** Copies the file; false when it could not. */
    public static boolean copyFile(String source, String destination) {
        try {
            File out = new File(destination);
            if (out.getParentFile() != null) {
                // Missing parent folders of the destination are created first; an existing
                // destination is overwritten.
                out.getParentFile().mkdirs();
            }
            InputStream in = new FileInputStream(source);
            OutputStream os = new FileOutputStream(out);
            // copy closes both streams, whether or not it fails.
            copy(in, os);
            return true;
        } catch (Exception e) {
            Logger.logError("error", "copyFile " + source + " -> " + destination, e);
            return false;
        }
    }

    public static boolean copyImage(String source, String destination) {
        return copyFile(source, destination);
    }

    public static boolean overwriteFile(String source, String destination) {
        // Deletes the destination before copying, then gives copyFile's result.
        new File(destination).delete();
        return copyFile(source, destination);
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        try {
            // Copies in 8 KB chunks until read gives -1.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } finally {
            // Closing in finally makes this method the owner of both streams: callers must not use
            // them afterwards.
            in.close();
            out.close();
        }
    }

    /** Deletes what is inside a folder, and the file or folder itself when deleteSelf is set. */
    public static void deleteFile(File file, boolean deleteSelf) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles is null for a plain file, so a file has no children; children are always
        // deleted, whatever deleteSelf is.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child, true);
            }
        }
        // With deleteSelf false a folder is emptied but kept, and a plain file is left untouched.
        if (deleteSelf) {
            file.delete();
        }
    }

    public static void deleteRecursively(File file, boolean deleteSelf) {
        deleteFile(file, deleteSelf);
    }

    /** Copies what the uri points at into the folder and gives the new file's path. */
    public static String saveUriToDir(Uri uri, String dir) {
        if (uri == null) {
            return "";
        }
        String name = null;
        try {
            // The display name comes from the content provider; a query failure is logged and the
            // name falls back below.
            Cursor cursor = App.instance.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            Logger.logError("error", "saveUriToDir name", e);
        }
        if (TextUtils.isEmpty(name)) {
            // Fallback name: the current milliseconds plus .jpg, whatever the content type.
            name = System.currentTimeMillis() + ".jpg";
        }
        // getName keeps only the last segment, so a display name such as "a/b.png" lands as
        // dir/b.png; a file of the same name in dir is overwritten.
        File file = new File(dir, new File(name).getName());
        try {
            InputStream in = App.instance.getContentResolver().openInputStream(uri);
            if (in == null) {
                return "";
            }
            // dir must already exist, as it is not created here; failing to open the output gives
            // "".
            copy(in, new FileOutputStream(file));
            return file.getAbsolutePath();
        } catch (Exception e) {
            Logger.logError("error", "saveUriToDir " + uri, e);
            return "";
        }
    }

    private static File cacheFile(String name) {
        // The internal files folder, not the external one that getExternalFilesSubDir prefers.
        return new File(App.instance.getFilesDir(), name);
    }

    /** The text of one of the app's cache files (.ACC, .SYS, .REFER_OUTLINE), "" when absent. */
    public static String readFile(String name) {
        File file = cacheFile(name);
        if (!file.exists()) {
            return "";
        }
        try {
            // Read as UTF-8; a read failure is logged and gives "".
            return new String(readBytes(file), "UTF-8");
        } catch (Exception e) {
            Logger.logError("error", "readFile " + name, e);
            return "";
        }
    }

    /** Replaces the text of one of the app's cache files. */
    public static void writeFile(String content, String name) {
        try {
            FileOutputStream out = new FileOutputStream(cacheFile(name));
            // The file is replaced, not appended to; null content writes an empty file.
            out.write((content == null ? "" : content).getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            Logger.logError("error", "writeFile " + name, e);
        }
    }

    public static void writeCache(String content, String name) {
        writeFile(content, name);
    }

    /**
     * A file named "name.extension" in the internal files folder dir; its old copy is removed. With write set
     * the name is also written into it.
     */
    public static File writeTempFile(String dir, String name, String extension, boolean write) {
        // Internal files dir, where CrashHandler.uploadSavedReports looks for the reports.
        File folder = new File(App.instance.getFilesDir(), dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Example: dir "reports", name "a" and extension "txt" give reports/a.txt inside the
        // internal files folder.
        File file = new File(folder, name + "." + extension);
        if (file.exists()) {
            file.delete();
        }
        // Without write, an old copy is only removed and the path returned; the file does not
        // exist afterwards.
        if (write) {
            try {
                FileOutputStream out = new FileOutputStream(file);
                out.write(name.getBytes("UTF-8"));
                out.close();
            } catch (Exception e) {
                Logger.logError("error", "writeTempFile " + file, e);
            }
        }
        return file;
    }

    private static byte[] readBytes(File file) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // copy closes the input stream once the bytes are read.
        copy(new FileInputStream(file), out);
        return out.toByteArray();
    }

    /** The file's bytes in Base64 without line breaks, "" when it can not be read. */
    public static String readFileAsBase64(String path) {
        try {
            // NO_WRAP gives a single line; a missing or unreadable file gives "".
            return Base64.encodeToString(readBytes(new File(path)), Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.logError("error", "readFileAsBase64 " + path, e);
            return "";
        }
    }

    public static String encodeSpeechData(String path) {
        return readFileAsBase64(path);
    }

    /** Adds the file, or a folder with all it holds, under parent in the zip. */
    public static void addToZip(File file, ZipOutputStream out, String parent) throws java.io.IOException {
        // Entry names join with /: a folder "a" holding "b.txt" under parent "root/" becomes
        // root/a/b.txt.
        String name = parent + file.getName();
        // Folders add no entry of their own, so an empty folder does not appear in the zip.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addToZip(child, out, name + "/");
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        out.closeEntry();
    }

    /** Writes the files into a zip at zipPath, inside one folder named root. */
    public static void zipFiles(String zipPath, String root, List<File> files) throws java.io.IOException {
        // An existing file at zipPath is overwritten.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
        for (File file : files) {
            // Each listed file or folder goes under root/, so the archive opens into one folder.
            addToZip(file, out, root + "/");
        }
        out.close();
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps bytes above 127 from printing as negative: byte -1 gives
                // "ff", and 16 bytes make 32 hex characters.
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Without MD5 or UTF-8 the decimal hashCode is used, so the result is then not 32 hex
            // characters.
            return String.valueOf(text.hashCode());
        }
    }

    /** A file name made from the url. */
    public static String toFileName(String url) {
        return md5(url);
    }

    public static String getJsonString(JSONObject json, String key) {
        // isNull is true for a missing key and for JSON null, so neither comes back as the text
        // "null".
        if (json == null || json.isNull(key)) {
            return "";
        }
        // Other values are turned into text, e.g. the number 5 gives "5".
        return json.optString(key, "");
    }

    public static String optJsonString(JSONObject json, String key) {
        return getJsonString(json, key);
    }

    // ---------------------------------------------------------------- 应用环境

    public static Context getContext(App app) {
        // Gives the app itself; no other context is built.
        return app;
    }

    public static Context getAppContext(App app) {
        return app;
    }

    public static Context getLocaleContext(App app) {
        return app;
    }

    public static Context getLocalizedContext(App app) {
        return app;
    }

    public static Context wrapContextLocale(App app) {
        return app;
    }

    public static Context resourcesOf(App app) {
        return app;
    }

    public static Locale getAppLocale() {
        // The primary locale of the app's current configuration.
        return App.instance.getResources().getConfiguration().locale;
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(App.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // ---------------------------------------------------------------- 状态栏

    public static int getStatusBarHeight(Activity activity) {
        // Looks up the platform's status_bar_height dimension by name; when it is missing (id 0),
        // 24 dp is used.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : dpToPx(24);
    }

    /** Lets the content draw under a transparent status bar. */
    public static void initStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the
        // window paint the bar itself, which setStatusBarColor needs.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        // Existing flags are kept and the layout flags added, so content starts at the top of the
        // screen and views need top padding such as getStatusBarHeight.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** Tints the status bar; true when it was tinted. */
    public static boolean setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // The same flag as in initStatusBar, so the colour is drawn.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        return true;
    }

    /** Dark status bar icons on a light status bar when light is set, light icons otherwise. */
    public static void setLightStatusBar(Activity activity, boolean light) {
        // The light status bar flag exists from API 23; below that nothing changes.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // Only the light-bar bit is changed; other visibility flags are kept.
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static boolean isSystemDarkMode(Context context) {
        // Masks uiMode down to its night bits; an undefined night mode counts as not dark.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isDarkMode(Context context) {
        return isSystemDarkMode(context);
    }

    public static boolean isLightMode(Context context) {
        return !isSystemDarkMode(context);
    }

    // ---------------------------------------------------------------- 事件统计

    /** Logs an event (id, detail); the page event also moves the user funnel. */
    public static void logEvent(int id, String label) {
        // Every event is written to the debug log as id:label, e.g. 35:home.
        Logger.logDebug("event", id + ":" + label);
        if (id == EVENT_PAGE) {
            // Only EVENT_PAGE (35) reaches Analytics; other ids are only logged.
            Analytics.getInstance().recordPageVisit(label);
        }
    }

    public static void logAction(int id, String label) {
        logEvent(id, label);
    }

    public static void logPageEvent(int id, String label) {
        logEvent(id, label);
    }

    public static void recordEvent(int id, String label) {
        logEvent(id, label);
    }

    public static void recordPage(int id, String label) {
        logEvent(id, label);
    }

    public static void reportFunctionUsage(int id, String label) {
        logEvent(id, label);
    }

    public static void track(int id, String label) {
        logEvent(id, label);
    }

    public static void trackEvent(int id, String label) {
        logEvent(id, label);
    }

    public static void trackPage(int id, String label) {
        logEvent(id, label);
    }

    public static void putString(int id, String label) {
        logEvent(id, label);
    }

    /** How long (seconds) the user stayed on a welcome page. */
    public static void logStayTime(int page, int seconds) {
        // Sent as event 33, not EVENT_PAGE, so it is only logged: page 2 for 15 seconds gives the
        // label page_2:15.
        logEvent(33, "page_" + page + ":" + seconds);
    }
}
