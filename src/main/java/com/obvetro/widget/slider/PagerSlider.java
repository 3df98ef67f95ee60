/*
 * Shows a row of tabs in a horizontally scrolling strip and draws a marker (a line or a dot) under
 * the current tab. The tabs are children of tabsContainer. Text size and color come from the
 * layout attributes in ATTRS. Each tab's look is set by passing the tab, its index and its
 * selected state to tabViewProvider, which starts out as tabStyle. onDraw places the marker from
 * currentIndex and positionOffset. setCurrentItem moves the strip so the chosen tab is centred and
 * then redraws.
 */
package com.obvetro.widget.slider;

import app.ui.misc.ViewUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.CommonUtils;

import com.obvetro.memoir.R;

import tabs.TabStyle;
import app.widget.TagAdapter;

/**
 * 标签列表
 *
 */
public class PagerSlider extends HorizontalScrollView {

	// @formatter:off
	public static final int[] ATTRS = new int[] {
			android.R.attr.textSize,
			android.R.attr.textColor
	};
	// @formatter:on

	public final LinearLayout tabsContainer;
	/**
	 * Number of tab children that updateTabViews and onDraw work through; it should not exceed the
	 * child count of tabsContainer.
	 */
	public int tabCount;

	/**
	 * Tab from which the marker is drawn, which can differ from selectedPosition, the tab whose
	 * text is styled as selected.
	 */
	public int currentIndex = 0;
	public int selectedPosition = 0;
	/**
	 * Treated as the fraction of the way from currentIndex to the next tab; 0 puts the marker
	 * right on currentIndex.
	 */
	public float positionOffset = 0;

	/**
	 * Default that is replaced in the constructor by the layout's textSize in pixels, or by
	 * Math.round(2.2) = 2 when the attribute is absent.
	 */
	public float textSize = 2.2f;
	public int textColor = 0xFF666666;
	public int selectedTextColor = 0xFF666666;

	/**
	 * Built once from the resolved attributes; setTextColor, setTextSize and setSelectedTextColor
	 * write into it, so tabs only see those changes while tabStyle is still tabViewProvider.
	 */
	public final TabStyle tabStyle;
	public TagAdapter tabViewProvider;

	/**
	 * pixel width of indicator
	 */
	public float indicatorWidth = 3;
	/**
	 * pixel height of indicator
	 */
	public float indicatorHeight = 3;
	public int indicatorColor = 0xFF666666;
	public final Paint indicatorPaint;
	/**
	 * Last offset passed to scrollTo; scrollToTab skips scrolling when the new offset equals it,
	 * whatever the current scroll position is.
	 */
	public int scrollTarget = 0;
	public final RectF indicatorRect = new RectF();
	public boolean lineIndicator = false;

    public PagerSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

		// Stretches tabsContainer to the viewport width when the tabs together are narrower than
		// the view.
		setFillViewport(true);
		// Without this the view would be marked as not drawing, and onDraw would not run for the
		// marker.
		setWillNotDraw(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		// get styles from layout
		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);

		textSize = a.getDimensionPixelSize(0, Math.round(textSize));
		textColor = a.getColor(1, textColor);

		a.recycle();

		// Created after reading the attributes so it gets the layout's values; selectedTextColor
		// is still its field default here.
		tabStyle = new TabStyle(textColor, textSize, selectedTextColor);
		tabViewProvider = tabStyle;

		// get styles from code
		indicatorPaint = new Paint();
		indicatorPaint.setAntiAlias(true);
		indicatorPaint.setStyle(Paint.Style.FILL);

