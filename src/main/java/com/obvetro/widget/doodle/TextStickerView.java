/*
 * Makes the sticker content a TextView: white 24sp text on a GradientDrawable with 6dp corners,
 * which starts transparent. Padding given to the sticker is passed on to that TextView.
 */
package com.obvetro.widget.doodle;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import app.doodle.sticker.TextStickerData;
import app.ui.misc.UiUtils;

/**
 * A text sticker: a TextView whose rounded background shows the chosen colour when the text was
 * entered with a background (stickerData.withBackground). Padding set on the sticker goes to the
 * text, so a background reaches past the letters.
 */
public class TextStickerView extends StickerView {
    /**
     * Assigned in onCreateContentView during the base constructor. It has no initialiser, so the
     * assignment survives when this class's own field setup runs afterwards.
     */
    public TextView textView;
    public TextStickerData stickerData;

    public TextStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View onCreateContentView(Context context) {
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        textView.setTextColor(0xFFFFFFFF);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(UiUtils.dp(6));
        // Colour 0 is fully transparent, so no background shows until the drawable is given a
        // colour.
        background.setColor(0);
        textView.setBackground(background);
        return textView;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Until onCreateContentView has run, textView is null and the padding stays on the
        // sticker, whose layout does not use it.
        if (textView != null) {
            textView.setPadding(left, top, right, bottom);
        } else {
            super.setPadding(left, top, right, bottom);
        }
    }
}
