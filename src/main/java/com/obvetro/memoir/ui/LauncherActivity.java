/*
 * Runs the launch screen: it paints theme-colored backgrounds, records the start time, and resets
 * stored load flags and cached update details to defaults in AppSettings. When the stored
 * KEY_BOL_SHOW_PRIVACY flag is true it starts a BackgroundTask at once; otherwise it shows a
 * privacy dialog whose message carries two tappable, theme-colored document titles, and attaches
 * an ActionListener with code 11 to that dialog.
 */
package com.obvetro.memoir.ui;

import app.ui.misc.ActionListener;
import app.ui.misc.ViewUtils;
import app.ui.misc.AlbumHandler;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.common.ColorUtils;
import app.common.AppSettings;

import com.obvetro.memoir.R;

import app.dialog.PolicyLinkSpan;
import app.dialog.AgreementLinkSpan;
import app.dialog.PrivacyPermitDialog;

import app.task.BackgroundTask;

public class LauncherActivity extends BaseActivity {
    public static final int START_MODE = 0x00;
    public long startTime;
    public AlbumHandler launchTask;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        launchTask = new AlbumHandler(this, START_MODE);
        startTime = System.currentTimeMillis();
        ConstraintLayout parent = (ConstraintLayout) findViewById(R.id.csl_parent);
        int curThemeColor = ColorUtils.getThemeColor();
        parent.setBackgroundColor(curThemeColor);
        View bg = findViewById(R.id.v_bg);
        bg.setBackground(ViewUtils.createRoundBackground(curThemeColor));
        // 清空一些标识位
        AppSettings.getInstance().setBoolean("KEY_BOL_SYS_LOADED", false);
        AppSettings.getInstance().setBoolean("KEY_BOL_ACC_LOADED", false);
        AppSettings.getInstance().setBoolean("KEY_BOL_REFER_OUTLINE_LOADED", false);
        // 重置更新检查状态
        AppSettings.getInstance().setBoolean("KEY_UPDATE_BOL_HASCHECKED", false);
        AppSettings.getInstance().setString("updateVersion", "");
        AppSettings.getInstance().setString("updateUrl", "");
        AppSettings.getInstance().setString("updateContent", "");
        // setInt takes the value first and the key second, so these store 0 under updateForce and
        // needRemind.
        AppSettings.getInstance().setInt(0, "updateForce");
        AppSettings.getInstance().setInt(0, "needRemind");
        boolean isHiddenPrivacy = AppSettings.getInstance().getBoolean("KEY_BOL_SHOW_PRIVACY");
        // A stored true skips the dialog and starts the background work straight away.
        if (isHiddenPrivacy) {
            BackgroundTask thread = new BackgroundTask(this);
            thread.start();
        } else {
            // 弹窗告知用户隐私声明
            PrivacyPermitDialog dialog = new PrivacyPermitDialog(this, getString(R.string.warning_privacy_hint),
                getString(R.string.launcher_agree_continue), getString(R.string.warning_not_use_now));
            Dialog privacyDialog = dialog.dialog;
            if (privacyDialog != null) {
                TextView detailTxt = (TextView) privacyDialog.getWindow().findViewById(R.id.tv_detail);
                detailTxt.setMovementMethod(LinkMovementMethod.getInstance());
                // Caps the message at 61.8% of the screen height, e.g. 1236px on a 2000px screen,
                // while LinkMovementMethod lets the clickable spans respond to taps.
                detailTxt.setMaxHeight((int) ((double) ViewUtils.getScreenHeight() * 0.618));
                String str1 = privacyDialog.getContext().getString(R.string.warning_privacy_msg1);
                String str2 = privacyDialog.getContext().getString(R.string.warning_privacy_msg2);
                String str = privacyDialog.getContext().getString(R.string.warning_privacy_msg, privacyDialog.getContext().getString(R.string.app_name), str1, str2);
                // Both titles must occur in the formatted message: lastIndexOf returns -1
                // otherwise, and setSpan throws for a negative start. Using the last occurrence
                // picks the inserted title even if the same text appears earlier.
                int startIndex1 = str.lastIndexOf(str1);
                int endIndex1 = startIndex1 + str1.length();
                int startIndex2 = str.lastIndexOf(str2);
                int endIndex2 = startIndex2 + str2.length();
                SpannableStringBuilder spannableString = new SpannableStringBuilder(str);
                final int curThemeColor1 = ColorUtils.getThemeColor();
                spannableString.setSpan(new ForegroundColorSpan(curThemeColor1), startIndex1, endIndex1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(curThemeColor1), startIndex2, endIndex2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                PolicyLinkSpan policyLayout = new PolicyLinkSpan(this, curThemeColor1);
                // Color spans cover each whole title, but link spans skip a leading 《 and a
                // trailing 》; e.g. a 5-character title "《ABC》" at index 10 is colored over 10..15
                // and clickable over 11..14.
                spannableString.setSpan(policyLayout, str1.startsWith("《") ? startIndex1 + 1 : startIndex1, str1.endsWith("》") ? (startIndex1 + str1.length()) - 1 : startIndex1 + str1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                AgreementLinkSpan agreelayout = new AgreementLinkSpan(this, curThemeColor1);
                spannableString.setSpan(agreelayout, str2.startsWith("《") ? startIndex2 + 1 : startIndex2, str2.endsWith("》") ? (startIndex2 + str2.length()) - 1 : startIndex2 + str2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                detailTxt.setText(spannableString);
                detailTxt.setGravity(Gravity.LEFT);
            }
            // A null dialog shows nothing, yet the listener below is still attached; a failing
            // show() is printed and ignored.
            if (privacyDialog != null) {
                try {
                    privacyDialog.show();// 弹窗
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            dialog.launcher = new ActionListener(11, this);
        }
    }
    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
