package app.prefs;

import java.util.HashMap;

/**
 * The default values of one type of setting (1 float, 2 int, 3 boolean, 4 long, 5 string). A key
 * is read from the preferences only when its table lists it.
 */
public final class KeyDefault extends HashMap<String, Object> {

    public KeyDefault(int kind) {
        switch (kind) {
            case 1:
                put("KEY_FONT_SIZE", 1.0f);
                break;
            case 2:
                put("KEY_INT_NEW_USER_LEVEL", 0);
                put("KEY_INT_THEME_COLOR_INDEX", 0);
                put("needRemind", 0);
                put("updateForce", 0);
                break;
            case 3:
                String[] flags = {"KEY_BOL_ACC_LOADED", "KEY_BOL_COUPON_SHOWN", "KEY_BOL_GUIDE_CANCELLED",
                        "KEY_BOL_GUIDE_OUTLINE_COMPLETED", "KEY_BOL_INIT_COUNTRYCODE",
                        "KEY_BOL_LOGINED", "KEY_BOL_NATIVE_CRASH", "KEY_BOL_REFER_OUTLINE_LOADED", "KEY_BOL_REPORT_LOG",
                        "KEY_BOL_REPORT_PROPERTIES_SUC", "KEY_BOL_SHOW_PRIVACY", "KEY_BOL_SYS_LOADED",
                        "KEY_BOL_WELCOME_ENTERED", "KEY_UPDATE_BOL_HASCHECKED"};
                for (String key : flags) {
                    put(key, false);
                }
                // 相册多选演示尚未显示过，显示后置为false
                put("KEY_BOL_GUIDE_MULTI_SELECT", true);
                break;
            case 4:
                break;
            default:
                String[] texts = {"KEY_STR_ACCESS_KEY_ID", "KEY_STR_ACCESS_KEY_SECRET", "KEY_STR_ADD_IMGS",
                        "KEY_STR_COUNTRY_CODE", "KEY_STR_EXPIRATION", "KEY_STR_LABEL", "KEY_STR_PHONE",
                        "KEY_STR_PUSH_CONTENT", "KEY_STR_PUSH_TOKEN", "KEY_STR_SECURITY_TOKEN", "KEY_STR_USERID",
                        "KEY_STR_USERID_MODIFY", "KEY_STR_WELCOME_ENTERED_VERSION", "KEY_UPDATE_STR_NOT_HINT",
                        "updateContent", "updateUrl", "updateVersion"};
                for (String key : texts) {
                    put(key, "");
                }
                put("KEY_STR_USER_PROPERTIES", "{}");
                break;
        }
    }
}
