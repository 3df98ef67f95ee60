/*
 * Static helpers with no shared state: int-to-name lookups for action, alignment, payment and
 * welcome-page codes, reverse lookups from names to codes for two fixed string sets, small float
 * arithmetic, string concatenation, and one-line wrappers that put values into a PDF dictionary or
 * a map, report a UI error, or log. Each method stands alone, so calls can come in any order. An
 * unknown code in an int lookup ends in a thrown NullPointerException, not a default name, while
 * the two reverse lookups reject unknown names with IllegalArgumentException.
 */
package app.common;

import android.util.Base64;

import app.tree.TreeNode;
import app.value.IntValue;

import com.itextpdf.kernel.pdf.PdfDictionary;
import com.itextpdf.kernel.pdf.PdfName;
import com.itextpdf.kernel.pdf.PdfNumber;
import com.tencent.mm.opensdk.utils.Log;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.commonsdk.debug.UMLogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

public abstract class  CommonUtils {
    /**
     * Maps action codes 1 to 37 to names, so 1 gives SHARE and 37 gives USER_LEVEL; any other
     * value, including 0 and negatives, reaches throw null, which raises a NullPointerException.
     */
    public static String getShareActionName(int action) {
        switch (action) {
            case 1:
                return "SHARE";
            case 2:
                return "UNFOLDALL_REFER";
            case 3:
                return "FOLDALL_REFER";
            case 4:
                return "UNFOLDALL_OUTLINE";
            case 5:
                return "FOLDALL_OUTLINE";
            case 6:
                return "UNFOLD_OUTLINE";
            case 7:
                return "FOLD_OUTLINE";
            case 8:
                return "UNFOLD_REFER";
            case 9:
                return "FOLD_REFER";
            case 10:
                return "ADD_ARTICLE";
            case 11:
                return "ADD_CHAPTER";
            case 12:
                return "ADD_REFER_CHAPTER";
            case 13:
                return "ORDER_CHAPTER";
            case 14:
                return "MERGE_CHAPTER";
            case 15:
                return "MOVE_CHAPTER";
            case 16:
                return "DEL_CHAPTER";
            case 17:
                return "RENAME_CHAPTER";
            case 18:
                return "ADD_CONTENT_TXT";
            case 19:
                return "ADD_CONTENT_IMG";
            case 20:
                return "ADD_CONTENT_AI";
            case 21:
                return "ADD_CONTENT_VID";
            case 22:
                return "ADD_CONTENT_AUD";
            case 23:
                return "ORDER_CONTENT";
            case 24:
                return "DEL_CONTENT";
            case 25:
                return "LOGIN_WX";
            case 26:
                return "LOGIN_4G";
            case 27:
                return "LOGIN_SMS";
            case 28:
                return "INVITE";
            case 29:
                return "INVITE_ACCEPT";
            case 30:
                return "TUTORIAL";
            case 31:
                return "HOT_TOPIC";
            case 32:
                return "GUIDE";
            case 33:
                return "WELCOME";
            case 34:
                return "AFTER_WLCOME";
            case 35:
                return "PAGE";
            case 36:
                return "FUNC";
            case 37:
                return "USER_LEVEL";
            default:
                throw null;
        }
    }


    /**
     * Codes 1 to 9 map to alignment names, so 7 gives CENTER; anything else throws a
     * NullPointerException through throw null.
     */
    public static String getAlignmentName(int alignment) {
        switch (alignment) {
            case 1:
                return "NONE";
            case 2:
                return "LEFT";
            case 3:
                return "TOP";
            case 4:
                return "RIGHT";
            case 5:
                return "BOTTOM";
            case 6:
                return "BASELINE";
            case 7:
                return "CENTER";
            case 8:
                return "CENTER_X";
            case 9:
                return "CENTER_Y";
            default:
                throw null;
        }
    }

    /**
     * Reverse lookup from an exact, case-sensitive name: ON is 1, AUTO is 2 and OFF is 3.
     * Lower-case on falls through to the IllegalArgumentException, and null fails first with its
     * own message.
     */
    public static int parseFrontLightMode(String str) {
        if (str == null) {
            throw new NullPointerException("Name is null");
        } else if (str.equals("ON")) {
            return 1;
        } else {
            if (str.equals("AUTO")) {
                return 2;
            }
            if (str.equals("OFF")) {
                return 3;
            }
            // The message is a fixed prefix followed by the rejected name, so an input of DIM ends
            // the message with DIM.
            throw new IllegalArgumentException("No enum constant com.google.zxing.camera.FrontLightMode.".concat(String.valueOf(str)));
        }
    }

