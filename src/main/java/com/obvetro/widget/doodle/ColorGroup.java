/*
 * A horizontal RadioGroup whose radios are ColorRadio views. When the layout gives none, it fills
 * itself with COLORS at equal widths. The checked colour is found by the checked radio's ID and
 * set by an exact colour match. Enabling or disabling the group passes on to every radio.
 */
package com.obvetro.widget.doodle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * A row of pen colours (ColorRadio) of which one is checked. getCheckColor gives the checked
 * colour; setCheckColor checks the radio of that colour.
 */
public class ColorGroup extends RadioGroup {
    /**
     * The default palette, in display order. setCheckColor matches these exact ARGB values.
     */
    public static final int[] COLORS = {0xFFFFFFFF, 0xFF000000, 0xFFFF5151, 0xFFFFC300, 0xFF2EAD5B, 0xFF2E6FD8, 0xFF7A4FC2};

    public ColorGroup(Context context) {
        this(context, null);
    }

    public ColorGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A group written with no radios in the layout gets the standard colours.
        if (getChildCount() == 0) {
            addColors(COLORS);
        }
    }

    /**
     * Each radio gets a generated ID because check and getCheckedRadioButtonId work by ID. A width
     * of 0 with weight 1 gives every colour an equal share of the row.
     */
    public final void addColors(int[] colors) {
        for (int color : colors) {
            ColorRadio radio = new ColorRadio(getContext(), color);
            radio.setId(View.generateViewId());
            addView(radio, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
    }

    public int getCheckColor() {
        View checked = findViewById(getCheckedRadioButtonId());
        if (checked instanceof ColorRadio) {
            return ((ColorRadio) checked).color;
        }
        // With nothing checked, the fallback is the same value as PictureEditView's initial
        // penColor and markColor.
        return 0xFFFF5151;
    }

    /**
     * The first radio with exactly this colour is checked. If none matches, the checked radio
     * stays as it was.
     */
    public void setCheckColor(int color) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ColorRadio && ((ColorRadio) child).color == color) {
                check(child.getId());
                return;
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }
}
