// Stand-in for the Aliyun number-auth SDK's PhoneNumberAuthHelper, because that SDK is not served by
// Maven here. One-key login needs a SIM whose carrier gateway hands out the token, which this build
// does not have: the environment check and every pre-login request fail, and the login page opens
// (the app's registered custom views, a privacy tick and a login button) but its token request is
// answered through the app's failure callback (onTokenFailed), so the app falls back to its SMS login.
// setCarrier stands for such a SIM: the checks pass, the page waits, and its login button (with the
// tick set) answers the carrier's token. Callbacks come on the main thread.
package com.mobile.auth.gatewayauth;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.mobile.auth.gatewayauth.model.TokenRet;

import java.util.ArrayList;
import java.util.List;

public class PhoneNumberAuthHelper {

    public static final int SERVICE_TYPE_LOGIN = 2;
    public static final String CODE_UNAVAILABLE = "-1";
    public static final String MSG_UNAVAILABLE = "one-key login is not available in this build";

    private static PhoneNumberAuthHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TokenResultListener authListener;
    private AuthUIControlClickListener uiClickListener;
    private final List<AuthRegisterXmlConfig> xmlConfigs = new ArrayList<>();
    private Dialog loginPage;

    /** The SIM's carrier (CMCC, CUCC or CTCC) and the token its gateway gives; null when there is none. */
    private static String carrier;
    private static String carrierToken;

    private PhoneNumberAuthHelper() {
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.authListener = listener;
        return instance;
    }

    /** Stands for a SIM of the carrier vendor whose gateway answers token; null, null for none (the default). */
    public static void setCarrier(String vendor, String token) {
        carrier = vendor;
        carrierToken = token;
    }

    public void setAuthListener(TokenResultListener listener) {
        authListener = listener;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        uiClickListener = listener;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfigs.add(config);
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfigs.clear();
    }

    /**
     * Checks that one-key login can work here: 600024 when a carrier is there, else onTokenFailed.
     */
    public void checkEnvAvailable(int type) {
        final TokenResultListener listener = authListener;
        if (listener == null) {
            return;
        }
        // type is ignored here, while the SDK checks for the service it names (login or number
        // auth).
        final boolean available = carrier != null;
        final String unavailable = new TokenRet(CODE_UNAVAILABLE, MSG_UNAVAILABLE, "").toJsonString();
        mainHandler.post(() -> {
            if (available) {
                listener.onTokenSuccess(new TokenRet("600024", "终端支持认证", "").toJsonString());
            } else {
                listener.onTokenFailed(unavailable);
            }
        });
    }

    /**
     * Opens the login page; with no carrier gateway the token request fails at once (onTokenFailed),
     * with one the page reports it is shown (600001) and waits for the user.
     */
    public void getLoginToken(Context context, int timeout) {
        final TokenResultListener listener = authListener;
        if (listener == null) {
            return;
        }
        showLoginPage(context);
        // timeout is ignored here, while the SDK fails the request once it runs past it; this
        // answer is posted at once.
        final boolean available = carrier != null;
        final String result = available ? new TokenRet("600001", "唤起授权页成功", "").toJsonString()
                : new TokenRet(CODE_UNAVAILABLE, MSG_UNAVAILABLE, "").toJsonString();
        mainHandler.post(() -> {
            if (available) {
                listener.onTokenSuccess(result);
            } else {
                listener.onTokenFailed(result);
            }
        });
    }

    /**
     * The page: the registered custom views (each handed to its delegate), the login button and the
     * privacy tick. Its clicks go to the UI click listener: 700002 login (the token follows only with
     * the tick set), 700003 the tick, 700000 back (then onTokenFailed, the user cancelled).
     */
    private void showLoginPage(final Context context) {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.WHITE);
        for (AuthRegisterXmlConfig config : xmlConfigs) {
            View view = LayoutInflater.from(context).inflate(config.getLayoutId(), page, false);
            page.addView(view);
            config.getDelegate().bindView(view);
        }
        final CheckBox privacy = new CheckBox(context);
        privacy.setText("同意《认证服务条款》并授权获取本机号码");
        privacy.setOnCheckedChangeListener((box, checked) -> reportClick("700003", context, checked));
        Button login = new Button(context);
        login.setText("本机号码一键登录");
        login.setOnClickListener(v -> {
            reportClick("700002", context, privacy.isChecked());
            if (privacy.isChecked() && authListener != null) {
                authListener.onTokenSuccess(new TokenRet("600000", "获取token成功", carrierToken).toJsonString());
            }
        });
        page.addView(login);
        page.addView(privacy);
        loginPage = new Dialog(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        loginPage.setContentView(page);
        loginPage.setOnCancelListener(dialog -> {
            reportClick("700000", context, privacy.isChecked());
            if (authListener != null) {
                authListener.onTokenFailed(new TokenRet("700000", "用户取消登录", "").toJsonString());
            }
        });
        loginPage.show();
    }

    private void reportClick(String code, Context context, boolean checked) {
        if (uiClickListener != null) {
            uiClickListener.onClick(code, context, "{\"isChecked\":" + checked + "}");
        }
    }

    public void accelerateLoginPage(int timeout, final PreLoginResultListener listener) {
        if (listener == null) {
            return;
        }
        // timeout is ignored here too; the answer is posted at once instead of waiting up to it as
        // the SDK may.
        final String vendor = carrier;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (vendor != null) {
                    listener.onTokenSuccess(vendor);
                } else {
                    listener.onTokenFailed(getCurrentCarrierName(), MSG_UNAVAILABLE);
                }
            }
        });
    }

    /**
     * The carrier of the SIM; empty when there is none.
     */
    public String getCurrentCarrierName() {
        return carrier == null ? "" : carrier;
    }

    /**
     * The page shows no loading view, so there is none to hide.
     */
    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
        if (loginPage != null) {
            loginPage.dismiss();
            loginPage = null;
        }
    }
}
