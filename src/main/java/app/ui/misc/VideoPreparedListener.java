/*
 * Starts the player activity's video view as soon as its media is prepared, so playback begins
 * without any further action from the user.
 */
package app.ui.misc;

import android.media.MediaPlayer;

import com.obvetro.memoir.ui.VideoPlayerActivity;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final VideoPlayerActivity activity;

    public VideoPreparedListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        activity.videoView.start();
    }
}
