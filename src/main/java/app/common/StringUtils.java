/*
 * String helpers for phone number input, list indexing and small parsing tasks. formatPhone adds
 * separators as digits are typed. adjustCursor then moves the EditText cursor so it keeps its
 * place among the digits, and it compares the two texts through digitsOnly. maskPhone hides the
 * middle of a number. The other helpers take an index letter from a name via pinyin, pull a value
 * from a slash-separated key:value string, read JSON strings with null as empty, and drop trailing
 * zeros from decimal strings. All members are static.
 */
package app.common;

import android.text.TextUtils;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONObject;

public abstract class StringUtils {
    /**
     * Action names are built from the class name, for example app.common.StringUtils.SYN_UPDATE.
     */
    public static final String UPDATE_ACTION = StringUtils.class.getName() + ".SYN_UPDATE";
    public static final String PERMIT_ACTION = StringUtils.class.getName() + ".SYN_PERMIT";
    public static final String PKGMNG_ACTION = StringUtils.class.getName() + ".SYN_PKGMNG";
    public static final String DOWNLOAD_ACTION = StringUtils.class.getName() + ".SYN_DOWNLOAD";
    public static final String JSON_ACTION = StringUtils.class.getName() + ".SYN_JSON";
    /**
     * One or more labels, each followed by a dot, then a final label of 1 to 6 characters. A label
     * is 1 to 63 letters, digits or hyphens and does not start or end with a hyphen.
     */
    public static final String HTTP_HOST_RE = "([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z0-9]{1,6}";

    /**
     * For country code 86, a 7-digit input "1381234" becomes "138 1234 ", and "138" becomes "138
     * ". Inputs shorter than 3 are returned unchanged.
     */
    public static String formatPhone(String phone, String countryCode) {
        String result = phone;

        if (countryCode.equals("86")) {
            if (phone.length() >= 8) {
                result = CommonUtils.appendSubstring(phone, 7, new StringBuilder(phone.substring(0, 3) + " " + phone.substring(3, 7) + " "));
            } else if (phone.length() >= 7) {
                result = phone.substring(0, 3) + " " + phone.substring(3, 7) + " ";
            } else if (phone.length() >= 4) {
                result = CommonUtils.appendSubstring(phone, 3, new StringBuilder(phone.substring(0, 3) + " "));
            } else if (phone.length() >= 3) {
                result = phone.substring(0, 3) + " ";
            }
        } else {
            // Other countries get dash-separated groups of three. For example, "1234567" becomes
            // "123-456-7", and "123456" becomes "123-456-" with a trailing dash.
            int step = 3;
            int segments = phone.length() / step;
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < segments; i++) {
                builder.append(phone.substring(i * step, step + i * step));
                builder.append("-");
            }

            result = builder.toString();

            if (phone.length() % step != 0) {
                result += phone.substring(segments * step, segments * step + phone.length() % step);
            }
        }

