/*
 * Drives AudioEditActivity through recording, inserting at the cursor, overriding, cutting,
 * playing and re-recording. Each test checks the saved WAV samples against exactly what the
 * microphone gave. The microphone is a ShadowAudioRecord source that hands out a square-wave tone
 * at 16 samples per ms of real time and counts the samples of each recording, so the expected
 * audio is rebuilt with tone and concat from those counts. Sample positions and times are tied
 * throughout by 16 samples per ms.
 */
package com.obvetro.memoir;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import app.model.MediaItem;
import app.model.MediaType;
import app.writing.WritingDao;
import com.branenor.filter.utils.NativeUtil;
import com.obvetro.memoir.ui.ArticleEditActivity;
import com.obvetro.memoir.ui.AudioEditActivity;
import com.obvetro.widget.wave.AudioWave;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The audio recorder and editor, reached from the article editor, with a microphone of Robolectric's own. */
public class AudioJobsTest extends AppTestBase {
	/**
	 * Amplitudes of the tone: a LOUD recording is saved unchanged, while a QUIET one gets raised
	 * by the volume step.
	 */
	static final int LOUD = 8000;
	static final int QUIET = 1000;

	Mic mic;

	/**
	 * Robolectric runs a frame as soon as one is asked for and moves its clock on by a frame each time; the wave's
	 * scroll, started again at each 40 ms tick of a recording, then keeps one looper step running for ever. Paused,
	 * frames wait for the clock the test moves on, as a screen's frames wait for the display.
	 */
	@Before
	public void microphone() {
		// the services of the last test's app are gone with it
		services.clear();
		ShadowChoreographer.setPaused(true);
		mic = new Mic(LOUD);
		// Every AudioRecord the app creates reads from this test's mic.
		ShadowAudioRecord.setSourceProvider(mic);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
	}

	@After
	public void unpause() {
		// Unpaused, so the next test's frames run as Robolectric normally runs them.
		ShadowChoreographer.setPaused(false);
	}

	/** From the editor's insert-audio item: a recording with its wave is returned and saved as an AUDIO block, as recorded. */
	@Test
	public void recordingIsInsertedIntoTheArticle() throws Exception {
		welcome();
		long userId = userId();
		long article = EditorJobsTest.writtenArticle(userId, "外婆的歌", "外婆常在灶台边哼歌。");
		ArticleEditActivity editor = EditorJobsTest.openArticle(article, userId);
		EditorJobsTest.insertMenuView(editor).findViewById(R.id.ll_menu_audio).performClick();
		AudioEditActivity edit = (AudioEditActivity) next();
		assertEquals("录音", edit.mRecordText.getText().toString());
		record(edit, 800);
		// 800 ms of recording must give the wave more than 10 frames.
		assertTrue(edit.mWave.getFrames().size() > 10);
		// mTimes holds the same length in ms that the wave shows.
		assertEquals(edit.mTimes.get(0).longValue(), edit.mWave.getDuration());
		click(edit.getWindow().getDecorView(), R.id.ll_complete);
		returnResult(edit, editor);
		MediaItem block = audioBlocks(article, userId).get(0);
		// The block's file must hold exactly the samples the mic gave, unchanged because LOUD
		// needs no raise in volume.
		assertArrayEquals(tone(LOUD, mic.given(0)), samples(block.path));
		// Runs the started services, after which the block reaches the server as the second
		// content, after the text.
		runServices();
		waitUntil("the block on the server", () -> EditorJobsTest.serverTypes(article).equals("[TXT, AUDIO]"));
	}

