/*
 * Tests the launch path from LauncherActivity through consent, welcome and Home, and the guides
 * shown on Home and in the album. launchForConsent starts the launcher and requires a showing
 * consent dialog. count runs a one-number SQL query on the app database. guideAtStep1 brings a
 * signed-in Home to the first outline guide step, and tapHighlight taps the current highlight to
 * move the guide on. Some tests change shared settings or server parameters and set them back at
 * the end.
 */
package com.obvetro.memoir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;
import app.common.AppSettings;
import app.common.CrashHandler;
import app.dialog.AgreementLinkSpan;
import app.dialog.PolicyLinkSpan;
import app.dialog.VideoLinkSpan;
import app.writing.WritingDao;
import com.obvetro.memoir.service.BaseService;
import com.obvetro.memoir.ui.HomeActivity;
import com.obvetro.memoir.ui.HomeFragment;
import com.obvetro.memoir.ui.LauncherActivity;
import com.obvetro.memoir.ui.PlayVidActivity;
import com.obvetro.memoir.ui.PrivacyActivity;
import com.obvetro.memoir.ui.WelcomeActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start, the launcher chain, consent, first-run init, welcome, guides. */
public class StartJobsTest extends AppTestBase {

	static Dialog launchForConsent() {
		start(LauncherActivity.class, new Intent());
		Dialog consent = latestDialog();
		assertTrue(consent != null && consent.isShowing());
		return consent;
	}

	/**
	 * Reads column 0 of the first row; with COUNT(*) a row always exists. The function opens and
	 * closes its own WritingDao, so no connection stays open.
	 */
	static int count(String sql) {
		WritingDao dao = new WritingDao(RuntimeEnvironment.getApplication());
		dao.openDatabase();
		Cursor c = ((SQLiteDatabase) dao.db).rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		dao.close();
		return n;
	}

	/** The process start installs the crash handler and asks BaseService to report the user properties. */
	@Test
	public void processStartReportsUserProperties() throws Exception {
		// App startup has already run before the test body, so the crash handler and the queued
		// service start are checked as they were left.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(BaseService.class.getName(), service.getComponent().getClassName());
		// The start asks for several load types; 6 must be among them.
		assertTrue(service.getIntegerArrayListExtra("loadType").contains(6));

		AppSettings.setUserProperty("demo", "attribute");
		// Sets a property before running the service, so the report has something to carry.
		Robolectric.buildService(BaseService.class, service).create().startCommand(0, 1);
		waitUntil("the properties report", () -> AppSettings.getInstance().getBoolean("KEY_BOL_REPORT_PROPERTIES_SUC"));
		JSONObject user = server.getUser(userId());
		assertEquals("demo", new JSONObject(user.getString("properties")).getString("attribute"));
	}

	/** Consent, the first-run init (guest account, area codes), the welcome pager and "use now". */
	@Test
	public void firstRunConsentInitWelcomeHome() throws Exception {
		Dialog consent = launchForConsent();
		assertTrue(visibleText(consent.getWindow().getDecorView()).contains("隐私"));
		click(consent.getWindow().getDecorView(), R.id.tv_btn);
		// Accepting closes the dialog and records the consent flag.
		assertFalse(consent.isShowing());
		assertTrue(AppSettings.getInstance().getBoolean("KEY_BOL_SHOW_PRIVACY"));

		WelcomeActivity welcome = (WelcomeActivity) next();
		// First-run init has created a guest account on the server and filled the country code
		// table.
		assertNotNull(server.getUser(userId()));
		assertTrue(count("SELECT COUNT(*) FROM countrycode WHERE areacode = 86 AND country = 'China'") == 1);
		assertTrue(count("SELECT COUNT(*) FROM countrycode") > 200);

		// the pager turns every 2 s and stops on the last of its 4 pages
		assertTrue(visibleText(welcome.getWindow().getDecorView()).contains("用声音开始您的故事"));
		// welcome.finished becomes true once the pager reaches its last page; maxPage 3 is the
		// index of the fourth page.
		waitUntil("the last page", () -> welcome.finished);
		assertEquals(3, welcome.maxPage);

		click(welcome.getWindow().getDecorView(), R.id.btn_use_immediately);
		assertTrue(welcome.isFinishing());
		assertTrue(next() instanceof HomeActivity);
		assertTrue(AppSettings.getInstance().getBoolean("KEY_BOL_WELCOME_ENTERED"));
		// Entering Home stores the welcomed flag and a non-empty version string.
		assertFalse(AppSettings.getInstance().getStringSetting("KEY_STR_WELCOME_ENTERED_VERSION").isEmpty());
	}