        return result;
    }

    /**
     * "13812345678" becomes "138****5678". Null or empty input gives "", and anything shorter than
     * 7 characters is returned unchanged.
     */
    public static String maskPhone(String phone) {
        String result = phone;
        if (TextUtils.isEmpty(phone)) {
            result = "";
        } else if (phone.length() >= 7) {
            result = phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4, phone.length());
        }
        return result;
    }

    // Maps the cursor of the old text onto the reformatted text, skipping separators
    public static int adjustCursor(String newText, EditText view) {
        // A negative selection, meaning no cursor, is treated as position 0.
        int cursorPos = view.getSelectionStart();
        if (cursorPos < 0) {
            cursorPos = 0;
        }
        int length = newText.length();
        String oldText = view.getText().toString();
        // If the digits differ, the edit changed more than formatting, so the cursor goes to the
        // end.
        if (!digitsOnly(oldText).equals(digitsOnly(newText))) {
            return length;
        }
        // Turns the cursor position into a count of digits before it, by subtracting the
        // separators in the old text.
        int digitPos = cursorPos;
        for (int a = 0; a < cursorPos; a++) {
            char aChar = oldText.charAt(a);
            if (aChar == '-' || aChar == ' ') {
                digitPos--;
            }
        }
        int cursor = digitPos;
        List<Integer> positions = new ArrayList<>();
        // Walks the new text and moves the cursor one step right for each separator at or before
        // that digit count. For example, old "1381234" with the cursor at 7 and new "138 1234 "
        // gives separators at digit counts 3 and 7, so the cursor moves to 9.
        for (int j = 0; j < newText.length(); j++) {
            char newChar = newText.charAt(j);
            if (newChar == '-' || newChar == ' ') {
                int absPos = j - positions.size();
                if (absPos > digitPos) {
                    break;
                }
                cursor++;
                positions.add(Integer.valueOf(absPos));
            }
        }
        if (cursor < 0) {
            cursor = 0;
        }
        // Clamped to the range 0 to the new length.
        if (cursor <= length) {
            return cursor;
        }
        return length;
    }

    /**
     * 获取字首索引值
     */
    public static String firstLetter(String source) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        String indexStr;
        String firstStr = source.substring(0, 1);

        // A Latin first letter is upper-cased, so "bob" gives "B".
        if (matchesPattern("^[a-zA-Z]*", firstStr)) {
            indexStr = firstStr.toUpperCase(Locale.ENGLISH);
        } else {
            // Otherwise the first pinyin reading is used, so 张 gives "Z". A character with no
            // reading, such as "1", gives "#".
            char ch = source.charAt(0);
            HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
            format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);// 设置声调
            String[] temp = null;// 存放拼音
            try {
                temp = PinyinHelper.toHanyuPinyinStringArray(ch, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            String pinyin = null;
            if (temp != null) {
                pinyin = temp[0];
            }
            if (TextUtils.isEmpty(pinyin)) {
                indexStr = "#";
            } else {
                indexStr = pinyin.substring(0, 1).toUpperCase(Locale.ENGLISH);
            }
        }

        return indexStr;
    }

    public static String extractValue(String key, String u) {
        // The input, with a slash appended, must consist of one or more name:value segments. For
        // example, key "id" in "name:tom/id:42" returns "42".
        if (!TextUtils.isEmpty(u) && matchesPattern("([\\s\\S]+:[\\s\\S]+/)+", u + "/")) {
            String[] parts = u.split("/");

            for (int i = 0; i < parts.length; ++i) {
                String part = parts[i];
                if (part != null && part.startsWith(key)) {
                    int pos = parts[i].indexOf(":");
                    // The search stops at the first segment that starts with key. The colon must
                    // come right after key and be followed by text, so key "id" on "idx:5" returns
                    // "" without looking further.
                    return pos + 1 < parts[i].length() && key.length() == pos ? parts[i].substring(pos + 1) : "";
                }
            }
        }

        return "";
    }

    public static boolean matchesPattern(String pattern, String string) {
        if (string == null) {
            return false;
        }
        // Compiled on each call and matched against the whole string, not a substring.
        Pattern p = Pattern.compile(pattern);
        return p.matcher(string).matches();
    }

    public static String getStringOrEmpty(JSONObject source, String key) {
        // A missing key and a JSON null both give "", not the text "null".
        if (source.isNull(key)) {
            return "";
        }

        return source.optString(key);
    }

    /**
     * 只保留数字
     */
    public static String digitsOnly(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        String result = "";
        for (int i = 0; i < input.length(); i++) {
            // Keeps only ASCII 0 to 9, so "138-1234" becomes "1381234".
            if (input.charAt(i) >= '0' && input.charAt(i) <= '9') {
                result += input.charAt(i);
            }
        }
        return result;
    }

    /**
     * 格式化浮点数位数
     */
    public static String trimTrailingZeros(String s) {
        // Applies only when a dot comes after the first character. "1.500" becomes "1.5" and
        // "2.000" becomes "2", while "100" and ".50" stay unchanged.
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");//去掉后面无用的零
            s = s.replaceAll("[.]$", "");//如小数点后面全是零则去掉小数点
        }
        return s;
    }
}
