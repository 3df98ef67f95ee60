/*
 * Runs the welcome guide: four image-and-caption pages in a horizontal pager that snaps one page
 * at a time, a row of dots that marks the current page, and a start button. selectPage keeps
 * currentPage and the dot colors in step and logs each page view. onCreate records the start time
 * and queues handler message 0 for two seconds later. onDestroy logs the maxPage field and the
 * seconds since start against the current page number, and removes that message if it is still
 * pending.
 */
package com.obvetro.memoir.ui;

import app.ui.misc.ActionClickListener;
import app.ui.misc.LabeledValue;
import app.ui.misc.WelcomePageAdapter;
import app.ui.misc.WelcomeTouchListener;
import app.ui.misc.ViewUtils;
import app.ui.misc.AlbumHandler;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.m_2;

import app.common.ColorUtils;

import com.obvetro.memoir.R;
import com.obvetro.widget.PageRecyclerViewH;

import java.util.ArrayList;

public class WelcomeActivity extends BaseActivity {
	public int currentPage = 0;
	public long startTime = 0L;
	public int maxPage = 0;
	public WelcomePageAdapter pagerAdapter;
	public PageRecyclerViewH pagerView;
	public ArrayList<LabeledValue> guideItems;
	public AlbumHandler handler;
	public boolean finished = false;
	public ArrayList<View> indicatorViews;
	public LinearLayout indicatorLayout;
	public static final int DEFAULT_PAGE = 0;

	/**
	 * Out-of-range indexes, or calls before the dots exist, are ignored; otherwise every dot gets
	 * a fresh oval, theme-colored for index and translucent black for the rest.
	 */
	public final void selectPage(int index){
		if ((this.indicatorViews != null) && (index >= 0) && (index < this.indicatorViews.size())){
			this.currentPage = index;
			ViewUtils.logEvent(33,"view_page:" + index);
			int themeColor = ColorUtils.getThemeColor();
			for (int i = 0; i < this.indicatorViews.size(); i++){
				View itemView = this.indicatorViews.get(i);
				GradientDrawable itemShape = new GradientDrawable();
				itemShape.setShape(1);
				if(i == index){
					itemShape.setColor(themeColor);
				}else{
					itemShape.setColor(0x4D000000);
				}
				itemView.setBackground(itemShape);
			}
		}
	}

	@Override
	public final void onBackPressed(){
		ViewUtils.logEvent(33,"exit_by_back:page_" + this.currentPage);
		super.onBackPressed();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState){
		setContentView(R.layout.activity_welcome);
		super.onCreate(savedInstanceState);
		// Start time for the stay time logged in onDestroy.
		this.startTime = System.currentTimeMillis();
		ViewUtils.logEvent(33,"CLICK");

		this.handler = new AlbumHandler(this, 0);

		ConstraintLayout root = (ConstraintLayout)findViewById(R.id.csl_parent);
		int[] colors = { 0xFFFFFFFF, ColorUtils.getThemeColor()};
		GradientDrawable background = new GradientDrawable();
		// Type 1 is a radial gradient, white at the center and fading to the theme color at 0.8 of
		// the screen width, e.g. 864px on a 1080px-wide screen.
		background.setGradientType(1);
		background.setColors(colors);
		background.setGradientRadius(ViewUtils.getScreenWidth() * 0.8F);
		background.setGradientCenter(0.5F, 0.5F);
		root.setBackground(background);

		this.guideItems = new ArrayList<>();
		this.guideItems.add(new LabeledValue(R.mipmap.welcome_voice, "用声音开始您的故事", "打造三维回忆录"));
		this.guideItems.add(new LabeledValue(R.mipmap.welcome_outline, "丰富大纲目录", "结构化整理人生故事"));
		this.guideItems.add(new LabeledValue(R.mipmap.welcome_inviter, "家族协作共创", "将零碎故事编织成完整家族史诗"));
		this.guideItems.add(new LabeledValue(R.mipmap.welcome_privacy, "隐私传承两不误", "自定义分享范围"));

		this.pagerView = (PageRecyclerViewH)findViewById(R.id.recycler_view);
		// Orientation 0 is horizontal; without reverse layout the first guide page is on the left.
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, 0, false);
		this.pagerView.setLayoutManager(layoutManager);
		new PagerSnapHelper().attachToRecyclerView(this.pagerView);
		this.pagerAdapter = new WelcomePageAdapter(this.guideItems);
		this.pagerView.setAdapter(this.pagerAdapter);
		this.pagerView.addOnItemTouchListener(new WelcomeTouchListener(this));
		this.pagerView.addOnScrollListener(new m_2(6, this));

