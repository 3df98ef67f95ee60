/*
 * Sets up a 16-bit mono AudioRecord sized from the platform minimum and hands the reading to a
 * background task. The fields are public so that task and the screens can reach the buffer,
 * encoder, listener and the volatile flags written on one thread and read on another.
 */
package app.task;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone into outputFile. start() opens the AudioRecord and the encoder and runs
 * the read loop on a BackgroundTask (kind 0) while recording is true; clearing recording is the
 * signal to stop. volume is the root mean square of the last block read.
 */
public final class AudioRecorder {
	// 16 kHz mono 16-bit: enough for speech, and what the encoder writes
	public static final int SAMPLE_RATE = 16000;

	public final File outputFile;
	public volatile boolean recording = false;
	public volatile int volume = 0;
	public RecordListener listener;
	public AudioRecord audioRecord;
	public AudioEncoder encoder;
	public final int bufferSize;
	public final short[] buffer;

	public AudioRecorder(File outputFile) {
		this.outputFile = outputFile;
		int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// in samples: a 40 ms block at the least
		bufferSize = Math.max(minSize / 2, SAMPLE_RATE / 25);
		buffer = new short[bufferSize];
	}

	public void start() throws IOException {
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
		if (record.getState() != AudioRecord.STATE_INITIALIZED) {
			// A recorder that failed to initialize is released at once and reported as an
			// IOException, so start() never leaves one half set up.
			record.release();
			throw new IOException("AudioRecord not initialized");
		}
		try {
			encoder = new AudioEncoder(outputFile, SAMPLE_RATE);
		} catch (IOException e) {
			// If the output file cannot be opened, the recorder is released too, so the microphone
			// is not left held.
			record.release();
			throw e;
		}
		audioRecord = record;
		audioRecord.startRecording();
		// recording is set before the task starts, so its loop sees true from the first read.
		recording = true;
		new BackgroundTask(0, this).start();
	}
}