	/** Join: a paused recording goes on at its end, and a recording made with the cursor moved back goes in there. */
	@Test
	public void recordingsAreJoinedAtTheCursor() throws Exception {
		AudioEditActivity edit = newRecording();
		record(edit, 500);
		assertEquals("继续录音", edit.mRecordText.getText().toString());
		record(edit, 300);
		// The second recording follows the first at its end, so the file holds the two tones back
		// to back, and mTimes has the single length first.length / 16 ms.
		short[] first = concat(tone(LOUD, mic.given(0)), tone(LOUD, mic.given(1)));
		assertArrayEquals(first, samples(edit.mFilePaths.get(0)));
		assertEquals(Arrays.asList(first.length / 16L), edit.mTimes);

		// Dragging right by half the content moves the cursor back into the audio, strictly
		// between its start and end.
		drag(edit.mWave, edit.mWave.getContentLength() / 2);
		long cursor = edit.mWave.getCurrentPosition();
		assertTrue(cursor > 0 && cursor < first.length / 16);
		assertEquals("插入录音", edit.mRecordText.getText().toString());
		record(edit, 300);
		// The cursor in ms times 16 gives the sample index where the third recording goes; a
		// cursor at 250 ms splits at sample 4000.
		int at = (int) cursor * 16;
		short[] joined = concat(concat(Arrays.copyOf(first, at), tone(LOUD, mic.given(2))), Arrays.copyOfRange(first, at, first.length));
		assertArrayEquals(joined, samples(edit.mFilePaths.get(0)));
		assertEquals(joined.length / 16, edit.mWave.getDuration());

		click(edit.getWindow().getDecorView(), R.id.ll_complete);
		Intent result = shadowOf(edit).getResultIntent();
		// A changed recording returns EXTRA_BOL_HASCHANGE and the same path it was opened with,
		// now holding the joined audio.
		assertTrue(result.getBooleanExtra("EXTRA_BOL_HASCHANGE", false));
		assertEquals(edit.getIntent().getStringExtra("path"), result.getStringExtra("path"));
		assertArrayEquals(joined, samples(result.getStringExtra("path")));
	}

	/** The recorder's other mode: switched to override, a recording replaces the audio from the cursor to the end. */
	@Test
	public void overrideReplacesFromTheCursor() throws Exception {
		File voice = EditorJobsTest.wavFile("voice.wav", 16000);
		AudioEditActivity edit = start(AudioEditActivity.class, new Intent().putExtra("path", voice.getAbsolutePath()));
		idle(100);
		drag(edit.mWave, edit.mWave.getContentLength() / 2);
		long cursor = edit.mWave.getCurrentPosition();
		// ll_insert switches the recorder from insert to override mode, as the new button text
		// shows.
		click(edit.getWindow().getDecorView(), R.id.ll_insert);
		assertEquals("覆盖录音", edit.mRecordText.getText().toString());
		record(edit, 300);
		// Only the samples before the cursor survive; the new tone replaces everything after it.
		short[] kept = Arrays.copyOf(samples(voice.getAbsolutePath()), (int) cursor * 16);
		assertArrayEquals(concat(kept, tone(LOUD, mic.given(0))), samples(edit.mFilePaths.get(0)));
	}

	/** Cut from an audio block's edit button: the selected span is cut out and the block saved with the rest. */
	@Test
	public void cutSelectionFromAnAudioBlock() throws Exception {
		welcome();
		long userId = userId();
		long article = EditorJobsTest.writtenArticle(userId, "外婆的歌", "外婆常在灶台边哼歌。");
		File voice = EditorJobsTest.wavFile("voice.wav", 32000);
		EditorJobsTest.addBlock(userId, article, 2, "AUDIO", voice.getAbsolutePath(), null);
		ArticleEditActivity editor = EditorJobsTest.openArticle(article, userId);
		EditorJobsTest.row(editor, 1).findViewById(R.id.iv_audio_edit).performClick();
		AudioEditActivity edit = (AudioEditActivity) next();
		assertEquals(Arrays.asList(2000L), edit.mTimes);
		View root = edit.getWindow().getDecorView();
		click(root, R.id.ll_clip);
		// The first ll_clip tap only enters cutting mode, swapping the record row for the cancel
		// row. The second tap cuts.
		assertTrue(edit.mWave.cutting && edit.mCancelLayout.isShown() && !edit.mRecordLayout.isShown());
		long from = edit.mWave.cutStartTime;
		// The selection runs from a point inside the audio to its end at 2000 ms.
		assertTrue(from > 0 && edit.mWave.cutEndTime == 2000);
		click(root, R.id.ll_clip);
		// What is left is the audio before the selection start, that is, from * 16 samples.
		short[] kept = Arrays.copyOf(samples(voice.getAbsolutePath()), (int) from * 16);
		assertArrayEquals(kept, samples(edit.mFilePaths.get(0)));
		assertEquals(from, edit.mWave.getDuration());
		click(root, R.id.ll_complete);
		returnResult(edit, editor);
		assertArrayEquals(kept, samples(audioBlocks(article, userId).get(0).path));
	}

