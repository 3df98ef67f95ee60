/*
 * A lazily created singleton around the phone-number auth helper; creating it registers
 * AuthListener and checks the device. configureAuthPage later sets the auth page's click handling,
 * custom title layout and result listener before asking for a login token. The privacy-consent
 * flag is static and shared across login screens, and setPrivacyAgreed broadcasts each change.
 * resolveCarrierName fills the carrier and agreement fields from the helper's current carrier
 * before the page is built.
 */
package app.common;

import app.ui.misc.ReportCallback;
import app.ui.misc.ViewUtils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.App;

/**
 * 本机号码一键登录（阿里云号码认证）：持有 PhoneNumberAuthHelper，拉起授权页取 token。
 * 取 token 失败或在授权页点返回时，转去短信登录 LoginActivity（ReportCallback、LoginBackClickListener）。
 * 协议是否勾选记在 privacyAgreed，微信登录页、短信登录页和授权页共用。
 */
public final class OneKeyLoginManager {

    /** 协议勾选状态变化的广播 */
    public static final String privacyAgreedAction = OneKeyLoginManager.class.getName() + ".ACTION_PRIVACY_AGREED";

    /**
     * Write it through setPrivacyAgreed so that receivers hear of the change.
     */
    public static boolean privacyAgreed;

    public static OneKeyLoginManager instance;

    public final PhoneNumberAuthHelper authHelper;

    /** 运营商名及其认证服务条款，授权页提示勾选协议时用 */
    public String carrierName = "";
    public String agreementName = "";
    public String agreementUrl = "";

    private OneKeyLoginManager() {
        authHelper = PhoneNumberAuthHelper.getInstance(App.instance, new AuthListener(this, 0));
        // 检查终端是否支持一键登录；支持（600024）时 AuthListener 预取号，定下运营商
        authHelper.checkEnvAvailable(PhoneNumberAuthHelper.SERVICE_TYPE_LOGIN);
    }

    /**
     * synchronized so that two threads cannot each build a helper. The first call also runs the
     * environment check.
     */
    public static synchronized OneKeyLoginManager getInstance() {
        if (instance == null) {
            instance = new OneKeyLoginManager();
        }
        return instance;
    }

    public static void setPrivacyAgreed(boolean agreed) {
        privacyAgreed = agreed;
        SystemUtils.sendAppBroadcast(new Intent(privacyAgreedAction));
    }

    /**
     * 由 SDK 给出的运营商（CMCC / CUCC / CTCC）定下运营商名和它的认证服务条款；认不出时清空。
     */
    public static void resolveCarrierName(OneKeyLoginManager manager, String vendor) {
        // Upper-casing plus contains() lets lower-case or longer vendor strings match. A null,
        // empty or unmatched value clears all three fields.
        String name = TextUtils.isEmpty(vendor) ? "" : vendor.toUpperCase();
        if (name.contains("CMCC")) {
            manager.carrierName = App.instance.getString(R.string.aliauth_yidong);
            manager.agreementName = App.instance.getString(R.string.aliauth_cmcc);
            manager.agreementUrl = "https://wap.cmpassport.com/resources/html/contract.html";
        } else if (name.contains("CUCC")) {
            manager.carrierName = App.instance.getString(R.string.aliauth_liantong);
            manager.agreementName = App.instance.getString(R.string.aliauth_cucc);
            manager.agreementUrl = "https://ms.zzx9.cn/html/oauth/protocol2.html";
        } else if (name.contains("CTCC")) {
            manager.carrierName = App.instance.getString(R.string.aliauth_dianxin);
            manager.agreementName = App.instance.getString(R.string.aliauth_ctc);
            manager.agreementUrl = "https://e.189.cn/sdk/agreement/detail.do?hidetop=true";
        } else {
            manager.carrierName = "";
            manager.agreementName = "";
            manager.agreementUrl = "";
        }
    }

    /**
     * 拉起一键登录授权页并取 token；结果交给 ReportCallback：成功则登录，失败则打开短信登录。
     */
    public final void configureAuthPage(Activity activity) {
        ViewUtils.logEvent(26, "CLICK");
        resolveCarrierName(this, authHelper.getCurrentCarrierName());
        // The carrier is resolved first because the click listener receives the agreement name and
        // address as values when it is built; later field changes would not reach it.
        authHelper.setUIClickListener(new AuthClickListener(this, agreementName, agreementUrl));
        // 授权页上的自定义标题栏（图标、返回）
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.aliauth_custom_layout, new AuthViewDelegate(this, activity)).build());
        // Replaces the listener given in the constructor, so the token result goes to
        // ReportCallback for this activity.
        authHelper.setAuthListener(new ReportCallback(activity, this, 2));
        authHelper.getLoginToken(activity, 5000);
    }
}
