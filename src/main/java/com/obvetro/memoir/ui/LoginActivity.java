/*
 * Handles phone-number login: the user chooses a country code, enters a phone number, requests an
 * SMS code and submits it. Background tasks do the network calls and post back through
 * LoginHandler. The agreement checkbox has to be selected before login is sent; if it is not, the
 * privacy dialog asks first, and its onConfirm re-enters login. handleLogin is the shared success
 * path, called from a background thread: it parses the account, stores the logged-in flags and
 * posts a main-thread runnable that broadcasts ACTION_LOGIN and finishes up through a Refreshable
 * callback.
 */
package com.obvetro.memoir.ui;

import app.ui.misc.ActionListener;
import app.ui.misc.BackgroundTask2;
import app.ui.misc.CountryCodeMap;
import app.ui.misc.InputWatcher;
import app.ui.misc.LoginHandler;
import app.ui.misc.LoginSuccessRunnable;
import app.ui.misc.Refreshable;
import app.ui.misc.ViewUtils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.AppSettings;
import app.common.ColorUtils;
import app.common.MessageException;
import app.common.OneKeyLoginManager;
import app.common.AgreeSwitchListener;
import app.common.StringUtils;
import app.dialog.DialogCallback;
import app.dialog.LoadingDialog;
import app.dialog.PrivacyAgreementDialog;
import app.dialog.SearchDialog;
import app.dialog.ToastHelper;
import app.model.UserInfo;
import app.task.BackgroundTask;

import com.obvetro.memoir.R;

import java.util.ArrayList;

