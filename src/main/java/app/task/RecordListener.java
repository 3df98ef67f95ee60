/*
 * onDataRead carries no samples, so listeners read the recorder's public fields for the latest
 * block and level.
 */
package app.task;

/**
 * Hears from the recorder thread of AudioRecorder: onDataRead after each block the microphone
 * gives, onRecordFinished once the recording has stopped and its file is written.
 */
public interface RecordListener {
	void onDataRead();

	void onRecordFinished(String path);
}
