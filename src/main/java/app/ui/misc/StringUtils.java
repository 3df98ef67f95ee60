/*
 * Small static helpers for the UI: string and StringBuilder joins, an inflate shortcut, unique
 * time-based file names, and the mapping of mode names carried in string extras to numbers from 1.
 * The name lists are plain arrays whose order fixes the numbers, and every lookup goes through
 * indexOf, so reordering a list changes what callers receive. buildUniqueName keeps the last used
 * millisecond in a static field guarded by the class lock, so names from every caller in the
 * process stay distinct.
 */
package app.ui.misc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

/**
 * String, builder and name helpers, the inflate shortcut and the parsing of the string extras
 * that name a mode. (The phone-number helpers are app.common.StringUtils.)
 */
public final class StringUtils {
    // AlbumActivity.EXTRA_TYPE 的取值，值为下标 + 1
    public static final String[] MEDIA_TYPES = {"PIC", "PIC_VIDEO", "VIDEO"};
    // AlbumPreviewActivity.TYPE_EXTRA_KEY 的取值：分别限数、合计限数、图片视频不能混选
    public static final String[] PREVIEW_TYPES = {"MAX_SEPARATE", "MAX_TOTAL", "MAX_INCOMPATIBLE"};
    // GenArticleActivity 的 "mode"：1 写作，2 辅助对话
    public static final String[] GEN_MODES = {"WRITING", "ASSISTANCE"};
    // ReportActivity 的 "EXTRA_STR_TYPE"：1 举报，2 意见反馈
    public static final String[] REPORT_TYPES = {"REPORT", "ADVICE"};

    private StringUtils() {
    }

    /**
     * Only the context is taken from parent; the view is inflated against root, which may differ,
     * and is attached to it only when attachToRoot is true.
     */
    public static View inflate(ViewGroup parent, int layout, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, root, attachToRoot);
    }

    /** Adds two countries: each dialing code maps to its name's string resource id. */
    public static void putEntries(int name1, Map map, String code1, int name2, String code2) {
        map.put(code1, name1);
        map.put(code2, name2);
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat(String a, int b) {
        return a + b;
    }

    public static String concatInt(String a, int b) {
        return a + b;
    }

    public static String concatStrings(String a, String b) {
        return a + b;
    }

    public static String withSuffix(String text, String suffix) {
        return text + suffix;
    }

    /**
     * color is appended as a signed decimal int, so an opaque colour such as 0xFF000000 comes out
     * as -16777216.
     */
    public static String spanOpen(String open, int color, String close) {
        return open + color + close;
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder newBuilder(String text, String more) {
        return new StringBuilder(text).append(more);
    }

    public static StringBuilder builderOf(String text, String more) {
        return newBuilder(text, more);
    }

    public static StringBuilder toBuilder(String text) {
        return new StringBuilder(text);
    }

    /** Appends the number and its unit, e.g. 120 and "字" give "120字". */
    public static String appendValue(StringBuilder sb, int value, String unit) {
        return sb.append(value).append(unit).toString();
    }

    public static String buildCountText(StringBuilder sb, int value, String unit) {
        return appendValue(sb, value, unit);
    }

    private static long lastNameTime = 0;

    /**
     * A new file name: the prefix, the current time in milliseconds, then the suffix. Names made in
     * the same millisecond (the head, tail and joined files of one audio cut) take the next free
     * millisecond, so each is new.
     */
    public static synchronized String buildUniqueName(StringBuilder prefix, String suffix) {
        // Taking the larger of the clock and last + 1 keeps names strictly increasing even when
        // the clock repeats or steps back: three calls in millisecond 5000 give 5000, 5001 and
        // 5002.
        lastNameTime = Math.max(System.currentTimeMillis(), lastNameTime + 1);
        // The prefix builder is changed in place, so a caller that reuses it gets the earlier text
        // followed by this name.
        return prefix.append(lastNameTime).append(suffix).toString();
    }

    public static String buildFileName(StringBuilder prefix, String suffix) {
        return buildUniqueName(prefix, suffix);
    }

    public static String appendSuffix(StringBuilder prefix, String suffix) {
        return buildUniqueName(prefix, suffix);
    }

    public static String appendAndBuild(StringBuilder prefix, String suffix) {
        return buildUniqueName(prefix, suffix);
    }

    /** ReportActivity's "EXTRA_STR_TYPE": 1 report, 2 advice; another value throws. */
    public static int parseInt(String name) {
        return indexOf(REPORT_TYPES, name);
    }

    /** 1-based position of the name in the list; an unknown name throws like Enum.valueOf. */
    private static int indexOf(String[] names, String name) {
        if (name == null) {
            throw new NullPointerException("name");
        }
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                // i + 1 makes the first name 1, so mediaTypeOf("VIDEO") gives 3 and
                // parseMode("ASSISTANCE") gives 2.
                return i + 1;
            }
        }
        throw new IllegalArgumentException("No constant " + name);
    }

    public static int mediaTypeOf(String name) {
        return indexOf(MEDIA_TYPES, name);
    }

    public static int previewTypeOf(String name) {
        return indexOf(PREVIEW_TYPES, name);
    }

    public static int parseMode(String name) {
        return indexOf(GEN_MODES, name);
    }

    /** Checks that the notice to bind is there. */
    public static void bindNotice(Object notice) {
        if (notice == null) {
            throw new NullPointerException("notice");
        }
    }
}
