/*
 * Offers WeChat and phone-number login behind a privacy agreement checkbox. onCreate registers a
 * receiver for the WeChat result, general login result and privacy-agreed actions, sets up the
 * WeChat API with the app id, and builds the agreement text with underlined, tappable names. A
 * WeChat tap goes through startWxAuth, which checks the agreement and that WeChat is installed
 * before sending the authorization request. performLogin later hands the user info and token to
 * LoginActivity and reports failure through the handler. The clicked flag and event logs record
 * which control, if any, was used, and onDestroy unregisters the receiver and clears pending
 * handler messages.
 */
package com.obvetro.memoir.ui;

import app.ui.misc.WxLoginDialogListener;
import app.ui.misc.ViewUtils;
import app.ui.misc.AlbumHandler;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.c0_2;

import app.common.AgreeLayoutListener;
import app.common.Analytics;
import app.common.AppUtils;
import app.common.ColorUtils;
import app.common.Logger;
import app.common.MemoirApiClient;
import app.common.MessageException;
import app.common.OneKeyLoginManager;
import app.common.PrivacyPolicyPlainSpan;
import app.common.SystemUtils;
import app.common.UserAgreementPlainSpan;

import com.obvetro.memoir.R;
import com.obvetro.memoir.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.dialog.LoadingDialog;
import app.dialog.PrivacyAgreementDialog;
import app.dialog.ToastHelper;

import java.security.SecureRandom;

import app.model.UserInfo;