/**
 * 手机号验证码登录：选区号、填手机号、获取验证码、登录。
 * 微信登录、一键登录也经 handleLogin 保存账号并广播登录结果。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, DialogCallback {

    /**
     * 登录状态变化的广播：登录、退出登录、注销账号都发这一个，接收方按 KEY_BOL_LOGINED 区分。
     * 其余名字都是它。
     */
    public static final String ACTION_LOGIN = LoginActivity.class.getName() + ".ACTION_LOGIN";
    public static final String ACTION_LOGIN_SUCCESS = ACTION_LOGIN;
    public static final String ACTION_LOGIN_CHANGE = ACTION_LOGIN;
    public static final String ACTION_LOGIN_CHANGED = ACTION_LOGIN;
    public static final String ACTION_LOGOUT = ACTION_LOGIN;
    public static final String LOGOUT_ACTION = ACTION_LOGIN;
    public static final String loginResultAction = ACTION_LOGIN;

    /** 区号 -> 国家名字符串资源 */
    public static final CountryCodeMap countryCodeMap = new CountryCodeMap();
    /** 区号选择框列出的全部区号 */
    public static final ArrayList<String> countries = new ArrayList<>(countryCodeMap.keySet());

    public LoadingDialog progressDialog;
    /**
     * Messages to it are dropped in onDestroy so late background results cannot touch a destroyed
     * page.
     */
    public LoginHandler handler;
    public TextView countryCodeView;
    public EditText phoneInput;
    public ImageView clearButton;
    public EditText identifyInput;
    public TextView codeButton;
    public ImageView agreeView;
    public TextView agreeText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        super.onCreate(savedInstanceState);

        progressDialog = new LoadingDialog(this);
        handler = new LoginHandler(this);
        int themeColor = ColorUtils.getThemeColor();

        findViewById(R.id.ll_back).setOnClickListener(this);
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText(R.string.login_title_to_login);
        ViewUtils.applyTextSize(titleView, 3.2F);

        // 区号：先显示 +86，再由后台任务换成保存的区号或本机地区的区号
        countryCodeView = findViewById(R.id.tv_country_num);
        countryCodeView.setText("+86");
        ViewUtils.applyTextSize(countryCodeView, 2.8F);
        findViewById(R.id.ll_countryInfo).setOnClickListener(this);

        phoneInput = findViewById(R.id.et_input);
        phoneInput.setHint(R.string.login_ipnum_hint);
        ViewUtils.applyTextSize(phoneInput, 2.8F);
        clearButton = findViewById(R.id.iv_clear);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(this);
        phoneInput.addTextChangedListener(new InputWatcher(this));

        identifyInput = findViewById(R.id.et_put_identify);
        identifyInput.setHint(R.string.login_input_code);
        ViewUtils.applyTextSize(identifyInput, 2.8F);
        ImageView clearCodeButton = findViewById(R.id.iv_clearCode);
        clearCodeButton.setVisibility(View.GONE);
        clearCodeButton.setOnClickListener(this);
        // The second watcher shows or hides clearCodeButton; the phone watcher uses this
        // activity's clearButton field.
        identifyInput.addTextChangedListener(new InputWatcher(this, clearCodeButton, 1));

        codeButton = findViewById(R.id.tv_achieveCode);
        codeButton.setText(R.string.login_achieve_code);
        codeButton.setTextColor(themeColor);
        ViewUtils.applyTextSize(codeButton, 2.6F);
        codeButton.setOnClickListener(this);

        TextView loginButton = findViewById(R.id.btn_next);
        loginButton.setText(R.string.login_next);
        ViewUtils.applyTextSize(loginButton, 2.8F);
        loginButton.setBackground(ViewUtils.createStateDrawable(themeColor, ColorUtils.scaleAlpha(0.5F, themeColor), new float[]{ViewUtils.dp(50)}));
        loginButton.setOnClickListener(this);

        // 协议勾选与微信登录页共用 OneKeyLoginManager.privacyAgreed
        agreeView = findViewById(R.id.iv_agree);
        agreeView.setImageDrawable(ViewUtils.createStateDrawable(0xFF666666, 0xFF666666, R.mipmap.aliauth_agree_not, R.mipmap.aliauth_agree, android.R.attr.state_selected));
        agreeText = findViewById(R.id.tv_readAndAgree);
        // Both views start from the shared agreement flag, so agreeing on another login page
        // carries over here.
        agreeView.setSelected(OneKeyLoginManager.privacyAgreed);
        agreeText.setSelected(OneKeyLoginManager.privacyAgreed);
        LinearLayout agreementLayout = findViewById(R.id.ll_agreement);
        agreementLayout.setOnClickListener(new AgreeSwitchListener(agreeView, agreeText, this));
        findViewById(R.id.tv_user_agreement).setOnClickListener(this);
        findViewById(R.id.tv_privacy_policy).setOnClickListener(this);

        // Started last, after countryCodeView exists, because the task replaces its default "+86".
        new BackgroundTask(this).start();
    }

    @Override
    public final void onDestroy() {
        // Cleared before super.onDestroy so no queued message runs against released views.
        handler.removeCallbacksAndMessages(null);
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_back) {
            finish();
        } else if (id == R.id.ll_countryInfo) {
            SearchDialog searchDialog = new SearchDialog(this, countries, countryCodeMap);
            // Selection results come back through ActionListener, which receives this activity.
            searchDialog.listener = new ActionListener(12, this);
            searchDialog.dialog.show();
        } else if (id == R.id.iv_clear) {
            phoneInput.setText("");
        } else if (id == R.id.iv_clearCode) {
            identifyInput.setText("");
        } else if (id == R.id.tv_achieveCode) {
            // 倒计时中按钮显示的是秒数，不再重复获取
            if (!codeButton.getText().toString().equals(getString(R.string.login_achieve_code))) {
                return;
            }
            String phone = checkPhone();
            if (phone == null) {
                return;
            }
            ViewUtils.logEvent(27, "click get code");
            // Sends the digits-only country code with the checked phone number.
            new BackgroundTask2(this, getCountryCode(), phone).start();
        } else if (id == R.id.btn_next) {
            ViewUtils.logEvent(27, "click login");
            login();
        } else if (id == R.id.tv_user_agreement || id == R.id.tv_privacy_policy) {
            Intent intent = new Intent(this, PrivacyActivity.class);
            intent.putExtra("type", id == R.id.tv_user_agreement ? 0 : 1);
            startActivity(intent);
        }
    }

    /** 未勾选协议时先弹协议框，同意后接着登录 */
    public final void login() {
        // Checks run in order (phone, empty code, code shorter than 4, agreement), and the first
        // failure shows its toast and stops.
        String phone = checkPhone();
        if (phone == null) {
            return;
        }
        String code = identifyInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastHelper.showToast(getString(R.string.login_input_code));
            return;
        }
        if (code.length() < 4) {
            ToastHelper.showToast(getString(R.string.login_input_four_code));
            return;
        }
        // Login is not sent until the agreement is accepted; the dialog's onConfirm calls login
        // again, and that pass gets past this check.
        if (!agreeView.isSelected()) {
            ViewUtils.logEvent(27, "not agree");
            PrivacyAgreementDialog agreementDialog = new PrivacyAgreementDialog(this);
            agreementDialog.agreementCallback = this;
            agreementDialog.dialog.show();
            return;
        }
        new app.worker.BackgroundTask(this, getCountryCode(), phone, code).start();
    }

    @Override
    public final void onConfirm() {
        agreeView.setSelected(true);
        agreeText.setSelected(true);
        // Saves the agreement in the shared flag as well as on the two views, so it persists
        // beyond this page.
        OneKeyLoginManager.setPrivacyAgreed(true);
        ViewUtils.logEvent(27, "agree from dialog");
        login();
    }

    @Override
    public final void onCancel() {
        ViewUtils.logEvent(27, "cancel from dialog");
    }

    public final String getCountryCode() {
        // "+86" becomes "86", which checkPhone compares against.
        return StringUtils.digitsOnly(countryCodeView.getText().toString());
    }

    /** 返回只含数字的手机号；为空或（+86 时）不是 11 位则提示并返回 null */
    public final String checkPhone() {
        String phone = StringUtils.digitsOnly(phoneInput.getText().toString());
        if (TextUtils.isEmpty(phone)) {
            ToastHelper.showToast(getString(R.string.login_phone_number_should_not_be_null));
            return null;
        }
        // The 11-digit rule applies only to code 86; for any other code, any non-empty digit
        // string is accepted.
        if ("86".equals(getCountryCode()) && phone.length() != 11) {
            ToastHelper.showToast(getString(R.string.login_phone_number_wrong));
            return null;
        }
        return phone;
    }

    /**
     * 登录成功后保存账号（.ACC 与用户id、手机号），记为已登录，再回到主线程广播 ACTION_LOGIN、
     * 提示登录成功并交给 callback 收尾。在后台线程调用。
     */
    public static void handleLogin(UserInfo userInfo, String response, String countryCode, Refreshable callback) throws MessageException {
        // fromJson runs first, so if it throws MessageException no login flag is written and the
        // caller handles the error.
        userInfo.fromJson(response);
        AppSettings.getInstance().setBoolean("KEY_BOL_ACC_LOADED", true);
        // An empty code leaves any previously saved country code in place.
        if (!TextUtils.isEmpty(countryCode)) {
            AppSettings.getInstance().setString("KEY_STR_COUNTRY_CODE", countryCode);
        }
        AppSettings.getInstance().setBoolean("KEY_BOL_LOGINED", true);
        // Posted to the main looper because this method runs on a background thread while the
        // broadcast, toast and callback work with the UI.
        new Handler(Looper.getMainLooper()).post(new LoginSuccessRunnable(App.instance, callback));
    }
}
