/*
 * Shows filing information as a vertical RecyclerView list backed by FilingInfoAdapter, under a
 * title bar that sits below the status bar. applyTheme sets the page background for dark or light
 * mode and rebinds the list. It runs at the end of onCreate and again whenever
 * onConfigurationChanged is called, so a change of mode repaints the page without rebuilding its
 * views. Only the back icon handles clicks, and it goes through onBackPressed.
 */
package com.obvetro.memoir.ui;

import app.ui.misc.FilingInfoAdapter;
import app.ui.misc.SpacingDecoration;
import app.ui.misc.ViewUtils;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;

public class PutOnFileActivity extends BaseActivity implements View.OnClickListener {
    public RecyclerView recyclerView;
    public FilingInfoAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_put_on_file);
        super.onCreate(savedInstanceState);
        // The spacer view takes the status bar height, pushing the title below the status bar.
        findViewById(R.id.v_status).getLayoutParams().height = ViewUtils.getStatusBarHeight(this);
        TextView title = (TextView) findViewById(R.id.tv_title);
        ViewUtils.setTitleSize(title, 3.2f);

        Drawable drawable = ViewUtils.createCornerDrawable(0xffffffff, 0xfff5f5f5, new float[]{0.0f});
        findViewById(R.id.rl_title).setBackground(drawable);
        ImageView backView = (ImageView) findViewById(R.id.iv_back);
        backView.setImageDrawable(ViewUtils.createStateDrawable(0xff000000, 0x00ffffff,
                R.mipmap.back, R.mipmap.back, android.R.attr.state_pressed));
        backView.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.rcv);
        // Orientation 1 is LinearLayoutManager.VERTICAL, and the layout is not reversed.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, 1, false);
        linearLayoutManager.setOrientation(1);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new SpacingDecoration(1));
        adapter = new FilingInfoAdapter(this);
        recyclerView.setAdapter(adapter);
        applyTheme();
    }

    public final void applyTheme() {
        boolean isNightMode = ViewUtils.isDarkMode(this);
        LinearLayout parent = (LinearLayout) findViewById(R.id.ll_parent);
        // The background is dark grey in night mode and light grey otherwise.
        parent.setBackgroundColor(isNightMode ? 0xff555555 : 0xfff2f2f2);
        // The null check lets applyTheme run before the adapter exists; notifyDataSetChanged
        // rebinds every visible row.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        }
    }
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyTheme();
    }
}