public class WXLoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Built from the class name, so the action string is unique to this screen.
     */
    public static final String WX_LOGIN_RESULT_ACTION = WXLoginActivity.class.getName() + ".ACTION_WX_LOGIN_RESULT";
    
    public IWXAPI wxApi;
    
    public LoadingDialog loadingDialog;
    public AlbumHandler handler;
    public c0_2 receiver;

    /**
     * Set by any tap routed to onClick; onDestroy logs a not-click event when it is still false.
     */
    public boolean clicked;
    public LinearLayout agreeLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_wxlogin);
        ViewUtils.logEvent(25, "CLICK");

        this.loadingDialog = new LoadingDialog(this);
        this.handler = new AlbumHandler(this);
        
        this.receiver = new c0_2(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WX_LOGIN_RESULT_ACTION);
        filter.addAction(LoginActivity.loginResultAction);
        filter.addAction(OneKeyLoginManager.privacyAgreedAction);
        // The receiver is registered before the WeChat API is set up, so it is in place even when
        // that setup throws.
        SystemUtils.registerReceiverCompat(this.receiver, filter);

        // 初始化微信API
        try {
            String appId = WXPayEntryActivity.appId;
            // Any exception here is only logged, and the rest of the screen is still built.
            this.wxApi = WXAPIFactory.createWXAPI(this, appId, true);
            this.wxApi.registerApp(appId);
        } catch (Exception e) {
            Logger.error("WXLoginActivity", "初始化微信API失败", e);
        }

        ImageView closeView = (ImageView) findViewById(R.id.iv_close);
        closeView.setImageDrawable(ViewUtils.createStateDrawable(0xFF000000, 0, R.mipmap.close,
                R.mipmap.close, android.R.attr.state_pressed));
        closeView.setOnClickListener(this);

        TextView sloganView = (TextView) findViewById(R.id.tv_slogan);
		ViewUtils.applyTextSize(sloganView, 3.8F);
				
		TextView nameView = (TextView) findViewById(R.id.tv_name);
		ViewUtils.applyTextSize(nameView, 5.0F);
		
		TextView loginWxView = (TextView) findViewById(R.id.tv_loginWX);
		ViewUtils.applyTextSize(loginWxView, 2.7F);
		loginWxView.setOnClickListener(this);

        this.agreeLayout = (LinearLayout) this.findViewById(R.id.ll_agree);
		ImageView agreeView = (ImageView) this.findViewById(R.id.iv_agree);
		TextView agreementView = ((TextView) this.findViewById(R.id.tv_readAndAgree));
		LinearLayout layout = this.agreeLayout;

        agreeView.setImageDrawable(ViewUtils.createStateDrawable(0xFF666666, 0xFF666666, R.mipmap.aliauth_agree_not, R.mipmap.aliauth_agree, android.R.attr.state_selected));
        // The agreement row starts selected when the privacy terms were already agreed, and its
        // selected state is what startWxAuth checks.
        layout.setSelected(OneKeyLoginManager.privacyAgreed);
        layout.setOnClickListener(new AgreeLayoutListener(layout, this));

        String userAgreement = getString(R.string.login_agreement);
        String privacyPolicy = getString(R.string.login_privacy);
        // Both names are formatted into one sentence and each must occur in it, because indexOf
        // returns -1 otherwise; the span offsets use the first occurrence of each name.
        String agreementText = getString(R.string.login_read_and_agree_agreement_privacy, new Object[] { userAgreement, privacyPolicy });
        SpannableStringBuilder span = new SpannableStringBuilder(agreementText);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        int i = agreementText.indexOf(userAgreement);
        int j = agreementText.indexOf(userAgreement);

        // Each name gets an underline span and then its own span object over the same range; for
        // example, a name starting at index 5 with length 4 covers 5 to 9.
        span.setSpan(underlineSpan, i, i + userAgreement.length(),18);
        underlineSpan = new UnderlineSpan();
        i = agreementText.indexOf(privacyPolicy);
        j = agreementText.indexOf(privacyPolicy);
        span.setSpan(underlineSpan, i, i + privacyPolicy.length(),18);
        
        UserAgreementPlainSpan userAgreementSpan = new UserAgreementPlainSpan(this);
        i = agreementText.indexOf(userAgreement);
        j = agreementText.indexOf(userAgreement);
        span.setSpan(userAgreementSpan, i, i + userAgreement.length(),17);

        PrivacyPolicyPlainSpan privacyPolicySpan = new PrivacyPolicyPlainSpan(this);
        // LinkMovementMethod is what passes taps on the text to clickable spans inside it.
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        i = agreementText.indexOf(privacyPolicy);
        j = agreementText.indexOf(privacyPolicy);
        span.setSpan(privacyPolicySpan, i, i + privacyPolicy.length(),17);
        agreementView.setText(span);
        agreementView.setTextColor(0xFF666666);
        ViewUtils.applyTextSize(agreementView, 1.85F);
        
        TextView loginPhoneView = (TextView)findViewById(R.id.tv_loginPhone);
        ViewUtils.applyTextSize(loginPhoneView, 2.7F);
        loginPhoneView.setOnClickListener(this);
        loginPhoneView.getPaint().setUnderlineText(true);

        int themeColor = ColorUtils.getThemeColor();
        // The WeChat button background is built from the theme color and a copy with alpha scaled
        // by 0.1, rounded by 50dp.
        loginWxView.setBackground(ViewUtils.createRoundedBackground(themeColor, ColorUtils.scaleAlpha(0.1F, themeColor), new float[]{ViewUtils.dp2px(50.0F)}));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onDestroy() {
        if (!this.clicked) {
            ViewUtils.logEvent(25, "not click");
        }
        if (this.receiver != null) {
            this.getApplicationContext().unregisterReceiver(this.receiver);
            this.receiver = null;
        }
        // Removing every callback and message (null token) keeps queued messages, such as a failed
        // login, from being handled after the screen is gone.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        // Set before the branch, so even an unknown view counts as a click.
        this.clicked = true;
        if (viewId == R.id.iv_close) {
            ViewUtils.logEvent(25, "click iv_close");
            this.finish();
        } else if (viewId == R.id.tv_loginWX) {
            ViewUtils.logEvent(25, "click tv_loginWX");
            Analytics.getInstance().recordButtonClick("wx_login_click");
            this.startWxAuth();
        } else if (viewId == R.id.tv_loginPhone) {
            ViewUtils.logEvent(25, "click tv_loginPhone");
            Analytics.getInstance().recordButtonClick("phone_login_click");
            try {
                // Errors starting phone login are logged and shown as a toast instead of closing
                // the screen.
                OneKeyLoginManager.getInstance().configureAuthPage(this);
            } catch (Exception e) {
                Logger.error("WXLoginActivity", "启动手机号登录失败", e);
                ToastHelper.showToast("启动手机号登录失败，请重试");
            }
        } else {
            ViewUtils.logEvent(25, "click other");
        }
    }
    
    /**
     * Checks run in order. An unticked agreement shows the privacy dialog with a
     * WxLoginDialogListener as its callback and stops, and a missing WeChat app shows a toast and
     * stops. Only then is the request sent.
     */
    public final void startWxAuth() {
        // 检查用户协议
        if (!agreeLayout.isSelected()) {
            ViewUtils.logEvent(25, "not agree");
            PrivacyAgreementDialog agreementDialog = new PrivacyAgreementDialog(this);
            agreementDialog.agreementCallback = new WxLoginDialogListener(this);
            try {
                // The dialog is shown only when PrivacyAgreementDialog built one; any exception
                // while showing is printed and ignored.
                if (agreementDialog.dialog != null) {
                    agreementDialog.dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        
        // 检查是否安装微信
        if (!wxApi.isWXAppInstalled()) {
            ViewUtils.logEvent(25, "not install");
            ToastHelper.showToast("未安装微信应用，请先安装微信");
            return;
        }
        
        try {
            // 构建微信授权请求
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The state tags the request with the send time in milliseconds and a random number
            // from 0 to 9999, for example wx_login_<millis>_42.
            req.state = "wx_login_" + System.currentTimeMillis() + "_" + new SecureRandom().nextInt(10000);
            wxApi.sendReq(req);
        } catch (Exception e) {
            // A failure is logged as an event with the built error message, written to the log and
            // shown as a toast, and the user can tap again.
            ViewUtils.logEvent(25,"FAIL+" + MemoirApiClient.getInstance().buildErrorMessage(null, e));
            Logger.error("WXLoginActivity", "发起微信授权失败", e);
            ToastHelper.showToast("发起微信授权失败，请重试");
        }
    }

    /**
     * Static so it can be called with an explicit activity; the login callback is a new
     * WxLoginDialogListener bound to that activity, and the third argument is an empty string.
     */
    public static void performLogin(WXLoginActivity activity,UserInfo userInfo, String wxToken){
        try {
            LoginActivity.handleLogin(userInfo,wxToken,"",new WxLoginDialogListener(activity));
        } catch (MessageException exception) {
            Logger.error("WXLoginActivity", "登录成功处理失败", exception);
            String msg = exception.getMessage();
            // A MessageException becomes message 3 carrying its text, so the handler, not this
            // method, deals with the failure.
            Message message = Message.obtain();
            message.what = 3;
            message.obj = msg;
            activity.handler.sendMessage(message);
        }
    }
}
