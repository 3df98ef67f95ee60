/*
 * Handles clicks on the one-key login authorization page. The SDK passes an action code and an
 * optional JSON string of details. The details are parsed into an object, and the code picks a
 * case. A checkbox change is passed to OneKeyLoginManager's static privacy setting. Pressing login
 * without agreeing makes the manager's authHelper look up the carrier name. Every case records an
 * event with id 26. The privacy dialog codes and any code not listed also reach the generic log at
 * the end.
 */
package app.common;

import app.ui.misc.ViewUtils;

import android.content.Context;
import android.text.TextUtils;

import com.obvetro.memoir.R;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthClickListener implements AuthUIControlClickListener {

    /**
     * Used only by the 700002 case, where its authHelper supplies the current carrier name.
     */
    public final OneKeyLoginManager manager;
    /**
     * Agreement name and url are filled into the agree-hint string, along with the manager's
     * resolved carrier name.
     */
    public final String agreementName;
    public final String agreementUrl;

    public AuthClickListener(OneKeyLoginManager one, String name, String url) {
        manager = one;
        agreementName = name;
        agreementUrl = url;
    }

    @Override
    public final void onClick(String action, Context ctx, String pos) {
        // Stays null when pos is null or empty.
        JSONObject json = null;
        try {
            if (!TextUtils.isEmpty(pos)) {
                json = new JSONObject(pos);
            }
        } catch (JSONException e) {
            // Malformed detail JSON becomes an empty object, so the opt lookups below return false
            // or an empty string.
            json = new JSONObject();
        }

        switch (action) {
        case "700003":
            boolean checked = json.optBoolean("isChecked");
            ViewUtils.logEvent(26, "switch " + checked);
            Logger.d("auth", "checkbox状态变为" + checked);
            // Passes the new checkbox state to a static setter, so it is shared rather than held
            // by this listener.
            OneKeyLoginManager.setPrivacyAgreed(checked);
            return;
        case "700004":
            String name = json.optString("name");
            String privacyUrl = json.optString("url");
            ViewUtils.logEvent(26, "click " + name);
            Logger.d("auth", "点击协议，name: " + name + ", url: " + privacyUrl);
            return;
        case "700000":
            Logger.d("auth", "点击了授权页默认返回按钮");
            ViewUtils.logEvent(26, "USER_CANCEL");
            return;
        case "700001":
            ViewUtils.logEvent(26, "USER_SWITCH");
            Logger.d("auth", "点击了授权页默认切换其他登录方式");
            return;
        case "700011":
            ViewUtils.logEvent(26, "USER_CONTROL_CANCEL_BYKEY");
            Logger.d("auth", "用户调用userControlAuthPageCancel后使用物理返回键返回交由sdk接入方控制");
            return;
        case "700010":
            ViewUtils.logEvent(26, "USER_CONTROL_CANCEL_BYBTN");
            Logger.d("auth", "用户调用userControlAuthPageCancel后使用左上角返回按钮返回交由sdk接入方控制");
            return;
        case "700002":
            // Acts only when login is pressed while the agreement box is unchecked. The carrier
            // name is refreshed before the hint is formatted with it.
            if (!json.optBoolean("isChecked")) {
                ViewUtils.logEvent(26, "not agree");
                OneKeyLoginManager one = manager;
                String carrierName = one.authHelper.getCurrentCarrierName();
                Logger.d("auth", "name:" + carrierName);
                OneKeyLoginManager.resolveCarrierName(one, carrierName);
                ctx.getString(R.string.aliauth_hint_agree, one.carrierName, agreementName, agreementUrl);
            }
            return;
        // the privacy dialog codes fall through to each other and to the generic log below
        case "700008":
            // For example, 700009 logs WEBURL, START and CLOSE, then the generic line "click
            // 700009".
            ViewUtils.logEvent(26, "click CODE_CLICK_AUTH_PRIVACY_CONFIRM");
        case "700009":
            ViewUtils.logEvent(26, "click CODE_CLICK_AUTH_PRIVACY_WEBURL");
        case "700006":
            ViewUtils.logEvent(26, "click CODE_START_AUTH_PRIVACY");
        case "700007":
            ViewUtils.logEvent(26, "click CODE_AUTH_PRIVACY_CLOSE");
        }

        // Reached only by the four privacy dialog codes and by codes not listed above, because
        // every other case returns.
        ViewUtils.logEvent(26, "click " + action);
    }
}
