/*
 * Shows the text of a scanned QR code, passed as the qrcode_result extra, in a selectable box. The
 * user can copy it or leave through the back control.
 */
package com.obvetro.memoir.ui;

import app.ui.misc.ViewUtils;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.AppUtils;
import app.common.ColorUtils;
import app.common.SystemUtils;

import com.obvetro.memoir.R;

import app.dialog.ToastHelper;

public class QRScanResActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read once in onCreate and reused by the copy button; with empty text, the activity finishes
     * before any view is wired.
     */
    public String result;

    @Override
    public final void onBackPressed() {
        // Finishes directly rather than going through the superclass back handling.
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_back) {
            finish();
        } else if (id == R.id.tv_copy) {
            // Copies the whole decoded text, not just a selection made in the selectable TextView,
            // then confirms with a toast.
            SystemUtils.copyToClipboard(QRScanResActivity.this, result);
            ToastHelper.showToast(getString(R.string.qrscanres_scopied));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_qrscan_res);
        super.onCreate(savedInstanceState);
        result = getIntent().getStringExtra("qrcode_result");
        // Null and empty are both treated as no result, because TextUtils.isEmpty accepts null.
        if (TextUtils.isEmpty(result)) {
            finish();
            return;
        }

        RelativeLayout rl_title = findViewById(R.id.rl_title);
        int skinColor = ColorUtils.getThemeColor();

        ViewUtils.setStatusBarColor(this, skinColor);

        TextView tv_title = findViewById(R.id.tv_title);

        LinearLayout backButton = this.findViewById(R.id.ll_back);
        backButton.setOnClickListener(this);
        AppUtils.applyThemeStyle(rl_title, tv_title, (ImageView) this.findViewById(R.id.iv_back));


        TextView tv_result = findViewById(R.id.tv_result);
        tv_result.setText(result);
        tv_result.setTextIsSelectable(true);
        tv_result.setBackground(ViewUtils.createRoundDrawable(ViewUtils.dpToPx(10.0F), Color.WHITE));

        TextView tv_copy = findViewById(R.id.tv_copy);
        // The pressed look uses the theme color and its ColorUtils.scaleAlpha variant with factor
        // 0.1f, plus a one-element array holding 10dp converted to pixels.
        tv_copy.setBackground(ViewUtils.createPressedDrawable(skinColor, ColorUtils.scaleAlpha(0.1f, skinColor), new float[]{ViewUtils.dpToPx(10.0F)}));
        tv_copy.setOnClickListener(this);

        ViewUtils.scaleTextSize(tv_result, 2.6f);
        ViewUtils.scaleTextSize(tv_copy, 2.6f);
    }
}
