/*
 * Shows an invite-code entry screen and hands the trimmed code back to the caller as an activity
 * result. onCreate builds the themed views and stores the input field and accept button in fields
 * that onClick and onConfigurationChanged read later, so onCreate must run first. Tapping accept
 * either shows a toast and stays when the field is blank, or returns RESULT_OK with the code under
 * the "invite_code" extra and finishes. The back row just calls onBackPressed.
 */
package com.obvetro.memoir.ui;

import app.ui.misc.ViewUtils;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.AppUtils;
import app.common.ColorUtils;

import com.obvetro.memoir.R;

import app.dialog.ToastHelper;

public class InputCodeActivity extends BaseActivity implements View.OnClickListener{

    public TextView acceptButton;
    public EditText inputField;

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ll_back) {
            onBackPressed();
        } else if (viewId == R.id.tv_accept) {
            // Trimming means input made only of spaces counts as empty, and the returned code
            // never carries leading or trailing whitespace.
            String codeInput = inputField.getText().toString().trim();
            if (TextUtils.isEmpty(codeInput)) {
                ToastHelper.showToast("请输入邀请码");
                return;
            }

            // The caller reads the code from the Intent passed to its onActivityResult; leaving
            // through back never calls setResult, so the caller gets the platform default
            // RESULT_CANCELED.
            Intent resultIntent = new Intent();
            resultIntent.putExtra("invite_code", codeInput);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    /**
     * 初始化对应主题颜色
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // Android calls this only for changes the manifest says the activity handles itself; it
        // repeats onCreate's background choice and recolors the input text so a theme switch shows
        // without recreating the screen.
        super.onConfigurationChanged(newConfig);

        LinearLayout ll_content = (LinearLayout) findViewById(R.id.ll_parent);
        // 1.初始化整体背景色 随主题变化
        final boolean isLightTheme = ViewUtils.isLightMode(this);
        final int lightModeBgColor = 0xFFF2F2F2;// 亮色主题背景色
        final int darkModeBgColor = 0xFF666666;// 暗色主题背景色
        final int backgroundColor = isLightTheme ? lightModeBgColor : darkModeBgColor;
        ll_content.setBackgroundColor(backgroundColor);// 画面全背景色

        final int darkModeTextCorlor = 0xFF666666;
        final int lightModeTextColor = 0xFFFFFFFF;
        // Light mode gives grey 0xFF666666 text on the 0xFFF2F2F2 background, and dark mode gives
        // white text on 0xFF666666.
        final int textColor = !isLightTheme ? lightModeTextColor : darkModeTextCorlor;
        inputField.setTextColor(textColor);// 编辑框文字颜色随主题变化
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_input_code);
        super.onCreate(savedInstanceState);

        LinearLayout ll_content = (LinearLayout) findViewById(R.id.ll_parent);
        // 1.初始化整体背景色 随主题变化
        final boolean isLightTheme = ViewUtils.isLightMode(this);
        final int lightModeBgColor = 0xFFF2F2F2;// 亮色主题背景色
        final int darkModeBgColor = 0xFF666666;// 暗色主题背景色
        final int backgroundColor = isLightTheme ? lightModeBgColor : darkModeBgColor;
        ll_content.setBackgroundColor(backgroundColor);// 画面全背景色

        // 2.初始化顶部背景色 随主题变化
        RelativeLayout rl_top_parent = findViewById(R.id.rl_title);
        int curThemeColor = ColorUtils.getThemeColor();
        ViewUtils.setStatusBarColor(this, curThemeColor);// 沉浸式状态栏跟随主题变化
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("输入邀请码");
        LinearLayout ll_back_parent = findViewById(R.id.ll_back);
        ll_back_parent.setOnClickListener(this);
        // 配置标题栏随主题变化
        AppUtils.applyThemeStyle(rl_top_parent, tvTitle, (ImageView) findViewById(R.id.iv_back));

        inputField = (EditText)findViewById(R.id.et_input);
        // The 20dp radius, 1dp mostly transparent black stroke and fully transparent fill draw a
        // rounded outline around the field with no solid fill.
        int dp = ViewUtils.dp(20f);
        int dp1 = ViewUtils.dp(1f);
        GradientDrawable gradientDrawable = new GradientDrawable();
        int border_color = 0x11000000;
        gradientDrawable.setStroke(dp1,border_color);
        gradientDrawable.setColor(0x00FFFFFF);
        gradientDrawable.setCornerRadius(dp);
        inputField.setBackground(gradientDrawable);
        inputField.requestFocus();
        // Same choice onConfigurationChanged makes later: white text in dark mode, #666666 in
        // light mode.
        int hintColor = !isLightTheme?Color.WHITE:Color.parseColor("#666666");
        inputField.setTextColor(hintColor);

        acceptButton = (TextView) findViewById(R.id.tv_accept);
        int radius = ViewUtils.dp(20f);
        float[] cornerRadius = { radius };
        float alpha = 0.5f; // 透明度为50%
        // The button's state drawable is built from the theme color and a copy of it scaled to 50%
        // alpha; the single-element array passes the 20dp radius to the helper.
        int alphaColor = ColorUtils.scaleAlpha(alpha, curThemeColor);
        StateListDrawable stateDrawable = ViewUtils.createStateListDrawable(curThemeColor, alphaColor, cornerRadius);
        acceptButton.setBackground(stateDrawable);
        acceptButton.setOnClickListener(this);
    }
}
