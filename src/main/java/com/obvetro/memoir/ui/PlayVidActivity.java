/*
 * Plays one video with a StandardGSYVideoPlayer, using the URL and thumbnail extras from the
 * intent, and closes at once when the URL is empty. A single-thread executor created in onCreate
 * runs one background job with a new ImageView and is shut down in onDestroy. Pause and resume are
 * forwarded to the player. A tap on the root layout, or the back key, clears the player callback
 * and closes the screen with a slide-out animation.
 */
package com.obvetro.memoir.ui;

import app.ui.misc.PlayVidBackListener;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.media.i_2;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvetro.memoir.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlayVidActivity extends BaseActivity implements View.OnClickListener {

    public ExecutorService executor;
    public StandardGSYVideoPlayer videoPlayer;
    public String videoUrl;
    public String thumbPath;
    public String thumbUrl;

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_playvid);
        super.onCreate(savedInstanceState);
        executor = Executors.newSingleThreadExecutor();
        RelativeLayout parent = (RelativeLayout) findViewById(R.id.rl_parent);
        parent.setOnClickListener(this);
        Intent intent = getIntent();
        videoUrl = intent.getStringExtra("vid_url");
        thumbPath = intent.getStringExtra("vid_thumb");
        thumbUrl = intent.getStringExtra("vid_thumb_url");
        // With no URL there is nothing to play, so the activity finishes before any player setup.
        if(TextUtils.isEmpty(videoUrl)){
            finish();
            return;
        }

        videoPlayer = (StandardGSYVideoPlayer) findViewById(R.id.standardGSYVideoPlayer);
        videoPlayer.setVisibility(View.VISIBLE);
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);
        videoPlayer.getBackButton().setOnClickListener(new PlayVidBackListener(PlayVidActivity.this));
        videoPlayer.getFullscreenButton().setVisibility(View.GONE);
        ImageView iv = new ImageView(PlayVidActivity.this);
        // Hands the detached ImageView to work on the executor's single thread, off the main
        // thread.
        executor.execute(new i_2(PlayVidActivity.this, 27, iv));

        // The true flag tells the GSY player to cache while playing; playback starts at position 0
        // and loops.
        videoPlayer.setUp(videoUrl, true,  null, "");
        videoPlayer.setPlayPosition(0);
        videoPlayer.setLooping(true);
        videoPlayer.startPlayLogic();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }

    @Override
    public final void onPause() {
        super.onPause();
        videoPlayer.onVideoPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        videoPlayer.onVideoResume();
    }

    @Override
    public final void onBackPressed() {
        // The player's callbacks are removed before finishing, so none reach the closing activity.
        videoPlayer.setVideoAllCallBack(null);
        finish();
        // No enter animation; the screen leaves with the bot_out animation.
        overridePendingTransition(0, R.anim.bot_out);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.rl_parent){
            onBackPressed();
        }
        else if(id == R.id.standardGSYVideoPlayer){
            onBackPressed();
        }
    }
}
