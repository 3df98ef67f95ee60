/*
 * A RecyclerView whose height is capped at maxHeight when that is positive. The cap is read from
 * the MaxHeightRecyclerView attributes or set with setMaxHeight. onMeasure rewrites the incoming
 * height spec before RecyclerView measures.
 */
package com.obvetro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;

public class RCVMaxHeight extends RecyclerView {
    public int maxHeight = -1;

    public RCVMaxHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView);
            // getLayoutDimension also accepts match_parent and wrap_content, which come back as
            // negative values and so leave the cap off.
            maxHeight = a.getLayoutDimension(0, -1);
            a.recycle();
        }
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        if (maxHeight > 0) {
            final int heightSize = MeasureSpec.getSize(heightSpec);
            final int heightMode = MeasureSpec.getMode(heightSpec);
            // When the parent offers no limit, or more than the cap, the spec becomes AT_MOST
            // maxHeight. With a cap of 500, an EXACTLY 800 spec becomes AT_MOST 500, so short
            // content can be smaller still, while an offered 300 is left alone.
            if (heightMode == MeasureSpec.UNSPECIFIED || heightSize > maxHeight) {
                heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    public RCVMaxHeight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView);
            maxHeight = a.getLayoutDimension(0, -1);
            a.recycle();
        }
    }
}
