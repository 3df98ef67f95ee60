package com.obvetro.memoir;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.common.Analytics;
import app.common.AppSettings;
import app.common.MemoirApiClient;
import app.common.OneKeyLoginManager;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import server.MemoirServer;

/**
 * Runs the app as a user would under Robolectric: the server stand-in on 127.0.0.1, the real App,
 * screens started as the app starts them, the main looper run while the app's worker threads work.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
	protected static MemoirServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new MemoirServer();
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
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
		AppSettings.instance = null;
		MemoirApiClient.instance = null;
		Analytics.instance = null;
		OneKeyLoginManager.privacyAgreed = false;
	}

	private java.util.Set<Thread> threadsBefore;

	/**
	 * Notes the threads running before the test. Also decodes a picture on this thread first: the
	 * native graphics runtime may abort the JVM ("Class not found: java/nio/FloatBuffer") when its
	 * first decode happens on one of the app's worker threads.
	 */
	@Before
	public void noteThreads() {
		threadsBefore = Thread.getAllStackTraces().keySet();
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		android.graphics.Bitmap.createBitmap(2, 2, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		android.graphics.Bitmap decoded = android.graphics.BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
		decoded.copyPixelsToBuffer(java.nio.ByteBuffer.allocate(decoded.getByteCount()));
	}

	/** A test ends when the work it started has ended, as a process would: so no worker posts into the next test. */
	@After
	public void awaitWorkers() throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!threadsBefore.contains(t) && !t.isDaemon()) {
				t.join(Math.max(1, end - System.currentTimeMillis()));
			}
		}
	}

	/** Runs the main looper for ms of its clock, giving worker threads real time in between. */
	protected static void idle(long ms) {
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the app until cond holds, or fails after about 15 s. */
	protected static void waitUntil(String what, BooleanSupplier cond) {
		for (int i = 0; i < 300; i++) {
			if (cond.getAsBoolean()) {
				return;
			}
			idle(100);
		}
		assertTrue("timed out waiting for " + what, cond.getAsBoolean());
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the next screen the app starts, and starts it. */
	protected static Activity next() throws ClassNotFoundException {
		Intent[] found = new Intent[1];
		waitUntil("a started screen", () -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return start(Class.forName(found[0].getComponent().getClassName()).asSubclass(Activity.class), found[0]);
	}

	/** From the start to Home on a first run: consent, the welcome screen's "use now". */
	static com.obvetro.memoir.ui.HomeActivity home() throws Exception {
		start(com.obvetro.memoir.ui.LauncherActivity.class, new Intent());
		Dialog consent = latestDialog();
		if (consent != null && consent.isShowing()) {
			consent.findViewById(R.id.tv_btn).performClick();
		}
		Activity welcome = next();
		click(welcome.getWindow().getDecorView(), R.id.btn_use_immediately);
		com.obvetro.memoir.ui.HomeActivity home = (com.obvetro.memoir.ui.HomeActivity) next();
		idle(500);
		return home;
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static void click(View root, int id) {
		View v = root.findViewById(id);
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

	private static void collect(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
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
