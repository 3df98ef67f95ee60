/*
 * Seeks the media player of the holder's adapter activity when the user drags the seek bar. Touch
 * start and stop need no handling.
 */
package app.ui.misc;

import android.widget.SeekBar;

/** Updates playback position when the seek bar moves. */
public final class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final AudioViewHolder owner;

    public PlaybackSeekListener(AudioViewHolder owner) {
        this.owner = owner;
    }

    @Override
public void onProgressChanged(SeekBar seekBar, int progress,
                                                boolean fromUser) {
        // Only user drags seek, so progress set from code does not feed back into the player, and
        // a missing activity or player skips the seek. progress is passed to seekTo as
        // milliseconds, so the bar's range must be in milliseconds.
        if (fromUser
                && owner.adapter.activity != null
                && owner.adapter.activity.mediaPlayer != null) {
            owner.adapter.activity.mediaPlayer
                    .seekTo(progress);
        }
    }

    @Override
public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
