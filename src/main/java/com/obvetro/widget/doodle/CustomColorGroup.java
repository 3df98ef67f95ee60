/*
 * Adds no behaviour to ColorGroup and has only the layout constructor, so it is made by inflation
 * rather than in code.
 */
package com.obvetro.widget.doodle;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The colour row of the shape stickers (lines, arrows, circles, rectangles); the same colours as
 * the pen's ColorGroup, checked on its own.
 */
public class CustomColorGroup extends ColorGroup {

    public CustomColorGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
