/*
 * Shows a notices screen with a gradient background running from a fixed color to the theme color,
 * a back button and a NoticeAdapter list. It toggles between the list and an empty-state layout
 * depending on whether notices holds any items.
 */
package com.obvetro.memoir.ui;

import app.common.ColorUtils;
import app.ui.misc.NoticeAdapter;
import app.ui.misc.ViewUtils;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;

import java.util.ArrayList;

public class NoticeActivity extends BaseActivity implements View.OnClickListener {
    public LinearLayout emptyLayout;
    public ArrayList notices;
    public RecyclerView list;
    public NoticeAdapter adapter;

    public NoticeActivity() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_notice);
        super.onCreate(savedInstanceState);
        // The list is created empty here, so the visibility check below shows the empty-state
        // layout during onCreate.
        this.notices = new ArrayList();
        int themeColor = ColorUtils.getThemeColor();
        int[] colors = new int[]{-1, themeColor};
        LinearLayout parentLayout = (LinearLayout)this.findViewById(R.id.ll_parent);
        GradientDrawable background = new GradientDrawable();
        background.setGradientType(1);
        background.setColors(colors);
        // The gradient radius is 80% of the screen height, for example 1600 px on a screen 2000 px
        // tall. The gradient is centred in the middle of the layout.
        float radius = (float)ViewUtils.getScreenHeight() * 0.8F;
        background.setGradientRadius(radius);
        background.setGradientCenter(0.5F, 0.5F);
        parentLayout.setBackground(background);
        ImageView backView = (ImageView)this.findViewById(R.id.iv_back);
        backView.setImageDrawable(ViewUtils.createPressedSelector(-16777216, 16777215, R.mipmap.back, R.mipmap.back, 16842919));
        backView.setOnClickListener(this);
        ViewUtils.applyTextSize((TextView)this.findViewById(R.id.tv_title), 3.2F);
        this.list = (RecyclerView)this.findViewById(R.id.rcv_notice);
        this.adapter = new NoticeAdapter(this);
        this.list.setLayoutManager(new LinearLayoutManager(this, 1, false));
        this.list.setAdapter(this.adapter);
        this.emptyLayout = (LinearLayout)this.findViewById(R.id.ll_empty_state);
        ViewUtils.applyTextSize((TextView)this.findViewById(R.id.tv_empty_state), 3.0F);
        // Exactly one of emptyLayout and list is visible. A null or empty notices list shows the
        // empty state.
        if (this.notices != null && !this.notices.isEmpty()) {
            this.emptyLayout.setVisibility(View.GONE);
            this.list.setVisibility(View.VISIBLE);
        } else {
            this.emptyLayout.setVisibility(View.VISIBLE);
            this.list.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_back) {
            // Back goes through onBackPressed rather than finish, so the activity's normal back
            // handling applies.
            this.onBackPressed();
        }

    }
}
