/*
 * Playback and recording states; RecordRingUpdateListener animates bars only while RECORDING.
 */
package app.dialog;

public enum PlayState {

    IDLE,
    RECORDING,
    PAUSED,
    PLAYING;

}