	/** Volume: a quiet recording is made louder to about -19 dB; a loud one stays as recorded (recordingIsInsertedIntoTheArticle). */
	@Test
	public void quietRecordingIsNormalised() throws Exception {
		mic = new Mic(QUIET);
		ShadowAudioRecord.setSourceProvider(mic);
		AudioEditActivity edit = newRecording();
		record(edit, 400);
		short[] saved = samples(edit.mFilePaths.get(0));
		// The saved length stays the sample count the mic gave; only the volume changes.
		assertEquals(mic.given(0), saved.length);
		assertEquals(-19.0, new NativeUtil().getVolume(edit.mFilePaths.get(0)), 0.1);
		// Sample 0 lies in the tone's positive half and sample 16 in its negative half. Both
		// exceeding three times QUIET shows a gain above 3 with the sign kept.
		assertTrue(saved[0] > 3 * QUIET && saved[16] < -3 * QUIET);
	}

	/** Play: playback starts from the start at the end of the audio, the wave follows it, and the buttons come back at its end. */
	@Test
	public void playFollowsOnTheWave() throws Exception {
		File voice = EditorJobsTest.wavFile("voice.wav", 32000);
		// Robolectric's MediaPlayer needs media info for this source: 2000 ms long, with no
		// preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		AudioEditActivity edit = start(AudioEditActivity.class, new Intent().putExtra("path", voice.getAbsolutePath()));
		click(edit.getWindow().getDecorView(), R.id.ll_play);
		assertTrue(edit.mMediaPlayer.isPlaying());
		assertEquals("暂停", edit.mPlayText.getText().toString());
		assertTrue(!edit.mRecordLayout.isShown() && !edit.mClipLayout.isShown() && !edit.mCompleteLayout.isShown());
		// After 900 ms the wave's cursor must be within 100 ms of the player and past 500 ms.
		idle(900);
		assertEquals(edit.mMediaPlayer.getCurrentPosition(), edit.mWave.getCurrentPosition(), 100);
		assertTrue(edit.mWave.getCurrentPosition() > 500);
		// A further 1500 ms takes playback past its 2000 ms end, so completion has paused the
		// screen.
		idle(1500);
		assertTrue(edit.mPaused && !edit.mMediaPlayer.isPlaying());
		assertEquals("播放", edit.mPlayText.getText().toString());
		assertTrue(edit.mRecordLayout.isShown() && edit.mCompleteLayout.isShown());
	}