    /**
     * Same pattern as parseFrontLightMode: YEAR gives 1, MONTH gives 2 and DAY gives 3, with the
     * same null and unknown-name failures.
     */
    public static int parseUnit(String str) {
        if (str == null) {
            throw new NullPointerException("Name is null");
        } else if (str.equals("YEAR")) {
            return 1;
        } else {
            if (str.equals("MONTH")) {
                return 2;
            }
            if (str.equals("DAY")) {
                return 3;
            }
            throw new IllegalArgumentException("No enum constant com.obvetro.memoir.bean.PaymentPackage.Unit.".concat(String.valueOf(str)));
        }
    }

    /**
     * The nested inequality tests map 1 to 10, 2 to 20, 3 to 45 and 4 to 51. The innermost throw
     * is reached only when level is none of 1 to 4.
     */
    public static int getLevelDp(int level) {
        if (level != 1) {
            if (level != 2) {
                if (level != 3) {
                    if (level != 4) {
                        throw null;
                    }
                    return 51;
                }
                return 45;
            }
            return 20;
        }
        return 10;
    }

    /**
     * Subtracts the smaller of a and b from a2, then adds offsetY: a=3, b=5, a2=10, offsetY=2
     * gives 10 - 3 + 2 = 9.
     */
    public static float computeOffset(float a, float b, float a2, float offsetY) {
        return a2 - Math.min(a, b) + offsetY;
    }

    /**
     * Counts i back from the end, so i=1 returns the last element and i equal to the size returns
     * the first. An i of 0, or one larger than the size, gives an index out of range, and get
     * throws IndexOutOfBoundsException.
     */
    public static Object getFromEnd(ArrayList list, int i) {
        return list.get(list.size() - i);
    }

    /**
     * endTrim comes before startTrim in the parameter list. For "abcdef" with endTrim 2 and
     * startTrim 1, the substring runs from 1 to 4 and gives "bcd"; if the two trims together
     * exceed the length, substring throws.
     */
    public static String trimEnd(String str, int endTrim, int startTrim) {
        return str.substring(startTrim, str.length() - endTrim);
    }

    public static String concatWithInt(String a, int val, String b) {
        return new StringBuilder(a).append(val).append(b).toString();
    }

    /**
     * The caller's builder is changed in place, and the return value is the builder's whole
     * content, not just the appended tail.
     */
    public static String appendSubstring(String target, int startIndex, StringBuilder builder) {
        builder.append(target.substring(startIndex));
        return builder.toString();
    }

    public static String concatWithLong(String a, long b) {
        return new StringBuilder(a).append(b).toString();
    }

