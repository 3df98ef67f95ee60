/*
 * Keeps app settings in the default SharedPreferences behind a singleton that is created on first
 * use. Each typed getter reads a key only when its KeyDefault table contains it, using the table's
 * value as the default; otherwise it returns false, -1 or an empty string. Cover data and user
 * properties are stored as JSON text inside single string preferences. setUserProperty reads,
 * patches and rewrites the whole object. Every setter commits synchronously.
 */
package app.common;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.obvetro.memoir.ui.App;

import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.KeyDefault;

public final class AppSettings {

	public static AppSettings instance;

	public static final KeyDefault floatDefaults = new KeyDefault(1);
	public static final KeyDefault intDefaults = new KeyDefault(2);
	public static final KeyDefault boolDefaults = new KeyDefault(3);
	public static final KeyDefault stringDefaults;

	/**
	 * Resolved when the singleton is built, so App.instance must already exist before the first
	 * getInstance call.
	 */
	public final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.instance);

	static {
		new KeyDefault(4);
		stringDefaults = new KeyDefault(5);
	}

	public static AppSettings getInstance() {
		if (instance == null) {
			instance = new AppSettings();
		}
		return instance;
	}

	/**
	 * If the stored text isn't valid JSON, the value being set is dropped and the preference is
	 * reset to "{}". This includes the "" returned when the key has no string default.
	 */
	public static void setUserProperty(Object value, String key) {
        String level = getInstance().getStringSetting("KEY_STR_USER_PROPERTIES");
        try {
             JSONObject object = new JSONObject(level);
             object.put(key, value);
             level = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            level = "{}";
        }
        getInstance().setString("KEY_STR_USER_PROPERTIES", level);
    }

	public final boolean getBoolean(String key) {
		if (boolDefaults.containsKey(key)) {
			return preferences.getBoolean(key, (Boolean) boolDefaults.get(key));
		}
		return false;
	}

	/**
	 * Looks up the user id, as a string, inside the JSON object stored under key. For example,
	 * stored {"42":"T"} and userId 42 return "T". A missing entry or unparsable JSON falls through
	 * to the per-key fallbacks below.
	 */
	public final String getCoverData(long userId, String key) {
		try {
			final String json = preferences.getString(key, "{}");
			final JSONObject data = new JSONObject(json);
			final String id = String.valueOf(userId);
			if (data.has(id)) {
				return data.getString(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("error", "getCoverData失败, key:" + key + ", userId:" + userId, e);
		}

		if ("KEY_STR_COVER_BOOK_TITLE".equals(key)) {
			return "我的回忆录";
		} else if ("KEY_STR_AUTHOR_NAME".equals(key)) {
			return "--";
		} else {
			return "";
		}
	}

	public final float getFontSize() {
		if (floatDefaults.containsKey("KEY_FONT_SIZE")) {
			return preferences.getFloat("KEY_FONT_SIZE", (Float) floatDefaults.get("KEY_FONT_SIZE"));
		}
		// With no table default the font scale falls back to 1.
		return preferences.getFloat("KEY_FONT_SIZE", 1);
	}

	public final int getIntSetting(String key) {
		if (intDefaults.containsKey(key)) {
			return preferences.getInt(key, (Integer) intDefaults.get(key));
		}
		return -1;
	}

	public final String getStringSetting(String key) {
		try {
			if (stringDefaults.containsKey(key)) {
				return preferences.getString(key, (String) stringDefaults.get(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("error", "key:".concat(key), e);
		}
		return "";
	}
	
	public final void setBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public final void setCoverData(String key, String value, long userId) {
		try {
			String json = preferences.getString(key, "{}");
			JSONObject data;
			try {
				data = new JSONObject(json);
			} catch (Exception e) {
				e.printStackTrace();
				data = new JSONObject();
			}
			String id = String.valueOf(userId);
			// A null or empty value removes this user's entry instead of storing an empty string.
			// Corrupt stored JSON is replaced by a fresh object, which discards the other users'
			// entries.
			if (TextUtils.isEmpty(value)) {
				data.remove(id);
			} else {
				data.put(id, value);
			}
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(key, data.toString());
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("error", "setCoverData失败, key:" + key + ", userId:" + userId, e);
		}
	}

	public final void setInt(int value, String key) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public final void setString(String key, String value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
}