	/** Exit closes the launcher without consent or init work; the links open the EULA and the privacy page. */
	@Test
	public void consentLinksAndExit() throws Exception {
		Dialog consent = launchForConsent();
		TextView detail = consent.findViewById(R.id.tv_detail);
		Spanned text = (Spanned) detail.getText();
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		// Exactly two links; each is clicked, then the page it opens is started to check its URL
		// and title.
		assertEquals(2, links.length);
		for (ClickableSpan link : links) {
			String label = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
			// The link text leaves out the book-title brackets around it.
			assertFalse(label.startsWith("《") || label.endsWith("》"));
			link.onClick(detail);
			Intent intent = nextIntent();
			assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
			PrivacyActivity page = start(PrivacyActivity.class, intent);
			String url = shadowOf((WebView) page.findViewById(R.id.wv_help)).getLastLoadedUrl();
			String title = ((TextView) page.findViewById(R.id.tv_title)).getText().toString();
			// PolicyLinkSpan opens type 0, the EULA, and AgreementLinkSpan opens type 1, the
			// privacy page.
			if (link instanceof PolicyLinkSpan) {
				assertEquals(0, intent.getIntExtra("type", -1));
				assertTrue(url.endsWith("EULA_zhcn.html"));
				assertEquals(page.getString(R.string.agree_title_agree), title);
			} else {
				assertTrue(link instanceof AgreementLinkSpan);
				assertEquals(1, intent.getIntExtra("type", -1));
				assertTrue(url.endsWith("privacy_zhcn.html"));
				assertEquals(page.getString(R.string.agree_title_privacy), title);
			}
		}

		// The exit button; idle(3000) then lets any delayed finish or init run before checking
		// that none happened.
		click(consent.getWindow().getDecorView(), R.id.tv_next);
		idle(3000);
		assertFalse(consent.isShowing());
		assertFalse(AppSettings.getInstance().getBoolean("KEY_BOL_SHOW_PRIVACY"));
		// No activity was started, and the empty user id shows that no guest account was created.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(AppSettings.getInstance().getStringSetting("KEY_STR_USERID").isEmpty());
	}

	/**
	 * On a later launch: no dialog, the area codes are not seeded twice, orphan chapters go, the
	 * remote log config decides log reporting, and a welcomed user lands on Home.
	 */
	@Test
	public void laterLaunchCleansUpAndFollowsLogConfig() throws Exception {
		Dialog consent = launchForConsent();
		click(consent.getWindow().getDecorView(), R.id.tv_btn);
		Activity welcome = next();
		// Records the country code count after the first run, to show a later launch does not add
		// rows.
		int codes = count("SELECT COUNT(*) FROM countrycode");
		// Log reporting is off until the remote config names this user.
		assertFalse(AppSettings.getInstance().getBoolean("KEY_BOL_REPORT_LOG"));
		click(welcome.getWindow().getDecorView(), R.id.btn_use_immediately);
		next();

		long user = userId();
		WritingDao dao = new WritingDao(RuntimeEnvironment.getApplication());
		dao.openDatabase();
		SQLiteDatabase db = (SQLiteDatabase) dao.db;
		ContentValues top = new ContentValues();
		top.put("userId", user);
		top.put("name", "童年");
		long topId = db.insert("chapter", null, top);
		ContentValues child = new ContentValues();
		child.put("userId", user);
		child.put("name", "儿时的玩伴");
		child.put("parentId", topId);
		db.insert("chapter", null, child);
		ContentValues orphan = new ContentValues();
		orphan.put("userId", user);
		orphan.put("name", "孤儿");
		// The orphan's parent id is 1000 past the top chapter's, and no chapter row has that id.
		orphan.put("parentId", topId + 1000);
		db.insert("chapter", null, orphan);
		dao.close();
		// The remote log config names this user, which should turn log reporting on at the next
		// launch.
		server.setSysParam("ADR_LOG_CONFIG", "{\"userId\":\"" + user + "\"}");

		start(LauncherActivity.class, new Intent());
		// The newest dialog is still the old consent dialog, so the second launch showed none.
		assertTrue(latestDialog() == consent);
		assertTrue(next() instanceof HomeActivity);
		assertEquals(codes, count("SELECT COUNT(*) FROM countrycode"));
		// The top chapter and its child remain; the orphan is removed.
		assertEquals(2, count("SELECT COUNT(*) FROM chapter WHERE userId = " + user));
		assertEquals(0, count("SELECT COUNT(*) FROM chapter WHERE name = '孤儿'"));
		assertTrue(AppSettings.getInstance().getBoolean("KEY_BOL_REPORT_LOG"));
		// Resets the config so that log reporting is not switched on in later tests.
		server.setSysParam("ADR_LOG_CONFIG", "{\"userId\":\"-\"}");
	}

