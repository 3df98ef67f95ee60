// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer, because GSYVideoPlayer is not served by Maven here.
// A plain FrameLayout: the video (android.widget.VideoView, so android.media.MediaPlayer underneath),
// a thumbnail shown until playback starts, a top bar with the back button and the title, and a
// fullscreen button at the bottom right. Only the members the app calls.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;

public class StandardGSYVideoPlayer extends FrameLayout {

    /** Player events the host may follow. */
    public interface VideoCallBack {
        void onPrepared(String url);

        void onAutoComplete(String url);
    }

    private final VideoView videoView;
    private final FrameLayout thumbContainer;
    private final ImageView backButton;
    private final TextView titleTextView;
    private final ImageView fullscreenButton;

    private String url;
    private boolean looping;
    private int playPosition;
    private int pausedPosition = -1;
    private VideoCallBack callBack;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        int pad = dp(8);

        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        thumbContainer = new FrameLayout(context);
        addView(thumbContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout topBar = new LinearLayout(context);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        backButton.setPadding(pad, pad, pad, pad);
        topBar.addView(backButton, new LinearLayout.LayoutParams(dp(44), dp(44)));
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setSingleLine(true);
        topBar.addView(titleTextView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        fullscreenButton.setPadding(pad, pad, pad, pad);
        addView(fullscreenButton, new LayoutParams(dp(44), dp(44), Gravity.BOTTOM | Gravity.END));

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(looping);
                thumbContainer.setVisibility(View.GONE);
                if (callBack != null) {
                    callBack.onPrepared(url);
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (callBack != null) {
                    callBack.onAutoComplete(url);
                }
            }
        });
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    /**
     * Sets the source (a local path or a URL) and the title. Nothing is cached here, whatever
     * cacheWithPlay and cachePath say.
     */
    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        this.url = url;
        titleTextView.setText(title);
        return url != null && url.length() > 0;
    }

    public void setThumbImageView(View view) {
        thumbContainer.removeAllViews();
        if (view != null) {
            thumbContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setPlayPosition(int position) {
        playPosition = position;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setVideoAllCallBack(VideoCallBack callBack) {
        this.callBack = callBack;
    }

    public void startPlayLogic() {
        if (url == null || url.length() == 0) {
            return;
        }
        videoView.setVideoPath(url);
        // The position is used as a start offset in milliseconds here, while in GSYVideoPlayer
        // setPlayPosition only tags the player's item position in a list and setSeekOnStart sets
        // the start offset.
        if (playPosition > 0) {
            videoView.seekTo(playPosition);
        }
        videoView.start();
    }

    public void onVideoPause() {
        if (videoView.isPlaying()) {
            pausedPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    public void onVideoResume() {
        if (pausedPosition >= 0) {
            videoView.seekTo(pausedPosition);
            videoView.start();
            pausedPosition = -1;
        }
    }
}
