/*
 * Shared base of the app's Robolectric tests. One HTTP server runs per test class, and the API
 * client is pointed at its port. Before each test the static singletons are cleared, so the new
 * App starts fresh. Helpers drive the app through its real screens: start or next opens an
 * activity, click presses a shown view and lets the looper run, and waitUntil polls a condition
 * while it advances the main looper and sleeps, so worker threads can progress. After each test,
 * the threads it started are joined, so their posts cannot land in the next test.
 */
package com.obvetro.memoir;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import app.common.Analytics;
import app.common.AppSettings;
import app.common.MemoirApiClient;
import app.common.OneKeyLoginManager;
import app.model.Outline;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import server.MemoirServer;

/**
 * Runs the app as a user would under Robolectric: the server stand-in on 127.0.0.1, the real App,
 * screens started as the app starts them, the main looper run while the app's worker threads work.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
	/**
	 * Static, so one server serves every test of a class and outlives the App that each test gets.
	 */
	protected static MemoirServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new MemoirServer();
		// Port 0 lets the server pick a free port. The port that start returns is where the API
		// client sends its requests.
		MemoirApiClient.setServer("http://127.0.0.1:" + server.start(0));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Each test gets a new App from Robolectric, as each start gets a new process: drop the statics that hold the last one's state. */
	@Before
	public void resetSingletons() throws ReflectiveOperationException {
		// FileProvider keeps its roots per authority: the last test's folders
		java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		// sCache is a private static field, so get(null) reads it without an instance.
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
		// Nulling these means no object bound to the last test's App is reused by this one.
		AppSettings.instance = null;
		MemoirApiClient.instance = null;
		Analytics.instance = null;
		// Consent is reset, so the first-run dialog that welcome clicks through appears again.
		OneKeyLoginManager.privacyAgreed = false;
		OneKeyLoginManager.instance = null;
		com.alipay.sdk.app.PayTask.answerNextPaymentForTest(null);
	}

	private java.util.Set<Thread> threadsBefore;

	/**
	 * Notes the threads running before the test. Also decodes a picture on this thread first: the
	 * native graphics runtime may abort the JVM ("Class not found: java/nio/FloatBuffer") when its
	 * first decode happens on one of the app's worker threads.
	 */
	@Before
	public void noteThreads() {
		// awaitWorkers later joins only the threads missing from this snapshot.
		threadsBefore = Thread.getAllStackTraces().keySet();
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		// A 2×2 ARGB_8888 picture is 16 bytes, so this warm-up costs almost nothing.
		android.graphics.Bitmap.createBitmap(2, 2, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		android.graphics.Bitmap decoded = android.graphics.BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
		decoded.copyPixelsToBuffer(java.nio.ByteBuffer.allocate(decoded.getByteCount()));
	}

	/** A test ends when the work it started has ended, as a process would: so no worker posts into the next test. */
	@After
	public void awaitWorkers() throws InterruptedException {
		// One deadline covers all threads, so the 5 s are shared, not given to each. Math.max
		// keeps every wait at least 1 ms, because join(0) would wait forever. A thread still alive
		// at the deadline is left running, and daemon threads are never waited for.
		long end = System.currentTimeMillis() + 5000;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!threadsBefore.contains(t) && !t.isDaemon()) {
				t.join(Math.max(1, end - System.currentTimeMillis()));
			}
		}
	}

	/** Runs the main looper for ms of its clock, giving worker threads real time in between. */
	protected static void idle(long ms) {
		// Each step is 100 ms of looper clock and about 20 ms of real sleep, so idle(500) is 5
		// steps. An ms that is not a multiple of 100 rounds up: idle(150) runs 2 steps.
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the app until cond holds, or fails after about 15 s of real time (and no fewer than 300 looper steps of 100 ms). */
	protected static void waitUntil(String what, BooleanSupplier cond) {
		// 300 steps of idle(100) sleep roughly 6 s in all, so normally the 15 s deadline ends the
		// loop. The step count decides only when steps run slowly.
		long end = System.currentTimeMillis() + 15000;
		for (int i = 0; i < 300 || System.currentTimeMillis() < end; i++) {
			if (cond.getAsBoolean()) {
				return;
			}
			idle(100);
		}
		// The condition is checked once more, so one that became true during the last step still
		// passes.
		assertTrue("timed out waiting for " + what, cond.getAsBoolean());
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the next screen the app starts, and starts it. */
	protected static Activity next() throws ClassNotFoundException {
		Intent found = nextIntent();
		// The intent must name its component explicitly, because the class is loaded from that
		// name.
		return start(Class.forName(found.getComponent().getClassName()).asSubclass(Activity.class), found);
	}

	/** Waits for the next screen the app starts, and gives its intent. */
	static Intent nextIntent() {
		Intent[] found = new Intent[1];
		// getNextStartedActivity removes the intent from the queue. The one-element array carries
		// it out of the lambda, which cannot assign a local.
		waitUntil("a started screen", () -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return found[0];
	}

	/** From the start to the welcome screen; the guest account exists by then. */
	static Activity welcome() throws Exception {
		return welcome(new Intent());
	}

	static Activity welcome(Intent launch) throws Exception {
		start(com.obvetro.memoir.ui.LauncherActivity.class, launch);
		// the first run's consent (work left from an earlier test may have shown another dialog since)
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// The consent dialog is recognised by its tv_btn view; every showing dialog that has
			// one is clicked.
			if (d.isShowing() && d.findViewById(R.id.tv_btn) != null) {
				d.findViewById(R.id.tv_btn).performClick();
			}
		}
		return next();
	}

	/** From the start to Home on a first run: consent, the welcome screen's "use now". */
	static com.obvetro.memoir.ui.HomeActivity home() throws Exception {
		Activity welcome = welcome();
		click(welcome.getWindow().getDecorView(), R.id.btn_use_immediately);
		com.obvetro.memoir.ui.HomeActivity home = (com.obvetro.memoir.ui.HomeActivity) next();
		// 欢迎页已自行 finish，系统随后销毁它
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(welcome);
		// Lets Home's first work run before the test goes on.
		idle(500);
		return home;
	}

	/** Logs in on the login screen with the code the server texts to the phone. */
	static void login(String phone) {
		login(start(com.obvetro.memoir.ui.LoginActivity.class, new Intent()), phone);
	}

	/** Logs in through the login screens a home icon opens for a guest (WeChat's, then the SMS login); returns the user id. */
	static long login(Activity home, int icon, String phone) throws Exception {
		click(home.getWindow().getDecorView(), icon);
		Activity wx = next();
		// The WeChat screen's phone-login link opens the SMS login, which login(Activity, String)
		// then completes.
		click(wx.getWindow().getDecorView(), R.id.tv_loginPhone);
		login(next(), phone);
		return userId();
	}

	/** Logs in on a shown SMS login screen with the code the server texts to the phone. */
	static void login(Activity sms, String phone) {
		assertTrue(sms instanceof com.obvetro.memoir.ui.LoginActivity);
		View root = sms.getWindow().getDecorView();
		((EditText) root.findViewById(R.id.et_input)).setText(phone);
		click(root, R.id.tv_achieveCode);
		// The server records the code sent to each phone, and the test reads it from there.
		waitUntil("the SMS code", () -> server.getSmsCode(phone) != null);
		((EditText) root.findViewById(R.id.et_put_identify)).setText(server.getSmsCode(phone));
		// The agreement row is clicked only when iv_agree is not selected, so an agreement already
		// ticked is left as it is.
		if (!root.findViewById(R.id.iv_agree).isSelected()) {
			click(root, R.id.ll_agreement);
		}
		click(root, R.id.btn_next);
		// Login counts as done once the app's settings hold KEY_BOL_LOGINED as true.
		waitUntil("the login", () -> AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED"));
		idle(500);
	}

	/** Logs in through the app's own SMS login screen and closes what Home offers then; returns the user id. */
	static long signIn(String phone) {
		login(phone);
		// 登录后首页可能弹出新人优惠券，关掉它
		idle(1000);
		// Every dialog still showing is dismissed, not only a coupon offer.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				d.dismiss();
			}
		}
		return userId();
	}

	/** Signs out from the More screen (its exit button and the confirmation). */
	static void logout() throws Exception {
		Activity more = start(com.obvetro.memoir.ui.MoreActivity.class, new Intent());
		click(more.getWindow().getDecorView(), R.id.tv_exit);
		// The newest dialog is taken to be the exit confirmation; clickOk asserts that it is
		// showing.
		clickOk(latestDialog());
		waitUntil("the logout", () -> !AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED"));
	}

	static long userId() {
		// Long.parseLong throws NumberFormatException when no user id is stored, so calling this
		// before any account exists fails here.
		return Long.parseLong(AppSettings.getInstance().getStringSetting("KEY_STR_USERID"));
	}

	/** Hands a finished screen's result to the screen that started it for a result, as the system does. */
	static void returnResult(Activity child, Activity caller) {
		assertTrue(child.isFinishing());
		ShadowActivity shadow = shadowOf(child);
		// The child's own intent identifies the request it answers. The result code and data are
		// whatever the child set before finishing.
		shadowOf(caller).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		idle(300);
	}

	/** The recorder TransferActivity opens for an article with no content yet: its skip opens the editor. */
	static Activity skipRecorder(Activity recorder) throws Exception {
		assertTrue(String.valueOf(recorder), recorder instanceof com.obvetro.memoir.ui.AudioRecordActivity);
		click(recorder.getWindow().getDecorView(), R.id.tv_skip);
		// Skip must finish the recorder before the editor is taken from the started screens.
		assertTrue(recorder.isFinishing());
		return next();
	}

	/**
	 * The phone's MediaStore: rows of images and videos in an SQLite table each, answering the album's queries
	 * (selection, sort order and limit) as the system provider does; a file inserted under RELATIVE_PATH /
	 * DISPLAY_NAME lands in that public folder.
	 */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider itself, and installMediaStore sets it
		 * before any query. The files list belongs to each instance and gives each inserted file
		 * its id: the first file is id 0, the second id 1.
		 */
		static SQLiteDatabase db;
		private final List<File> files = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		static String table(Uri uri) {
			// Any URI with a video path segment goes to the video table; every other URI goes to
			// images.
			return uri.getPathSegments().contains("video") ? "video" : "images";
		}

		@Override
		public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
			// The Bundle form carries the selection, its arguments, the sort order and the limit
			// as query arguments. The limit reaches SQLite as its LIMIT clause.
			return db.query(table(uri), projection, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION), args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS),
					null, null, args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER), args.getString(ContentResolver.QUERY_ARG_SQL_LIMIT));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return db.query(table(uri), projection, selection, args, null, null, sort);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			String folder = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
			// With RELATIVE_PATH, the insert makes only a file entry, no table row, and the
			// returned id is the file's index. Without it, a table row is added and the id is its
			// row id. openFile looks up file indices only.
			if (folder != null) {
				File dir = Environment.getExternalStoragePublicDirectory(folder);
				dir.mkdirs();
				// The file is only named here; opening it in a mode that creates files brings it
				// into being.
				files.add(new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
				return ContentUris.withAppendedId(uri, files.size() - 1);
			}
			return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// parseMode turns the resolver's mode string, such as "r" or "w", into the flags that
			// open needs.
			return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** An empty MediaStore on mounted storage, and the app allowed to read the phone's pictures and videos. */
	static void installMediaStore() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// create(null) makes an in-memory database, so each install starts with empty tables. The
		// column names follow MediaStore's.
		MediaStoreStandIn.db = SQLiteDatabase.create(null);
		MediaStoreStandIn.db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _size TEXT, mime_type TEXT, width INTEGER, height INTEGER, date_modified INTEGER)");
		MediaStoreStandIn.db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _size TEXT, mime_type TEXT, datetaken INTEGER, date_modified INTEGER, duration TEXT)");
		// Registered under MediaStore's authority, so the app's queries to MediaStore URIs reach
		// this provider.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		// Both the per-media permissions and READ_EXTERNAL_STORAGE are granted, so whichever one
		// the app checks is held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO,
				android.Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	/**
	 * Keeps one controller per service class across calls, so a service started twice gets a
	 * second command, not a second instance. The map is cleared before each test.
	 */
	static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

	@Before
	public void forgetServices() {
		services.clear();
	}

	/** Runs the services the app started, as the system would: one instance per service class. */
	static void runServices() {
		Intent intent;
		// Drains the started-service queue. A service started while another handles its command is
		// run in the same loop.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends Service> type;
			try {
				type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			ServiceController<? extends Service> controller = services.get(type);
			if (controller == null) {
				controller = Robolectric.buildService(type, intent).create();
				services.put(type, controller);
			}
			// The start id passed is the number of service classes created so far.
			controller.withIntent(intent).startCommand(0, services.size());
		}
	}

	/** What another device of the same user sends: a request straight to the server's API. */
	static String send(String api, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/app/api/" + api).openConnection();
		// setDoOutput makes the request a POST. An error status makes getInputStream throw, which
		// fails the test.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The same, for the object the server answers in "obj". */
	static JSONObject post(String api, JSONObject body) throws Exception {
		// optJSONObject gives null when obj is missing or is not an object.
		return new JSONObject(send(api, body)).optJSONObject("obj");
	}

	static JSONArray postForArray(String api, JSONObject body) throws Exception {
		return new JSONObject(send(api, body)).optJSONArray("obj");
	}

	/** What the server holds, as the app's GET requests read it. */
	static JSONArray query(String api) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:" + server.getPort() + "/app/api/" + api).openStream()) {
			// Unlike post, getJSONArray throws when obj is missing.
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("obj");
		}
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The last shown dialog that holds a view with this id (others, such as a coupon offer, may be on top), or null. */
	static Dialog dialogWith(int id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walks from newest to oldest, so the most recent matching dialog wins.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
				return shown.get(i);
			}
		}
		return null;
	}

	static void clickOk(Dialog dialog) {
		assertTrue(dialog.isShowing());
		click(dialog.getWindow().getDecorView(), R.id.tv_ok);
	}

	static String toastText() {
		// Reads the toast's own view, which must contain tv_message; the result is null only when
		// no toast has been shown.
		return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
	}

	protected static void click(View root, int id) {
		View v = root.findViewById(id);
		// isShown needs the view and all its ancestors to be visible. The failure message names
		// the id's resource entry.
		assertTrue("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), v != null && v.isShown());
		v.performClick();
		idle(100);
	}

	/** The text of every shown TextView under root, one per line. */
	protected static String visibleText(View root) {
		StringBuilder out = new StringBuilder();
		collect(root, out);
		return out.toString();
	}

	/** The first shown TextView under view whose text holds text. */
	static View findText(View view, String text) {
		// A hidden view hides its whole subtree. The search is depth-first, in child order.
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The outline rows' titles, comma-separated. */
	static String titles(List<Outline> rows) {
		StringBuilder out = new StringBuilder();
		for (Outline o : rows) {
			// A comma goes before every title but the first, and an empty list gives an empty
			// string.
			out.append(out.length() == 0 ? "" : ",").append(o.title);
		}
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		// Empty texts add no line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
