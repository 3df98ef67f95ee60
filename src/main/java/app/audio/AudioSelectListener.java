/*
 * A single no-argument callback, so one implementation handles cursor, zoom and range changes
 * alike.
 */
package app.audio;

/**
 * Listener of the audio wave: told when the cursor, the zoom or the cut range has moved.
 */
public interface AudioSelectListener {
	void updatePlayback();
}
