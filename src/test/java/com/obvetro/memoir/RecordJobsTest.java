/*
 * Exercises the audio recorder under Robolectric with a simulated microphone. Each test creates an
 * article, records segments by clicking the recorder's buttons, and checks the WAV files, the
 * local AUDIO content rows and, where it syncs, the block on the server. The @Before hook installs
 * the Tone source, the clip-length provider and the record permission, and @After removes the
 * source so later tests get no microphone. segment runs one record-and-pause cycle and returns its
 * PCM byte count; adding the 44-byte header predicts each file's size.
 */
package com.obvetro.memoir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import app.model.MediaItem;
import app.model.MediaType;
import app.writing.WritingDao;
import com.obvetro.memoir.ui.ArticleEditActivity;
import com.obvetro.memoir.ui.AudioRecordActivity;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class RecordJobsTest extends AppTestBase {

	/** The microphone: a tone, given at the pace a real one gives it (16 samples a millisecond). */
	static final class Tone implements ShadowAudioRecord.AudioRecordSource {
		/**
		 * Counts samples across calls so that the sine wave stays continuous from one buffer to
		 * the next.
		 */
		long sample;

		@Override
		public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
			try {
				// Sleeps one millisecond per 16 samples, so reading 1600 samples takes about 100
				// ms. Recorded size therefore grows with wall-clock time, as with a real 16 kHz
				// microphone.
				Thread.sleep(size / 16);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			for (int i = 0; i < size; i++) {
				// Gives a 440 Hz sine sampled at 16000 per second with peak 8000, well inside the
				// short range.
				data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample++ / 16000));
			}
			return size;
		}
	}

	@Before
	public void microphone() {
		ShadowAudioRecord.setSource(new Tone());
		// ShadowMediaPlayer needs a duration for each data source; clipInfo supplies it from the
		// recorded files.
		ShadowMediaPlayer.setMediaInfoProvider(RecordJobsTest::clipInfo);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
	}

	@After
	public void noMicrophone() {
		// Clears the static source so that no later test class records the tone.
		ShadowAudioRecord.clearSource();
	}

	/**
	 * An article with no content yet, tapped in the outline, opens the recorder; two segments with a pause between,
	 * played back, finished: one merged AUDIO block, pushed, and the editor opens.
	 */
	@Test
	public void recordedClipBecomesAnAudioBlock() throws Exception {
		home();
		long userId = userId();
		long[] article = article(userId, "河边的夏天");
		// The article has no content, so tapping it in the outline goes through TransferActivity
		// to the recorder.
		AudioRecordActivity record = (AudioRecordActivity) EditorJobsTest.throughTransfer(EditorJobsTest.articleTap(article[0], userId));
		View root = record.getWindow().getDecorView();
		// The first segment is started by the record button and the second by continue; their PCM
		// sizes are summed for the merged clip.
		long data = segment(record, R.id.circularRecordButton) + segment(record, R.id.ll_continue);
		// After a pause, the record button plays the recording back; the label then offers to
		// pause playback.
		click(root, R.id.circularRecordButton);
		assertTrue(visibleText(root), visibleText(root).contains("点击暂停播放"));
		// Playback lasts data/32 ms by clipInfo's rate, plus 500 ms of slack. For example, 64000
		// bytes play for 2000 ms, so the test idles 2500 ms.
		idle(data / 32 + 500);
		assertTrue(visibleText(root), visibleText(root).contains("点击播放"));
		click(root, R.id.ll_complete);
		ArticleEditActivity editor = (ArticleEditActivity) next();
		// Runs the queued services that upload the clip and push the content block.
		runServices();
		waitUntil("the block on the server", () -> serverContents(article[1]).length() == 1);
		List<MediaItem> rows = audioRows(article[0], userId);
		assertEquals(1, rows.size());
		File merged = new File(rows.get(0).path);
		assertTrue(merged.getPath(), merged.getName().startsWith("merged_") && merged.getParentFile().getName().equals(".voice"));
		// pause and resume: the clip is the two segments one after the other
		assertEquals(44 + data, merged.length());
		JSONObject block = serverContents(article[1]).getJSONObject(0);
		assertEquals("AUDIO", block.getString("type"));
		// The server's file is found by the URL part after /files/ and must match the merged file
		// byte for byte.
		assertTrue(Arrays.equals(Files.readAllBytes(merged.toPath()), server.getFile(block.getString("url").replaceFirst(".*/files/", ""))));
		String shown = visibleText(editor.getWindow().getDecorView());
		assertTrue(shown, shown.contains("河边的夏天") && shown.contains(editor.getString(R.string.articleedit_click_to_stt)));
	}

	/** Re-record throws the segments away: finishing then keeps only what was recorded after it. */
	@Test
	public void rerecordDiscardsTheSegments() throws Exception {
		// Starts the recorder directly for user 7 without Home or a sign-in; the intent carries
		// what TransferActivity would pass on.
		AudioRecordActivity record = start(AudioRecordActivity.class, recordIntent(article(7, "河边的夏天")[0], 7));
		View root = record.getWindow().getDecorView();
		segment(record, R.id.circularRecordButton);
		File first = new File(record.recordPaths.get(0));
		click(root, R.id.ll_rerecord);
		// Re-record deletes the first segment's file, returns the prompt to start recording and
		// hides the re-record action.
		assertTrue(!first.exists() && visibleText(root).contains("点击开始录音") && !visibleText(root).contains("重录"));
		long data = segment(record, R.id.circularRecordButton);
		click(root, R.id.ll_complete);
		// The saved clip holds the header and the second segment only.
		assertEquals(44 + data, new File(audioRows(record.articleNode.localId, 7).get(0).path).length());
	}

	/** At the length limit recording stops, and it cannot be continued. */
	@Test
	@Config(instrumentedPackages = {"app.ui.misc", "com.obvetro.memoir.ui"})
	public void recordingStopsAtTheLengthLimit() throws Exception {
		AudioRecordActivity record = start(AudioRecordActivity.class, recordIntent(article(7, "河边的夏天")[0], 7));
		View root = record.getWindow().getDecorView();
		click(root, R.id.circularRecordButton);
		// Advances the main looper's clock by 50 minutes in one step, past the recorder's length
		// limit.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(50));
		waitUntil("the segment", () -> record.recordPaths.size() == 1);
		assertEquals("录音已达到最大时长限制", toastText());
		assertTrue(visibleText(root), visibleText(root).contains("点击播放"));
		// Clears the first toast so that the next assertion can only pass on a toast shown by
		// continue.
		ShadowToast.reset();
		click(root, R.id.ll_continue);
		assertEquals("录音已达到最大时长限制", toastText());
		// Continue neither restarts the recorder nor adds a segment.
		assertTrue(!record.recorder.recording && record.recordPaths.size() == 1);
	}

	/** Records one segment, started by the view given and paused by the record button; returns its size in PCM bytes. */
	static long segment(AudioRecordActivity record, int startId) {
		View root = record.getWindow().getDecorView();
		// Counts the existing segments first, so the new one is the path at index before.
		int before = record.recordPaths.size();
		click(root, startId);
		assertTrue(visibleText(root), visibleText(root).contains("点击暂停录音"));
		// One second of recording, about 16000 samples at the tone's pace.
		idle(1000);
		click(root, R.id.circularRecordButton);
		waitUntil("the segment", () -> record.recordPaths.size() == before + 1);
		assertTrue(visibleText(root), visibleText(root).contains("点击播放") && visibleText(root).contains("继续"));
		// The WAV header is 44 bytes, so subtracting it leaves the PCM bytes.
		long data = new File(record.recordPaths.get(before)).length() - 44;
		assertTrue(data > 0);
		return data;
	}

	/** The player knows a recorded clip's length from its WAV data: 32 bytes a millisecond. */
	static ShadowMediaPlayer.MediaInfo clipInfo(DataSource source) {
		// Searches the tmp and .voice external dirs, where segments and merged clips live; it
		// returns null for any other source.
		for (String dir : new String[] {"tmp", ".voice"}) {
			for (File clip : RuntimeEnvironment.getApplication().getExternalFilesDir(dir).listFiles()) {
				if (DataSource.toDataSource(clip.getPath()).equals(source)) {
					// At 16-bit mono and 16000 samples a second, PCM runs 32 bytes a millisecond,
					// so 32044 bytes give a 1000 ms clip.
					return new ShadowMediaPlayer.MediaInfo((int) ((clip.length() - 44) / 32), 0);
				}
			}
		}
		return null;
	}

	/** The extras TransferActivity hands the recorder: the article tap's own. */
	static Intent recordIntent(long article, long userId) {
		// Reuses the article-tap intent and only retargets it at AudioRecordActivity, so the
		// extras are the same.
		return EditorJobsTest.articleTap(article, userId).setClass(RuntimeEnvironment.getApplication(), AudioRecordActivity.class);
	}

	/** An article of the user's outline, on the server and on this phone, with no content yet: {local id, server id}. */
	static long[] article(long userId, String title) throws Exception {
		// Creates the outline entry on the server first, because the local row needs the server id
		// it returns.
		JSONObject created = new JSONObject(send("user-outlines/createOutline", new JSONObject().put("userId", userId).put("parentId", 0)
				.put("title", title).put("position", 1).put("isArticle", 1))).getJSONObject("obj");
		ContentValues values = new ContentValues();
		values.put("userId", userId);
		values.put("name", title);
		values.put("orderNum", 1);
		values.put("parentId", 0);
		values.put("serverId", created.getLong("id"));
		// The local row is linked to the server id and marked pushed, with the server's copy
		// already in place.
		values.put("pushed", 1);
		values.put("isArticle", 1);
		values.put("createTime", System.currentTimeMillis());
		values.put("updateTime", System.currentTimeMillis());
		WritingDao dao = new WritingDao(RuntimeEnvironment.getApplication());
		dao.openDatabase();
		long local = dao.insertChapter(values);
		dao.close();
		return new long[] {local, created.getLong("id")};
	}

	static JSONArray serverContents(long serverArticle) {
		try {
			// Checked exceptions become AssertionError, so this can be called inside waitUntil
			// lambdas.
			return new JSONObject(send("article-contents/queryContent", new JSONObject().put("articleId", serverArticle))).getJSONArray("obj");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static List<MediaItem> audioRows(long article, long userId) {
		WritingDao dao = new WritingDao(RuntimeEnvironment.getApplication());
		dao.openDatabase();
		List<MediaItem> rows = dao.queryContentsByParent(article, userId);
		dao.close();
		// Keeps only the AUDIO rows among the article's contents.
		rows.removeIf(item -> item.type != MediaType.AUDIO);
		return rows;
	}
}