    public static String concatThree(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c).toString();
    }

    /**
     * The builder is changed in place, and the return value includes any text it already held plus
     * the makeUrl result.
     */
    public static String appendUrl(String url, StringBuilder builder) {
        String tempUrl = UMLogUtils.makeUrl(url);
        builder.append(tempUrl);
        return builder.toString();
    }

    /**
     * As in appendSubstring, the returned string covers everything in the builder, including text
     * it held before these two appends.
     */
    public static String appendTwo(StringBuilder builder, String str, String second) {
        builder.append(str);
        builder.append(second);
        return builder.toString();
    }

    /**
     * Returns an iterator over a new one-element list holding an AndroidExceptionPreHandler. Any
     * failure while building it is rethrown as ServiceConfigurationError, the error
     * java.util.ServiceLoader raises for provider failures, with the original kept as the cause.
     */
    public static Iterator loadExceptionHandlers() {
        try {
            return Arrays.asList(new CoroutineExceptionHandler[]{new AndroidExceptionPreHandler()}).iterator();
        } catch (Throwable th) {
            throw new ServiceConfigurationError(th.getMessage(), th);
        }
    }

    public static TreeNode buildPlaceholder1(String s) {
        return new TreeNode(s).resolve();
    }

    public static TreeNode buildPlaceholder2(TreeNode first, String firstSuffix, TreeNode second, String secondSuffix) {
        new TreeNode(first, firstSuffix);
        return new TreeNode(second, secondSuffix);
    }

    /**
     * The int is wrapped in a PdfNumber, and put replaces any entry already stored under the same
     * name.
     */
    public static void putNumber(int value, PdfDictionary dict, PdfName name) {
        dict.put(name, new PdfNumber(value));
    }

    /**
     * The listener is called directly on the current thread with a new UiError built from the
     * three values.
     */
    public static void notifyUiError(int code, String message, String detail, IUiListener listener) {
        listener.onError(new UiError(code, message, detail));
    }

    /**
     * HashMap.put replaces an earlier IntValue for an equal key, so the last call for each key
     * wins.
     */
    public static void putValue(int value, HashMap map, TreeNode key) {
        map.put(key, new IntValue(value));
    }

    /**
     * If the exception has no message, StringBuilder.append adds the text null, so the logged line
     * ends in null.
     */
    public static void logException(Exception e, StringBuilder builder, String tag) {
        String errMsg = e.getMessage();
        builder.append(errMsg);
        Log.e(tag, builder.toString());
    }

    /**
     * Encodes the UTF-8 bytes of input with the given Base64 flags and appends the result to
     * builder. It then copies the builder's entire content into buffer, so any text the builder
     * already held also goes into buffer; both arguments are changed in place.
     */
    public static void appendBase64(String input, int flags, StringBuilder builder, StringBuffer buffer) {
        byte[] data = input.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        String val = Base64.encodeToString(data, flags);
        builder.append(val);
        buffer.append(builder.toString());
    }

    /**
     * Appending the exception object uses its toString, which usually gives the class name
     * followed by the message.
     */
    public static void logError(String prefix, Exception e, String tag) {
        String err = new StringBuilder(prefix).append(e).toString();
        android.util.Log.e(tag, err);
    }

    /**
     * Same as logError, but it accepts any Throwable, Errors included.
     */
    public static void logThrowable(String prefix, Throwable t, String tag) {
        String err = new StringBuilder(prefix).append(t).toString();
        android.util.Log.e(tag, err);
    }

    public static void appendAll(StringBuilder builder, String part1, String part2, String part3, String part4) {
        builder.append(part1);
        builder.append(part2);
        builder.append(part3);
        builder.append(part4);
    }

    /**
     * Computes (a - b) * multiplier + offsetY: a=5, b=2, multiplier=3, offsetY=1 gives 3 * 3 + 1 =
     * 10.
     */
    public static float scaleOffset(float a, float b, float multiplier, float offsetY) {
        return (a - b) * multiplier + offsetY;
    }

    /**
     * Same single-element iterator pattern as loadExceptionHandlers, here holding one
     * AndroidDispatcherFactory.
     */
    public static Iterator loadDispatcherFactories() {
        try {
            return Arrays.asList(new MainDispatcherFactory[]{new AndroidDispatcherFactory()}).iterator();
        } catch (Throwable th) {
            throw new ServiceConfigurationError(th.getMessage(), th);
        }
    }

    /**
     * Computes (a - b) / c + offsetY in float arithmetic: a=9, b=3, c=2, offsetY=1 gives 4. A c of
     * zero does not throw; it yields an infinity, or NaN when a equals b.
     */
    public static float divideOffset(float a, float b, float c, float offsetY) {
        return ((a - b) / c) + offsetY;
    }

    /**
     * Only 1 (WX) and 2 (ALIPAY) are known; any other code throws a NullPointerException.
     */
    public static String getPayTypeName(int i) {
        if (i == 1) {
            return "WX";
        }
        if (i == 2) {
            return "ALIPAY";
        }
        throw null;
    }

    /**
     * Codes 1 to 4 map to WELCOME_PAGE_0 through WELCOME_PAGE_3, one below the code, so 2 gives
     * WELCOME_PAGE_1.
     */
    public static String getWelcomePageName(int type) {
        String result;
        if (type == 1) {
            result = "WELCOME_PAGE_0";
        } else if (type == 2) {
            result = "WELCOME_PAGE_1";
        } else if (type == 3) {
            result = "WELCOME_PAGE_2";
        } else if (type == 4) {
            result = "WELCOME_PAGE_3";
        } else {
            throw null;
        }
        return result;
    }
}
