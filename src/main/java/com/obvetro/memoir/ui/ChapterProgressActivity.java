/*
 * Shows a vertical RecyclerView backed by a ChapterProgressAdapter for the user id passed in the
 * intent. onCreate sets the layout before super.onCreate so that BaseActivity can find v_status.
 * It then wires the back button and a scroll listener to this activity, and starts a
 * BackgroundTask last, once the adapter is attached.
 */
package com.obvetro.memoir.ui;

import app.ui.misc.ChapterProgressAdapter;
import app.ui.misc.ChapterProgressCloseListener;
import app.ui.misc.ViewUtils;

import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.m_2;

import com.obvetro.memoir.R;

import java.util.ArrayList;

import app.task.BackgroundTask;

public class ChapterProgressActivity extends BaseActivity {
    public RecyclerView chapterList;
    public ChapterProgressAdapter adapter;
    public ImageView backButton;
    public final ArrayList chapters = new ArrayList<>();
    public long userId;
    public int pageIndex;
    public boolean loading;
    public boolean hasMore;

    /**
     * userId starts at -1, the same value onCreate uses when the extra is missing; hasMore true is
     * the only value here that differs from the Java default.
     */
    public ChapterProgressActivity() {
        userId = -1;
        pageIndex = 0;
        loading = false;
        hasMore = true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_chapter_progress);
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        // -1 when the intent has no userId extra, matching the constructor's default.
        userId = intent.getLongExtra("userId", -1);
        backButton = this.findViewById(R.id.iv_back);
        StateListDrawable stateDrawable = ViewUtils.createStateDrawable(0xFF666666, 0x00666666, R.mipmap.back, R.mipmap.back, android.R.attr.state_pressed);
        backButton.setImageDrawable(stateDrawable);
        TextView title = this.findViewById(R.id.tv_title);
        ViewUtils.setTextSizeSp(title, 3.5F);
        chapterList = this.findViewById(R.id.rv_chapters);
        chapterList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new ChapterProgressAdapter(this);
        chapterList.setAdapter(adapter);
        backButton.setOnClickListener(new ChapterProgressCloseListener(this));
        // The scroll listener and the background task both receive this activity. The task starts
        // only after the list, adapter and listener are set up.
        chapterList.addOnScrollListener(new m_2(3, this));
        new BackgroundTask(2, this).start();
    }
}
