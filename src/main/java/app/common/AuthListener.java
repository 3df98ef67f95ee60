/*
 * Receives gateway auth SDK results both as a token listener and as a pre-login listener, with
 * mode choosing the role. In mode 0, a token result whose code is 600024 starts
 * accelerateLoginPage on the manager's authHelper with a new mode-1 listener. That pre-login
 * result comes back to the default branch, which logs it and hands it to resolveCarrierName. A
 * pre-login failure is logged and recorded as event 26.
 */
package app.common;

import app.ui.misc.ViewUtils;

import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;

public final class AuthListener implements TokenResultListener, PreLoginResultListener {

    /**
     * 0 for token results; any other value treats onTokenSuccess as a pre-login success.
     */
    public final int mode;
    public final OneKeyLoginManager manager;

    public AuthListener(OneKeyLoginManager one, int flag) {
        mode = flag;
        manager = one;
    }

    @Override
    public final void onTokenFailed(String msg) {
        switch (mode) {
        default:
            Logger.d("auth", "onTokenFailed:" + msg);
            break;
        }
    }

    @Override
    public final void onTokenSuccess(String result) {
        switch (mode) {
        case 0:
            Logger.d("auth", "onTokenSuccess:" + result);

            try {
                TokenRet pinObj = TokenRet.fromJson(result);

                // Any other code only logs. A result that cannot be parsed is caught and its stack
                // trace printed.
                if ("600024".equals(pinObj.getCode())) {
                    manager.authHelper.accelerateLoginPage(5000, new AuthListener(manager, 1));
                    break;
                }
                break;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        default:
            Logger.d("auth", "预取号成功:" + result);
            ViewUtils.logEvent(26, "prelogin_success:operator=" + result);
            // The pre-login result string is passed on as the operator name to resolve.
            OneKeyLoginManager.resolveCarrierName(manager, result);
            break;
        }
    }

    @Override
    public final void onTokenFailed(String vendor, String status) {
        Logger.d("auth", "预取号失败:" + vendor + ",s1:" + status);
        ViewUtils.logEvent(26, "prelogin_fail:reason=" + vendor + "," + status);
    }

}
