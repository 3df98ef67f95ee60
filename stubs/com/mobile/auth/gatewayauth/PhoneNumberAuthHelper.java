// Stand-in for the Aliyun number-auth SDK's PhoneNumberAuthHelper, because that SDK is not served by
// Maven here. One-key login needs the carrier gateways and the vendor's native code, which this build
// does not have: every token or pre-login request is answered through the app's own failure callbacks
// (onTokenFailed), on the main thread, so the app falls back to its SMS login page.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mobile.auth.gatewayauth.model.TokenRet;

public class PhoneNumberAuthHelper {

    public static final String CODE_UNAVAILABLE = "-1";
    public static final String MSG_UNAVAILABLE = "one-key login is not available in this build";

    private static PhoneNumberAuthHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TokenResultListener authListener;
    private AuthUIControlClickListener uiClickListener;

    private PhoneNumberAuthHelper() {
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.authListener = listener;
        return instance;
    }

    public void setAuthListener(TokenResultListener listener) {
        authListener = listener;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        uiClickListener = listener;
    }

    /**
     * Asks for the login token; answers onTokenFailed, since no carrier gateway is reachable.
     */
    public void getLoginToken(Context context, int timeout) {
        final TokenResultListener listener = authListener;
        if (listener == null) {
            return;
        }
        final String result = new TokenRet(CODE_UNAVAILABLE, MSG_UNAVAILABLE, "").toJsonString();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onTokenFailed(result);
            }
        });
    }

    public void accelerateLoginPage(int timeout, final PreLoginResultListener listener) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onTokenFailed(getCurrentCarrierName(), MSG_UNAVAILABLE);
            }
        });
    }

    /**
     * No SIM carrier is read here, so the name is empty.
     */
    public String getCurrentCarrierName() {
        return "";
    }

    /**
     * The login page is never shown, so there is no loading view and no page to close.
     */
    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }
}
