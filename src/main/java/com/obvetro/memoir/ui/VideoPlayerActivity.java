/*
 * Plays one video whose path arrives as the path extra, which the static startActivity helper
 * supplies. onCreate wires the back icon and the video surface to click listeners built with
 * different mode numbers. It attaches prepared and completion listeners only when a path is
 * present. onPause and onResume pause and resume playback along with the screen.
 */
package com.obvetro.memoir.ui;

import app.ui.misc.MediaCompletionListener;
import app.ui.misc.VideoPlayerClickListener;
import app.ui.misc.VideoPreparedListener;
import app.ui.misc.ViewUtils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.obvetro.memoir.R;

public class VideoPlayerActivity extends BaseActivity
{
	public RelativeLayout titleLayout;
	public VideoView videoView;
	public static final int DEFAULT_MODE = 0;

	/**
	 * Opens the player for the video file at path.
	 */
	public static void startActivity(Context context, String path) {
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra("path", path);
		context.startActivity(intent);
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_video_player);
		super.onCreate(savedInstanceState);
		this.titleLayout = ((RelativeLayout)findViewById(R.id.rl_title));
		this.videoView = ((VideoView)findViewById(R.id.video_view));
		this.titleLayout = ((RelativeLayout)findViewById(R.id.rl_title));
		ImageView backView = (ImageView)findViewById(R.id.iv_back);
		backView.setImageDrawable(ViewUtils.createStateDrawable(
			0xFFFFFFFF,
			0x00FFFFFF,
			R.mipmap.back,
			R.mipmap.back,
			android.R.attr.state_pressed
		));
		// Mode 0 goes to the back icon and mode 1 to the video surface, so one listener class
		// serves both.
		backView.setOnClickListener(new VideoPlayerClickListener(this,DEFAULT_MODE));
		
		this.videoView.setOnClickListener(new VideoPlayerClickListener(this,1));
		String path = getIntent().getStringExtra("path");
		// A null or empty path sets no video source and no listeners, leaving the player blank.
		if (!TextUtils.isEmpty(path))
		{
			this.videoView.setVideoURI(Uri.parse(path));
			this.videoView.setOnPreparedListener(new VideoPreparedListener(this));
			this.videoView.setOnCompletionListener(new MediaCompletionListener(3,this));
		}
	}
	
	@Override
	public final void onPause()
	{
		super.onPause();
		if (this.videoView != null) {
			this.videoView.pause();
		}
	}
	
	@Override
	public final void onResume()
	{
		super.onResume();
		if (this.videoView != null) {
			this.videoView.resume();
		}
	}
}
