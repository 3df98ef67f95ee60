/*
 * Runnable posted to the fragment's playbackHandler with two jobs chosen by mode. Mode 0 reloads
 * the pages once through loadPages(true). Any other mode is a repeating tick: while audioPlayer is
 * playing, it passes the current position and duration to bookPageView.selectAudio and reposts
 * itself 100 ms later. The tick stops by itself the first time the player is null or not playing.
 */
package app.ui.misc;

import android.media.MediaPlayer;

import com.obvetro.memoir.ui.ArticleFragment;

public final class FragmentPlaybackTask implements Runnable {
    public final ArticleFragment fragment;
    public final int mode;

    public FragmentPlaybackTask(ArticleFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                ArticleFragment fragment = this.fragment;
                fragment.loadPages(true);
            }
            break;
            default:
                MediaPlayer player = fragment.audioPlayer;
                if (player != null && player.isPlaying()) {
                    if (fragment.bookPageView != null) {
                        // 滚动页面+滚动波形
                        if (fragment.audioPlayer != null && fragment.currentAudioPath != null) {
                            // MediaPlayer reports both values in milliseconds, and they are passed
                            // on unchanged.
                            int currentPosition = fragment.audioPlayer.getCurrentPosition();
                            int duration = fragment.audioPlayer.getDuration();
                            fragment.bookPageView.selectAudio(currentPosition, duration, fragment.currentAudioPath, true);
                        }
                    }
                    // The repost happens whenever the player is playing, even if the view or the
                    // path is null. The loop only ends once playback stops.
                    fragment.playbackHandler.postDelayed(this, 100);
                }
                break;
        }
    }
}