	/**
	 * Rules of the screen: audio left as it was returns no result; re-record drops all audio and the next recording
	 * replaces it; a 50-minute audio is read as 50 minutes (the native duration is in microseconds) and takes no more.
	 */
	@Test
	public void unchangedReRecordedAndFullAudio() throws Exception {
		File voice = EditorJobsTest.wavFile("voice.wav", 16000);
		AudioEditActivity edit = start(AudioEditActivity.class, new Intent().putExtra("path", voice.getAbsolutePath()));
		click(edit.getWindow().getDecorView(), R.id.ll_complete);
		// Nothing changed, so the screen finishes with no result intent at all.
		assertTrue(edit.isFinishing() && shadowOf(edit).getResultIntent() == null);

		edit = start(AudioEditActivity.class, new Intent().putExtra("path", voice.getAbsolutePath()));
		click(edit.getWindow().getDecorView(), R.id.ll_rerecord);
		// Re-record empties both the wave and the file list, and hides play and complete until
		// something is recorded.
		assertTrue(edit.mWave.getFrames().isEmpty() && edit.mFilePaths.isEmpty());
		assertTrue(edit.mRecordLayout.isShown() && !edit.mPlayLayout.isShown() && !edit.mCompleteLayout.isShown());
		record(edit, 300);
		click(edit.getWindow().getDecorView(), R.id.ll_complete);
		assertArrayEquals(tone(LOUD, mic.given(0)), samples(shadowOf(edit).getResultIntent().getStringExtra("path")));

		File full = new File(RuntimeEnvironment.getApplication().getFilesDir(), "full.wav");
		try (RandomAccessFile file = new RandomAccessFile(full, "rw")) {
			// 50 minutes at 32000 bytes per second gives 96,000,000 data bytes, which the screen
			// reads back as 3,000,000 ms.
			long data = 50 * 60 * 32000L;
			file.write(wavHeader((int) data));
			// setLength gives the file its full size without writing the data.
			file.setLength(44 + data);
		}
		edit = start(AudioEditActivity.class, new Intent().putExtra("path", full.getAbsolutePath()));
		assertEquals(Arrays.asList(3000000L), edit.mTimes);
		click(edit.getWindow().getDecorView(), R.id.ll_record);
		// At the limit, record is refused with a toast, and no recorder task starts.
		assertEquals("录音已达到最大时长限制~", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString());
		assertEquals(null, edit.mRecorderTask);
	}

