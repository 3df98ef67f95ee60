/*
 * Reports every MediaPlayer error as unhandled by returning false, so the player's completion
 * listener is called next.
 */
package app.ui.misc;

import android.media.MediaPlayer;

public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        return false;
    }
}
