/*
 * Lets the user pick a text size factor on a seek bar and stores it under "KEY_FONT_SIZE" in the
 * app preferences. onCreate binds the views, styles the background and buttons, and places the
 * seek bar thumb from the stored factor, mapping the factor range 1 to 1.5 onto positions 0 to
 * 100. On confirm, the position is mapped back with the same formula. An unchanged value just
 * leaves through onBackPressed; a new one is committed, broadcast as ACTION_FONT_SIZE_CHANGE and
 * returned as RESULT_OK. applyFontSize scales the page's title and hint texts for a given
 * position.
 */
package com.obvetro.memoir.ui;

import app.common.AppSettings;
import app.common.ColorUtils;
import app.common.SystemUtils;
import app.ui.misc.ActionListener;
import app.ui.misc.ViewUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.memoir.R;
import com.obvetro.widget.FontSizeSeekBar;

/**
 * 字体大小
 */
public class FontSizeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Broadcast action sent after a new size is saved, prefixed with this class's full name.
     */
    public static final String ACTION_FONT_SIZE_CHANGE = FontSizeActivity.class.getName() + ".ACTION_FONT_SIZE_CHANGE";

    public TextView titleView;
    public TextView hintText1;
    public TextView hintText2;
    public TextView hintText3;
    public TextView titleText1;
    public TextView titleText2;
    public TextView titleText3;
    public Button okButton;
    public Button cancelButton;
    public RelativeLayout parentLayout;
    public FontSizeSeekBar seekBar;

    /**
     * Theme colour read in onCreate; it is used for the background gradient and the seek bar's
     * selected colour.
     */
    public int color;

    /**
     * Treats fontSize as a seek bar position from 0 to 100 and scales the base sizes, given in
     * millimetres, by 1 to 1.5. Example: position 100 gives scale 1.5, so titles become 4.5mm and
     * hints 4.05mm; position 0 keeps 3mm and 2.7mm.
     */
    public static void applyFontSize(FontSizeActivity activity, float fontSize) {
        float scale = (float) (1.0 + ((fontSize / 100.0f) * 0.5));
        activity.titleView.setTextSize(TypedValue.COMPLEX_UNIT_MM, 3.0f * scale);
        activity.titleText1.setTextSize(TypedValue.COMPLEX_UNIT_MM, 3.0f * scale);
        activity.titleText2.setTextSize(TypedValue.COMPLEX_UNIT_MM, 3.0f * scale);
        activity.titleText3.setTextSize(TypedValue.COMPLEX_UNIT_MM, 3.0f * scale);
        activity.hintText1.setTextSize(TypedValue.COMPLEX_UNIT_MM, 2.7f * scale);
        activity.hintText2.setTextSize(TypedValue.COMPLEX_UNIT_MM, 2.7f * scale);
        activity.hintText3.setTextSize(TypedValue.COMPLEX_UNIT_MM, 2.7f * scale);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_ok:
                AppSettings prefs = AppSettings.getInstance();
                // The stored factor, in the 1 to 1.5 range, is compared with the new one below.
                float oldFontSize = prefs.getFontSize();
                // 新字体大小
                float fontSize = (float) (1.0 + (this.seekBar.getPosition() / 100.0f) * 0.5);
                // No change, so leave without writing to preferences or broadcasting.
                if (fontSize == oldFontSize) {
                    onBackPressed();
                    return;
                }
                // commit writes synchronously, so the new value is stored before the broadcast
                // goes out.
                SharedPreferences.Editor editor = prefs.preferences.edit();
                editor.putFloat("KEY_FONT_SIZE", fontSize);
                editor.commit();
                intent = new Intent(ACTION_FONT_SIZE_CHANGE);
                SystemUtils.sendAppBroadcast(intent);

                this.setResult(Activity.RESULT_OK);
                this.finish();
                break;
            // Cancel and the back icon act like the system back key and leave the setting
            // untouched.
            case R.id.btn_cancel:
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_font_size);
        super.onCreate(savedInstanceState);

        this.color = ColorUtils.getThemeColor();
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.rl_title);

        parentLayout = (RelativeLayout) findViewById(R.id.rl_parent);

        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        Drawable drawable = ViewUtils.createIconDrawable(0xff000000, 0xffffff, R.mipmap.back, R.mipmap.back,
                android.R.attr.state_pressed);
        ivBack.setImageDrawable(drawable);
        ivBack.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.fontsize_title);

        // Radial gradient from white at the centre out to the theme colour, with a radius of 0.8
        // of the screen height.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        gradientDrawable.setColors(new int[] { Color.WHITE, this.color });
        gradientDrawable.setGradientRadius(0.8f * ViewUtils.getScreenHeight());
        gradientDrawable.setGradientCenter(0.5f, 0.5f);
        parentLayout.setBackground(gradientDrawable);

        ViewUtils.setScaledTextSize(titleView, 3.2f);

        hintText1 = (TextView) findViewById(R.id.tv_hint1);
        hintText2 = (TextView) findViewById(R.id.tv_hint2);
        hintText3 = (TextView) findViewById(R.id.tv_hint3);
        titleText1 = (TextView) findViewById(R.id.tv_title1);
        titleText2 = (TextView) findViewById(R.id.tv_title2);
        titleText3 = (TextView) findViewById(R.id.tv_title3);
        okButton = (Button) findViewById(R.id.btn_ok);
        cancelButton = (Button) findViewById(R.id.btn_cancel);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        this.seekBar = (FontSizeSeekBar) findViewById(R.id.fontSizeSeekBar);
        seekBar.setOnPositionChangeListener(new ActionListener(6, this));
        // The stored factor minus 1 gives an offset from 0 to 0.5 for factors from 1 to 1.5.
        double offset = AppSettings.getInstance().getFontSize() - 1.0f;
        // [1, 1.5] => [0, 100]
        FontSizeSeekBar bar = this.seekBar;
        int viewWidth = bar.viewW;
        int sidePadding = bar.sidePadding;
        // The offset becomes a position as offset / 0.5 * 100, truncated to int, and is then
        // spread over the track between the side paddings in integer arithmetic. Example: factor
        // 1.25 gives position 50, so with viewW 600 and sidePadding 50 the thumb goes to 500 * 50
        // / 100 + 50 = 300 before snapToStep adjusts it.
        bar.thumbX = bar.snapToStep(bar.thumbX = (viewWidth - sidePadding - sidePadding) * (int) (offset / 0.5 * 100.0) / 100 + sidePadding);
        bar.invalidate();
        // The selected part of the bar takes the theme colour.
        bar.selColor = this.color;
        bar.invalidate();

        ViewUtils.setScaledTextSize(this.okButton, 3.0f);
        ViewUtils.setScaledTextSize(this.cancelButton, 3.0f);
        ViewUtils.setScaledTextSize(this.titleView, 3.2f);
        ViewUtils.setScaledTextSize(this.titleText1, 3.0f);
        ViewUtils.setScaledTextSize(this.titleText2, 3.0f);
        ViewUtils.setScaledTextSize(this.titleText3, 3.0f);
        ViewUtils.setScaledTextSize(this.hintText1, 2.7f);
        ViewUtils.setScaledTextSize(this.hintText2, 2.7f);
        ViewUtils.setScaledTextSize(this.hintText3, 2.7f);

        // Both buttons share colours and a 1dp shadow; only the corners differ. Cancel is rounded
        // on its left side and OK on its right, so the pair has rounded outer corners.
        int shadowThickness = ViewUtils.dpToPx(1);
        StateListDrawable sd = ViewUtils.createStateDrawable(0xffc0c0c0, 0xffa0a0a0,
                shadowThickness, 0xffffffff, 0xffe0e0e0,
                new float[] {
                        ViewUtils.dpToPx(8), ViewUtils.dpToPx(8), // 左上角
                        0, 0, // 右上角
                        0, 0, // 右下角
                        ViewUtils.dpToPx(8), ViewUtils.dpToPx(8), // 左下角
                }, new int[] { android.R.attr.state_pressed });
        this.cancelButton.setBackground(sd);

        sd = ViewUtils.createStateDrawable(0xffc0c0c0, 0xffa0a0a0,
                shadowThickness, 0xffffffff, 0xffe0e0e0,
                new float[] {
                        0, 0, // 左上角
                        ViewUtils.dpToPx(8), ViewUtils.dpToPx(8), // 右上角
                        ViewUtils.dpToPx(8), ViewUtils.dpToPx(8), // 右下角
                        0, 0, // 左下角
                }, new int[] { android.R.attr.state_pressed });
        this.okButton.setBackground(sd);
    }
}