        setHorizontalFadingEdgeEnabled(true);
        setFadingEdgeLength(ViewUtils.dpToPx(30));
        setOverScrollMode(OVER_SCROLL_NEVER);
	}

	/**
	 * Returns the currently selected page.
	 */
	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Returns the tab layout.
	 */
	public LinearLayout getTabsContainer() {
		return tabsContainer;
	}

	/**
	 * Modify text of second tab
	 */
	public final void setSecondTabText(String text) {
		// Needs at least two tabs, and the second one must contain a TextView with id tv_content.
		if (tabsContainer.getChildCount() <= 1) {
			return;
		}
		TextView textView = (TextView) tabsContainer.getChildAt(1).findViewById(R.id.tv_content);
		textView.setText(text);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		final int height = getHeight();

		indicatorPaint.setColor(indicatorColor);
		// A null child means currentIndex is outside the children, so nothing is drawn.
		final View currentTab = tabsContainer.getChildAt(currentIndex);
		if (currentTab == null) {
			return;
		}

		float left = currentTab.getLeft();
		float right = currentTab.getRight();
		// Blends the span toward the next tab. For example, with current 0..100, next 100..220 and
		// an offset of 0.5, left becomes 50.
		if (positionOffset > 0 && currentIndex < tabCount - 1) {
			final View nextTab = tabsContainer.getChildAt(currentIndex + 1);
			final float nextTabLeft = nextTab.getLeft();
			final float nextTabRight = nextTab.getRight();
			left = left + positionOffset * (nextTabLeft - left);
			right = CommonUtils.scaleOffset(nextTabRight, right, positionOffset, right);
		}

		// Narrows the span to indicatorWidth around its centre. For example, 50..160 with a width
		// of 3 gives sideOffset 53.5 and 103.5..106.5; a width larger than the span widens it
		// instead.
		float sideOffset = (right - left - indicatorWidth) / 2.0f;
		left = left + sideOffset;
		right = right - sideOffset;

		if(lineIndicator) {
			indicatorRect.left = left;
			indicatorRect.right = right;
			indicatorRect.top = height - indicatorHeight;
			indicatorRect.bottom = height;
			// A corner radius of half the height gives the line rounded ends.
			canvas.drawRoundRect(indicatorRect,  indicatorHeight/2, indicatorHeight/2, indicatorPaint);
		}else {
			// Dot mode: a circle with a radius of 2dp whose centre sits d/2 above 8dp below the
			// tab's top edge, at the centre of the span.
			int d = ViewUtils.dpToPx(2);
			float top = currentTab.getTop() + ViewUtils.dpToPx(8);
			canvas.drawCircle((left + right) / 2, top - d / 2.0f, d, indicatorPaint);
		}
	}

	/**
	 * Sets the position of the current tab.
	 */
	public void setCurrentItem(int position) {
		// positionOffset is reset so the marker sits exactly on the tab rather than between two
		// tabs.
		scrollToTab(position, 0);
		this.positionOffset = 0;
		this.currentIndex = position;
		this.selectedPosition = position;
		updateTabViews();
		invalidate();
	}

	/**
	 * Sets the indicator color.
	 * 
	 * @param color
	 *            color value.
	 */
	public void setIndicatorColor(int color) {
		this.indicatorColor = color;
		invalidate();
	}

	/**
	 * Sets the height of the line indicator.
	 * 
	 * @param dp
	 *            value in pixels.
	 */
	public void setIndicatorHeight(float dp) {
		this.indicatorHeight = dp;
		invalidate();
	}

	/**
	 * Sets the width of the indicator.
	 * 
	 * @param dp
	 *            value in pixels.
	 */
	public void setIndicatorWidth(float dp) {
		this.indicatorWidth = dp;
		invalidate();
	}

	/**
	 * Sets the line indicator.
	 * 
	 * @param lineIndicator if true the style is line, else the style is a dot.
	 */
	public void setLineIndicator(boolean lineIndicator) {
		// No invalidate here, so the new style shows on the next redraw.
		this.lineIndicator = lineIndicator;
	}

	/**
	 * Sets the selected text color.
	 * 
	 * @param color
	 *            color value.
	 */
	public void setSelectedTextColor(int color) {
		this.selectedTextColor = color;
		if (tabStyle != null) {
			tabStyle.selectedTextColor = color;
		}
		updateTabViews();
	}

	/**
	 * Sets the tab view provider.
	 * 
	 * @param provider
	 *            provider instance
	 */
	public void setTabViewProvider(TagAdapter provider) {
		// A null provider is ignored and the previous one is kept.
		if (provider != null) {
			this.tabViewProvider = provider;
			if (tabCount > 0) {
				updateTabViews();
			}
		}
	}

	/**
	 * Sets the text color.
	 * 
	 * @param color
	 *            color value.
	 */
	public void setTextColor(int color) {
		this.textColor = color;
		if (tabStyle != null) {
			tabStyle.textColor = color;
		}
		updateTabViews();
	}

	/**
	 * Sets the text size.
	 * 
	 * @param dp
	 *            text size value.
	 */
	public void setTextSize(float dp) {
		this.textSize = dp;
		if (tabStyle != null) {
			tabStyle.textSize = dp;
		}
		updateTabViews();
	}

	public final void scrollToTab(int tabPosition, int positionOffset) {
		if (tabCount == 0 || tabPosition >= tabsContainer.getChildCount()) {
			return;
		}
		final View tabView = tabsContainer.getChildAt(tabPosition);
		if (tabView == null) {
			return;
		}
		final int childLeft = tabView.getLeft();
		final int childRight = tabView.getRight();
		// Centres the tab in the view. For example, a tab at 300..400 in a 360px-wide view gives
		// 350 - 180 = 170, plus the positionOffset argument.
		final int offset = (int) ((childLeft + childRight) / 2.0f - getWidth() / 2.0f) + positionOffset;
		
		if(offset != scrollTarget) {
			scrollTarget = offset;
			scrollTo(offset, 0);
		}
	}

	public final void updateTabViews() {
		for (int i = 0; i < tabCount; i++) {
			final View tabView = tabsContainer.getChildAt(i);
			// The selected state comes from selectedPosition, not from currentIndex.
			final boolean selected = i == selectedPosition;
			tabViewProvider.updateView(tabView, i, selected);
		}
	}
}
