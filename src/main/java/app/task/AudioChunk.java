/*
 * Keeps only the first length samples of the buffer, so each block holds exactly what one read
 * returned.
 */
package app.task;

import java.util.Arrays;

/**
 * One block of 16-bit PCM samples read from the microphone. The samples are copied, because the
 * recorder reads the next block into the same buffer.
 */
public final class AudioChunk {
	public final short[] samples;

	public AudioChunk(short[] buffer, int length) {
		this.samples = Arrays.copyOf(buffer, length);
	}
}