	/** The screen the insert-audio item opens: the path of a recording yet to be made. */
	static AudioEditActivity newRecording() {
		File path = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("tmp"), "audio_new.mp3");
		return start(AudioEditActivity.class, new Intent().putExtra("path", path.getAbsolutePath()));
	}

	/** Taps record, lets the microphone give at least ms of sound, taps stop and waits until the recording is saved. */
	void record(AudioEditActivity edit, long ms) {
		View root = edit.getWindow().getDecorView();
		// The count of recordings before the tap tells the wait which Source belongs to this
		// recording.
		int before = mic.sources.size();
		click(root, R.id.ll_record);
		assertEquals("停止录音", edit.mRecordText.getText().toString());
		// The wait needs ms * 16 samples, so record(edit, 300) waits for 4800.
		waitUntil("the microphone", () -> mic.sources.size() > before && mic.given(before) >= ms * 16);
		click(root, R.id.ll_record);
		// Saved means the recorder task has cleared and the record button is enabled again.
		waitUntil("the recording saved", () -> edit.mRecorderTask == null && edit.mRecordLayout.isEnabled());
	}

	/** A finger moving the wave dx pixels to the right, which moves the cursor back. */
	static void drag(AudioWave wave, float dx) {
		long now = SystemClock.uptimeMillis();
		// The finger starts at the wave's centre and moves in four steps of dx / 4, 20 ms apart.
		float x = wave.getWidth() / 2f;
		float y = wave.getHeight() / 2f;
		wave.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			wave.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 4, y, 0));
		}
		// held still, then lifted: no fling follows
		wave.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		wave.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, x + dx, y, 0));
		idle(200);
	}

	static List<MediaItem> audioBlocks(long article, long userId) {
		WritingDao dao = new WritingDao(RuntimeEnvironment.getApplication());
		dao.openDatabase();
		List<MediaItem> blocks = new ArrayList<>();
		for (MediaItem item : dao.queryContentsByParent(article, userId)) {
			// Only AUDIO items are kept, in the order the dao returns them.
			if (item.type == MediaType.AUDIO) {
				blocks.add(item);
			}
		}
		dao.close();
		return blocks;
	}

	/** The samples of a 16 kHz mono 16-bit PCM WAV file, after checking that its header tells its true length. */
	static short[] samples(String path) throws Exception {
		ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(new File(path).toPath())).order(ByteOrder.LITTLE_ENDIAN);
		// The first 40 bytes must match the header built for the file's data length, which checks
		// the format fields and the total size at offset 4. The data size at offset 40 is then
		// checked on its own.
		assertArrayEquals(Arrays.copyOf(wavHeader(wav.capacity() - 44), 40), Arrays.copyOf(wav.array(), 40));
		assertEquals(wav.capacity() - 44, wav.getInt(40));
		// Everything after the 44-byte header is little-endian 16-bit samples, two bytes each.
		short[] samples = new short[(wav.capacity() - 44) / 2];
		wav.position(44);
		wav.asShortBuffer().get(samples);
		return samples;
	}

	static byte[] wavHeader(int dataLength) {
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		// Between the four-byte constants come the format chunk size 16, PCM format 1, one
		// channel, 16000 samples per second, 32000 bytes per second, 2 bytes per sample frame and
		// 16 bits, then the data length.
		header.putInt(0x46464952).putInt(36 + dataLength).putInt(0x45564157).putInt(0x20746d66).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16).putInt(0x61746164).putInt(dataLength);
		return header.array();
	}

	/** What the microphone gives: a 500 Hz square wave of the given amplitude. */
	static short[] tone(int amplitude, int count) {
		short[] samples = new short[count];
		for (int i = 0; i < count; i++) {
			// One period is 32 samples: 16 at +amplitude, then 16 at -amplitude.
			samples[i] = (short) (i % 32 < 16 ? amplitude : -amplitude);
		}
		return samples;
	}

	static short[] concat(short[] a, short[] b) {
		short[] all = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	/**
	 * A microphone for Robolectric's AudioRecord: each recording's reads block, as a device's do, until the 16 kHz
	 * tone has run for real that long, and each recording's samples are counted.
	 */
	static final class Mic implements ShadowAudioRecord.AudioRecordSourceProvider {
		final int amplitude;
		/**
		 * Keeps one Source per AudioRecord, while order keeps creation order so that given(n) can
		 * find the n-th recording. The ConcurrentHashMap and the lock on order let the recorder's
		 * thread and the test thread use them together.
		 */
		final Map<AudioRecord, Source> sources = new ConcurrentHashMap<>();
		final List<Source> order = new ArrayList<>();

		Mic(int amplitude) {
			this.amplitude = amplitude;
		}

		@Override
		public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
			return sources.computeIfAbsent(record, r -> {
				Source source = new Source();
				synchronized (order) {
					order.add(source);
				}
				return source;
			});
		}

		/** The samples given to the n-th recording. */
		int given(int n) {
			synchronized (order) {
				// A recording not yet started counts as 0 samples.
				return n < order.size() ? order.get(n).given : 0;
			}
		}

		final class Source implements ShadowAudioRecord.AudioRecordSource {
			final long start = System.nanoTime();
			/**
			 * volatile because the recorder thread writes it while the test thread reads it
			 * through given(n).
			 */
			volatile int given = 0;

			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				// 62500 ns is one sample at 16 kHz. A read waits until the real time since this
				// Source was made covers every sample already given plus this read, so the first
				// read of 640 samples returns after 40 ms.
				while ((System.nanoTime() - start) / 62500 < given + size) {
					try {
						Thread.sleep(2);
					} catch (InterruptedException e) {
						// When interrupted, the read gives no samples and keeps the interrupt flag
						// set for the caller.
						Thread.currentThread().interrupt();
						return 0;
					}
				}
				for (int i = 0; i < size; i++) {
					// The phase continues from given, so successive reads form one unbroken tone
					// equal to tone(amplitude, given).
					buffer[offset + i] = (short) ((given + i) % 32 < 16 ? amplitude : -amplitude);
				}
				given += size;
				return size;
			}
		}
	}
}