		this.indicatorLayout = ((LinearLayout)findViewById(R.id.ll_indicators));
		if ((this.indicatorLayout != null) && (this.guideItems != null)){
			this.indicatorViews = new ArrayList();
			// One 8dp dot per guide item with 4dp on each side, so four items take 4 × 16dp = 64dp
			// of row width.
			int size = ViewUtils.dp2px(8.0F);
			int margin = ViewUtils.dp2px(4.0F);
			int k = 0;
			while (k < this.guideItems.size()){
				View view = new View(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
				layoutParams.setMargins(margin, 0, margin, 0);
				view.setLayoutParams(layoutParams);
				GradientDrawable dot = new GradientDrawable();
				dot.setShape(1);
				dot.setColor(0x4D000000);
				view.setBackground(dot);
				this.indicatorLayout.addView(view);
				this.indicatorViews.add(view);
				k++;
			}
			// Marks the first dot once all dots exist; selectPage would ignore the call before
			// that.
			selectPage(0);
		}

		Button judgeView = (Button)findViewById(R.id.btn_use_immediately);
		ViewUtils.applyTextSize(judgeView, 3.0F);
		int themeColor = ColorUtils.getThemeColor();
		float cornerRadius = ViewUtils.dp2px(8.0F);
		GradientDrawable normalDrawable = new GradientDrawable();
		normalDrawable.setColor(themeColor);
		normalDrawable.setCornerRadius(cornerRadius);
		GradientDrawable pressedDrawable = new GradientDrawable();
		pressedDrawable.setColor(ColorUtils.scaleAlpha(0.8F, themeColor));
		pressedDrawable.setCornerRadius(cornerRadius);
		StateListDrawable stateDrawable = new StateListDrawable();
		stateDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
		// The empty state set matches any state, so it must be added after the pressed state;
		// StateListDrawable uses the first match.
		stateDrawable.addState(new int[0], normalDrawable);

		judgeView.setBackground(stateDrawable);
		judgeView.setOnClickListener(new ActionClickListener(3, this));
		// Message 0 is removed in onDestroy, so it is not delivered if the screen closes within
		// the two seconds.
		this.handler.sendEmptyMessageDelayed(0, 2000L);
	}
	
	@Override
	public final void onDestroy(){
		super.onDestroy();
		ViewUtils.logEvent(33,"max_page:" + this.maxPage);
		// Stay time is rounded to whole seconds, e.g. 4600 ms gives 4.6 and then 5.
		int stayTime = Math.round((float)(System.currentTimeMillis() - this.startTime) / 1000.0F); // 这个就是停留页面的时间
		// page index to 1-based page number, 0 when out of range
		int pageNumber;
		switch (this.currentPage){
			case 0:
				pageNumber = 1;
				break;
			case 1:
				pageNumber = 2;
				break;
			case 2:
				pageNumber = 3;
				break;
			case 3:
				pageNumber = 4;
				break;
			default:
				pageNumber = 0;
		}
		// Page number 0 marks an unknown page and logs no stay time.
		if (pageNumber != 0) {
			ViewUtils.logStayTime(pageNumber, stayTime);
		}
		if (this.handler != null)
		{
			this.handler.removeMessages(0);
		}
	}
}
