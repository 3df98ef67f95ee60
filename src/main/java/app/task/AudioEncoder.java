/*
 * Turns queued sample blocks into a WAV file, and the recorder thread and this HandlerThread meet
 * only at the lock-free queue. The header goes in first with a data size of zero. Samples are
 * appended after it, and the final message rewrites the header once the total is known.
 */
package app.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Writes the recorded blocks to the output file on its own thread, as 16-bit mono PCM WAV data
 * (the audio tools of NativeUtil read that format, whatever the file name ends with). The recorder
 * adds blocks to pendingChunks; message 0 writes what is pending every 200 ms, message 1 writes the
 * rest, fills in the WAV sizes, closes the file and ends the thread.
 */
public final class AudioEncoder extends HandlerThread implements Handler.Callback {
	public final ConcurrentLinkedQueue<AudioChunk> pendingChunks = new ConcurrentLinkedQueue<AudioChunk>();
	public Handler handler;

	private final RandomAccessFile file;
	private final int sampleRate;
	private long dataLength = 0;

	public AudioEncoder(File outputFile, int sampleRate) throws IOException {
		super("AudioEncoder");
		this.sampleRate = sampleRate;
		file = new RandomAccessFile(outputFile, "rw");
		// Truncating drops whatever an earlier recording left in the file, so the 44-byte
		// placeholder header starts a fresh file.
		file.setLength(0);
		file.write(header());
		// start() must come before getLooper(), which waits until the thread has its looper; the
		// handler then runs handleMessage on this thread.
		start();
		handler = new Handler(getLooper(), this);
		handler.sendEmptyMessageDelayed(0, 200L);
	}

	@Override
	public boolean handleMessage(Message msg) {
		try {
			writePending();
			// Pending blocks are written in both cases, so message 1 also flushes everything
			// queued before it.
			if (msg.what == 1) {
				// Removing the queued tick keeps a later message 0 from writing to the closed
				// file.
				handler.removeMessages(0);
				file.seek(0);
				file.write(header());
				file.close();
				quitSafely();
			} else {
				handler.sendEmptyMessageDelayed(0, 200L);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}

	private void writePending() throws IOException {
		AudioChunk chunk;
		while ((chunk = pendingChunks.poll()) != null) {
			// Each sample takes two bytes, little-endian as WAV stores them, so a block of 640
			// samples becomes 1280 bytes.
			ByteBuffer bytes = ByteBuffer.allocate(chunk.samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
			for (short sample : chunk.samples) {
				bytes.putShort(sample);
			}
			file.write(bytes.array());
			dataLength += bytes.capacity();
		}
	}

	// RIFF/WAVE header of 44 bytes for 16-bit mono PCM holding dataLength bytes
	private byte[] header() {
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size counts the 36 header bytes after this field plus the data, so 32000 data
		// bytes give 32036.
		header.putInt(0x46464952).putInt((int) (36 + dataLength)).putInt(0x45564157); // "RIFF", "WAVE"
		header.putInt(0x20746d66).putInt(16).putShort((short) 1).putShort((short) 1); // "fmt ", PCM, mono
		// Byte rate is the sample rate times 2 bytes, with a block align of 2 and 16 bits per
		// sample; at 16000 Hz that is 32000 bytes a second.
		header.putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16);
		header.putInt(0x61746164).putInt((int) dataLength); // "data"
		return header.array();
	}
}
