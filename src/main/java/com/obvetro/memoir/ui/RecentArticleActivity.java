/*
 * Sets up the recent-articles list for the user id given in the intent: a vertical RecyclerView
 * bound to an ArticleAdapter, a scroll listener and a background task, each of which is handed
 * this activity.
 */
package com.obvetro.memoir.ui;

import app.ui.misc.ArticleAdapter;
import app.ui.misc.RecentArticleCloseListener;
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

public class RecentArticleActivity extends BaseActivity {
    public final ArrayList articles = new ArrayList();
    /**
     * Stays -1 when the intent has no userId extra.
     */
    public long userId = -1;

    /**
     * The articles list and this paging state are not read in this file; they are public fields of
     * the activity that the scroll listener and background task receive.
     */
    public int pageIndex = 0;
    public boolean loading = false;
    public boolean hasMore = true;

    public ImageView backButton;
    public RecyclerView recyclerView;
    public ArticleAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_recent_article);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        userId = intent.getLongExtra("userId", -1);

        backButton = findViewById(R.id.iv_back);

        StateListDrawable backButtonStl = ViewUtils.createTintSelector(-10066330, 6710886, R.mipmap.back, R.mipmap.back, android.R.attr.state_pressed);
        backButton.setImageDrawable(backButtonStl);


        TextView tv_title = findViewById(R.id.tv_title);
        ViewUtils.scaleTextSize(tv_title, 3.5f);

        recyclerView = findViewById(R.id.rv_articles);
        // Orientation 1 is LinearLayoutManager.VERTICAL, not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));

        adapter = new ArticleAdapter(this);
        recyclerView.setAdapter(adapter);

        backButton.setOnClickListener(new RecentArticleCloseListener(this));

        final m_2 loadMoreListener = new m_2(5, this);
        recyclerView.addOnScrollListener(loadMoreListener);

        // Started last, after the adapter and scroll listener are attached to the RecyclerView.
        new BackgroundTask(11, this).start();
    }
}