	/** Home's tutorial icon opens the guide dialog; its video links play looping, its title resets the guide. */
	@Test
	public void tutorialDialogPlaysVideos() throws Exception {
		HomeActivity home = home();
		// Both guide flags are set first, so the check after the title tap shows the tap clears
		// them.
		AppSettings.getInstance().setBoolean("KEY_BOL_GUIDE_CANCELLED", true);
		AppSettings.getInstance().setBoolean("KEY_BOL_GUIDE_OUTLINE_COMPLETED", true);
		click(home.getWindow().getDecorView(), R.id.iv_tutorial);
		Dialog guide = latestDialog();
		assertTrue(guide.isShowing());
		TextView content = guide.findViewById(R.id.tv_content);
		Spanned text = (Spanned) content.getText();
		VideoLinkSpan[] links = text.getSpans(0, text.length(), VideoLinkSpan.class);
		assertEquals(3, links.length);
		// The three links map in order to the import, custom and more videos.
		String[] videos = {"import.mp4", "custom.mp4", "more.mp4"};
		for (int i = 0; i < 3; i++) {
			assertEquals("视频教程>>", text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
			links[i].onClick(content);
			Intent intent = nextIntent();
			assertTrue(intent.getStringExtra("vid_url").endsWith("/guide/" + videos[i]));
			PlayVidActivity player = start(PlayVidActivity.class, intent);
			assertEquals(intent.getStringExtra("vid_url"), findVideoPath(player));
			// A tap anywhere on the player's root view closes it.
			click(player.getWindow().getDecorView(), R.id.rl_parent);
			assertTrue(player.isFinishing());
		}

		click(guide.getWindow().getDecorView(), R.id.tv_title);
		assertFalse(AppSettings.getInstance().getBoolean("KEY_BOL_GUIDE_CANCELLED"));
		assertFalse(AppSettings.getInstance().getBoolean("KEY_BOL_GUIDE_OUTLINE_COMPLETED"));
		click(guide.getWindow().getDecorView(), R.id.rl_close);
		assertFalse(guide.isShowing());
	}

	/** Back on the reference outline, a logged-in user gets guide step 1 on the fold button. */
	static HomeFragment guideAtStep1() throws Exception {
		HomeActivity home = home();
		// Signs in through the invite icon's login flow.
		login(home, R.id.iv_invite, "13800002222");
		HomeFragment fragment = null;
		for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof HomeFragment) {
				fragment = (HomeFragment) f;
			}
		}
		// Moving to page 1 and back to page 0 returns to the reference outline, which shows the
		// guide.
		fragment.viewPager.setCurrentItem(1);
		idle(500);
		fragment.viewPager.setCurrentItem(0);
		idle(1000);
		assertNotNull(fragment.guideHelper.guideView);
		assertEquals(1, fragment.guideHelper.step);
		assertEquals(home.getString(R.string.guide_step1_title), fragment.guideHelper.guideView.tv1.getText().toString());
		// The counter reads step 1 of 6.
		assertEquals("1/6", fragment.guideHelper.guideView.tv3.getText().toString());
		return fragment;
	}

	/** Each tapped highlight leads on to the next of the six guide steps; step 6 completes the guide. */
	@Test
	public void outlineGuideSixSteps() throws Exception {
		HomeFragment fragment = guideAtStep1();
		Activity home = fragment.getActivity();

		// a tap on the highlighted fold button folds the reference outline and moves on to step 2, its add icon
		tapHighlight(fragment);
		// Folding the reference outline and moving the guide on takes time, so the test idles 1.5
		// s before checking.
		idle(1500);
		assertTrue(fragment.foldButton.isSelected());
		assertEquals(2, fragment.guideHelper.step);
		assertEquals(home.getString(R.string.guide_step2_title), fragment.guideHelper.guideView.tv1.getText().toString());

		// step 2 copies the first reference chapter into my outline and opens it there once the sync has
		// brought it in; steps 3-6 follow as each highlight is tapped, and step 6 completes the guide
		tapHighlight(fragment);
		idle(1000);
		// Copying the chapter into my outline goes through sync, which these service runs carry
		// out; step 3 follows once the chapter has arrived.
		runServices();
		HomeFragment host = fragment;
		// Titles are indexed by step number; indices 0 to 2 are never read.
		String[] titles = {null, null, null, home.getString(R.string.guide_step3_title), home.getString(R.string.guide_step4_title),
				home.getString(R.string.guide_step5_title), home.getString(R.string.guide_step6_title)};
		for (int st = 3; st <= 6; st++) {
			// A copy of st for the lambda, since the loop variable changes and cannot be captured.
			int step = st;
			waitUntil("guide step " + st, () -> host.guideHelper.step == step);
			assertEquals(titles[st], fragment.guideHelper.guideView.tv1.getText().toString());
			tapHighlight(fragment);
		}
		idle(1000);
		// After step 6 the mask is gone and the outline guide is marked complete.
		assertNull(fragment.guideHelper.guideView);
		assertTrue(AppSettings.getInstance().getBoolean("KEY_BOL_GUIDE_OUTLINE_COMPLETED"));
	}

	/** The close button ends the guide for good. */
	@Test
	public void outlineGuideClose() throws Exception {
		HomeFragment fragment = guideAtStep1();
		// Closing at step 1 sets the cancelled flag instead of the completed one.
		fragment.guideHelper.closeButton.performClick();
		idle(500);
		assertNull(fragment.guideHelper.guideView);
		assertTrue(AppSettings.getInstance().getBoolean("KEY_BOL_GUIDE_CANCELLED"));
	}

	/** The first album with four or more pictures plays the drag multi-select hand demo once. */
	@Test
	public void albumShowsMultiSelectDemoOnce() throws Exception {
		installMediaStore();
		for (int i = 0; i < 8; i++) {
			java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), i + ".png");
			try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
				android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
			}
			// Eight images with increasing modification times fill the album, above the
			// four-picture threshold for the demo.
			MediaStoreStandIn.db.execSQL("INSERT INTO images (_data, _size, mime_type, width, height, date_modified) VALUES (?, ?, 'image/png', 40, 40, ?)",
					new Object[] {file.getAbsolutePath(), String.valueOf(file.length()), 1000 + i});
		}
		Intent intent = new Intent().putExtra(com.obvetro.memoir.ui.AlbumActivity.EXTRA_TYPE, "PIC");
		com.obvetro.memoir.ui.AlbumActivity album = start(com.obvetro.memoir.ui.AlbumActivity.class, intent);
		waitUntil("the demo", () -> latestDialog() != null && latestDialog().isShowing());
		Dialog demo = latestDialog();
		assertNotNull(demo.findViewById(R.id.iv_hand));
		// The shown flag stays unset while the demo is still up.
		assertFalse(AppSettings.getInstance().getBoolean("KEY_BOL_GUIDE_MULTI_SELECT"));
		click(demo.getWindow().getDecorView(), R.id.rl_parent);
		assertFalse(demo.isShowing());

		album.finish();
		com.obvetro.memoir.ui.AlbumActivity again = start(com.obvetro.memoir.ui.AlbumActivity.class, intent);
		waitUntil("the grid", () -> again.recyclerView.getChildCount() == 8);
		idle(500);
		// Reopening the album once the grid has loaded shows no new dialog; the newest is still
		// the first demo.
		assertTrue(latestDialog() == demo);
	}

	private static void tapHighlight(HomeFragment fragment) {
		app.dialog.GuideMaskView mask = fragment.guideHelper.guideView;
		// Only an ACTION_DOWN at the centre of the highlight rectangle is dispatched to the mask,
		// and no ACTION_UP follows.
		android.view.MotionEvent down = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN,
				mask.highlightRect.centerX(), mask.highlightRect.centerY(), 0);
		mask.dispatchTouchEvent(down);
		idle(100);
	}

	private static String findVideoPath(PlayVidActivity player) {
		// Returns the path of the first VideoView child of the player's container, or null if
		// there is none.
		android.view.ViewGroup group = player.videoPlayer;
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof android.widget.VideoView) {
				return shadowOf((android.widget.VideoView) group.getChildAt(i)).getVideoPath();
			}
		}
		return null;
	}
}
