/*
 * When playback of a recording ends and the activity has a player, it stops the player if it still
 * reports playing, resets resumePosition to -1 and drops handler messages with code 3. In every
 * case the record button returns to PAUSED and the status text asks for a click to play.
 */
package app.ui.misc;

import android.media.MediaPlayer;

import app.dialog.PlayState;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.AudioRecordActivity;

/**
 * 录音回放完成监听
 */
public final class RecordCompletionListener implements MediaPlayer.OnCompletionListener {
    public final AudioRecordActivity activity;

    public RecordCompletionListener(AudioRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        AudioRecordActivity activity = this.activity;
        if (activity.mediaPlayer != null) {
            if (activity.mediaPlayer.isPlaying()) {
                activity.mediaPlayer.stop();
            }
            activity.resumePosition = -1;
            activity.handler.removeMessages(3);
        }
        // 恢复为暂停状态
        activity.recordButton.setState(PlayState.PAUSED);
        activity.statusText.setText(R.string.audiorecord_click_to_play);
    }
}
