/*
 * Routes a MediaPlayer completion to the screen given as target, with kind deciding how target is
 * cast and what it does. Kinds 0 and 1 stop playback in the article editor or article fragment,
 * kind 2 marks the audio editor paused, and any other kind restarts the video view.
 */
package app.ui.misc;

import android.media.MediaPlayer;

import com.obvetro.memoir.ui.ArticleEditActivity;
import com.obvetro.memoir.ui.ArticleFragment;
import com.obvetro.memoir.ui.AudioEditActivity;
import com.obvetro.memoir.ui.VideoPlayerActivity;

/** Bridges MediaPlayer completion callbacks back to the owning screen. */
public final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {

    public final Object target;
    public final int kind;

    public MediaCompletionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
public void onCompletion(MediaPlayer player) {
        switch (kind) {
            case 0:
                ((ArticleEditActivity) target).stopPlayback();
                break;
            case 1:
                ((ArticleFragment) target).stopAudio();
                break;
            case 2:
                ((AudioEditActivity) target).mPaused = true;
                break;
            default:
                ((VideoPlayerActivity) target).videoView.start();
                break;
        }
    }
}
