/*
 * Puts the article preview's audio controls back to their idle state when playback finishes. It
 * clears the activity's playing flag, shows the play icon, moves the seek bar back to 0 and shows
 * "00:00".
 */
package app.ui.misc;

import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.ArticlePreviewActivity;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final ArticlePreviewActivity activity;
    public final ImageView playButton;
    public final SeekBar progressBar;
    public final TextView timeText;

    public PlaybackCompletionListener(ArticlePreviewActivity activity, ImageView playButton, SeekBar progressBar, TextView timeText) {
        this.activity = activity;
        this.playButton = playButton;
        this.progressBar = progressBar;
        this.timeText = timeText;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // This clears the activity's shared playing flag, so the activity's state agrees with the
        // play icon set on the next line.
        activity.playing = false;
        playButton.setImageResource(R.mipmap.play);
        progressBar.setProgress(0);
        timeText.setText("00:00");
    }
}
