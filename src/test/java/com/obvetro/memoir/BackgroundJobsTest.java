/*
 * Robolectric tests that drive the app through AppTestBase's helpers (home, login, start, next,
 * waitUntil, idle) against the shared test server, checking work that runs off the main screens.
 * One test records a crash while the server port is unreachable and sees it uploaded at the next
 * launch. Another shows that without the log config the crash stays in the external crash
 * directory. Others cover analytics reports, push callbacks and the old voice list. The message
 * helper fills SDK message objects by reflection, so the receivers get the same fields an SDK
 * would set.
 */
package com.obvetro.memoir;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.common.AppSettings;
import app.common.MemoirApiClient;
import app.writing.WritingDao;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.obvetro.memoir.receiver.MeizuPushReceiver;
import com.obvetro.memoir.receiver.MiPushReceiver;
import com.obvetro.memoir.service.HonorService;
import com.obvetro.memoir.ui.AudioEditActivity;
import com.obvetro.memoir.ui.HomeActivity;
import com.obvetro.memoir.ui.HomeFragment;
import com.obvetro.memoir.ui.LauncherActivity;
import com.obvetro.memoir.ui.MainActivity;
import com.obvetro.memoir.ui.OutlineReferFragment;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Crash reports, analytics, push callbacks, the legacy voice list. */
public class BackgroundJobsTest extends AppTestBase {

	/** Sets the fields a push SDK fills in its message objects. */
	static <T> T message(T message, Object... fieldsAndValues) throws Exception {
		// Reads the varargs as name/value pairs, so an odd count throws on the missing value.
		// getDeclaredField looks only at the object's own class. For example, ("command",
		// "register", "resultCode", 0L) sets two fields.
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			Field f = message.getClass().getDeclaredField((String) fieldsAndValues[i]);
			// The message fields need not be public, so access is opened before Field.set.
			f.setAccessible(true);
			f.set(message, fieldsAndValues[i + 1]);
		}
		return message;
	}

	/** A crash while offline is zipped under .report; the next launch uploads it to memoir/crash/ and clears it. */
	@Test
	public void crashReportUploadedAtNextLaunch() throws Exception {
		server.setSysParam("ADR_LOG_CONFIG", "{}");
		home();
		assertTrue(AppSettings.getInstance().getBoolean("KEY_BOL_REPORT_LOG"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Nothing listens on port 1, so the crash handler cannot send and must keep the zip on
		// disk.
		MemoirApiClient.setServer("http://127.0.0.1:1");
		// The uncaught exception goes to the app's default handler on that thread, and join
		// returns only after the handler has finished writing.
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("boom at start");
		});
		crashing.start();
		crashing.join();
		// The real port comes back only after the crash, so the upload can happen at the next
		// launch.
		MemoirApiClient.setServer("http://127.0.0.1:" + server.getPort());
		server.setSysParam("ADR_LOG_CONFIG", "{\"userId\":\"-\"}");

		File reports = new File(RuntimeEnvironment.getApplication().getFilesDir(), ".report");
		File[] zips = reports.listFiles();
		assertEquals(1, zips.length);
		// The zip's name ends with the exception message, here "boom at start" plus ".zip".
		assertTrue(zips[0].getName().endsWith("boom at start.zip"));
		byte[] zip = Files.readAllBytes(zips[0].toPath());
		// ISO-8859-1 maps each byte to one char, so the raw zip can be searched for the stored
		// entry name "crash-".
		assertTrue(new String(zip, "ISO-8859-1").contains("crash-"));

		start(LauncherActivity.class, new Intent());
		next();
		waitUntil("the upload", () -> server.getFile("memoir/crash/" + zips[0].getName()) != null);
		assertArrayEquals(zip, server.getFile("memoir/crash/" + zips[0].getName()));
		// A successful upload deletes the zip, and the report flag is then false under the changed
		// config.
		assertEquals(0, reports.listFiles().length);
		assertFalse(AppSettings.getInstance().getBoolean("KEY_BOL_REPORT_LOG"));
	}

	/** The crash report's gate: without a matching remote log config a crash is only written to the crash dir, never zipped or sent. */
	@Test
	public void crashWithoutLogConfigStaysLocal() throws Exception {
		home();
		// No ADR_LOG_CONFIG was set for this run, so the report flag starts false.
		assertFalse(AppSettings.getInstance().getBoolean("KEY_BOL_REPORT_LOG"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("quiet");
		});
		crashing.start();
		crashing.join();

		// The crash file goes under the app's external files dir, which needs the mounted state
		// set above.
		File[] crashes = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "crash").listFiles();
		assertEquals(1, crashes.length);
		assertTrue(new String(Files.readAllBytes(crashes[0].toPath()), "UTF-8").contains("Caused by: quiet"));
		// The .report directory is never created when reporting is off.
		assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), ".report").exists());
	}

	/** The user funnel level reaches the server as a user property; a reference-chapter add records a function click. */
	@Test
	public void funnelLevelAndFunctionClickReachServer() throws Exception {
		HomeActivity home = home();
		long user = login(home, R.id.iv_invite, "13800003333");

		HomeFragment homeFragment = null;
		for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof HomeFragment) {
				homeFragment = (HomeFragment) f;
			}
		}
		// Page 0 of the outline pager is the reference outline, whose rows carry the add icon.
		OutlineReferFragment refer = (OutlineReferFragment) homeFragment.outlinePagerAdapter.getFragment(0);
		waitUntil("the reference outline", () -> refer.chapterList.getChildCount() > 0);
		RecyclerView.ViewHolder row = refer.chapterList.findViewHolderForAdapterPosition(0);
		row.itemView.findViewById(R.id.iv_add).performClick();
		idle(200);
		// The add waits on a confirmation dialog; the function click is sent only after OK.
		click(latestDialog().getWindow().getDecorView(), R.id.tv_ok);
		waitUntil("the function click", () -> !server.getFunctionClicks().isEmpty());
		JSONObject clickRecord = server.getFunctionClicks().get(0);
		assertEquals("点击大纲", clickRecord.getString("clickFrom"));
		assertFalse(clickRecord.getBoolean("vip"));
		assertEquals(user, clickRecord.getJSONObject("user").getLong("id"));

		// The level is computed and reported by queued services, so they must run before the
		// setting is read.
		runServices();
		int level = AppSettings.getInstance().getIntSetting("KEY_INT_NEW_USER_LEVEL");
		assertEquals(7, level);
		// The server keeps user properties as a JSON string; a missing or unparsable value counts
		// as not arrived yet.
		waitUntil("the level report", () -> {
			try {
				return new JSONObject(server.getUser(user).getString("properties")).getInt("level") == level;
			} catch (Exception e) {
				return false;
			}
		});
	}

	/** Xiaomi, Meizu and Honor tokens go to the server; a failed register keeps the old one; a Xiaomi click opens the launcher. */
	@Test
	public void pushTokensReachServer() throws Exception {
		home();
		long user = userId();
		Context app = RuntimeEnvironment.getApplication();

		MiPushReceiver mi = new MiPushReceiver();
		// A register command with result code 0 carries the new token in commandArguments and
		// sends it to the server.
		mi.onCommandResult(app, message(new MiPushCommandMessage(), "command", "register", "resultCode", 0L, "commandArguments", Arrays.asList("mi-reg-1")));
		waitUntil("the Xiaomi token", () -> "mi-reg-1".equals(server.getUser(user).optString("pushToken")));
		// A nonzero result code is ignored. After a second of idling, both the server and the
		// receiver's mRegId still hold the first token.
		mi.onCommandResult(app, message(new MiPushCommandMessage(), "command", "register", "resultCode", 70000001L, "commandArguments", Arrays.asList("mi-reg-2")));
		idle(1000);
		assertEquals("mi-reg-1", server.getUser(user).optString("pushToken"));
		assertEquals("mi-reg-1", mi.mRegId);

		new MeizuPushReceiver().onRegisterStatus(app, message(new RegisterStatus(), "pushId", "mz-1"));
		waitUntil("the Meizu token", () -> "mz-1".equals(server.getUser(user).optString("pushToken")));

		// The service is built and created through Robolectric, so onNewToken runs on a live
		// instance; the token is also saved under KEY_STR_PUSH_TOKEN.
		Robolectric.buildService(HonorService.class).create().get().onNewToken("honor-1");
		waitUntil("the Honor token", () -> "honor-1".equals(server.getUser(user).optString("pushToken")));
		assertEquals("honor-1", AppSettings.getInstance().getStringSetting("KEY_STR_PUSH_TOKEN"));

		// Even an empty message opens LauncherActivity. Because it starts outside an activity, the
		// intent needs FLAG_ACTIVITY_NEW_TASK.
		mi.onNotificationMessageClicked(app, new MiPushMessage());
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LauncherActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	/** The legacy voice list (no screen starts it) shows the voice rows newest first; its record button opens the recorder. */
	@Test
	public void voiceListNewestFirst() throws Exception {
		// Joins every thread named InitTask, so it has ended before this test writes to the
		// database.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("InitTask".equals(t.getName())) {
				t.join();
			}
		}
		WritingDao dao = new WritingDao(RuntimeEnvironment.getApplication());
		dao.openDatabase();
		String[] paths = {"/sdcard/voice/old.m4a", "/sdcard/voice/new.wav"};
		for (int i = 0; i < paths.length; i++) {
			ContentValues row = new ContentValues();
			// The createTime and updateTime values are 1000 for old.m4a and 1001 for new.wav; the
			// list must put the 1001 row first.
			row.put("createTime", 1000L + i);
			row.put("updateTime", 1000L + i);
			row.put("path", paths[i]);
			((SQLiteDatabase) dao.db).insert("voice", null, row);
		}
		dao.close();

		MainActivity list = start(MainActivity.class, new Intent());
		RecyclerView rv = list.findViewById(R.id.recycler_voice_list);
		// The empty label is hidden because two rows exist.
		assertEquals(View.GONE, list.findViewById(R.id.tv_empty).getVisibility());
		assertEquals(2, rv.getAdapter().getItemCount());
		// The row title is the file name without its extension: "new.wav" shows as "new".
		assertEquals("new", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_voice_title)).getText().toString());
		assertEquals("old", ((TextView) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_voice_title)).getText().toString());

		click(list.getWindow().getDecorView(), R.id.tv_record);
		Intent recorder = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AudioEditActivity.class.getName(), recorder.getComponent().getClassName());
	}
}
