/*
 * Tests of the Me page and the screens it leads to, each starting from HomeActivity and driven
 * through Robolectric shadows. Rows are seeded straight into the local database with the
 * SyncJobsTest helpers, or sent to the test server over its API. The test then opens
 * ProfileFragment, taps rows and buttons, and checks what comes out: the next started activity,
 * dialog text, clipboard, notifications and the requests the server received. The static helpers
 * run started BaseService intents, lay out a list so one of its rows can be tapped, and make small
 * picture files. Tests that change the server's latest-version offer reset it in a finally block,
 * so later tests see no update.
 */
package com.obvetro.memoir;

import static com.obvetro.memoir.SyncJobsTest.insertChapter;
import static com.obvetro.memoir.SyncJobsTest.insertContent;
import static com.obvetro.memoir.SyncJobsTest.openProfile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import app.common.AppSettings;
import app.common.ColorUtils;
import app.model.MediaInfo;
import com.obvetro.memoir.service.BaseService;
import com.obvetro.memoir.ui.ChapterProgressActivity;
import com.obvetro.memoir.ui.FontSizeActivity;
import com.obvetro.memoir.ui.HomeActivity;
import com.obvetro.memoir.ui.LoginActivity;
import com.obvetro.memoir.ui.MoreActivity;
import com.obvetro.memoir.ui.NoticeActivity;
import com.obvetro.memoir.ui.PrivacyActivity;
import com.obvetro.memoir.ui.ProfileFragment;
import com.obvetro.memoir.ui.PutOnFileActivity;
import com.obvetro.memoir.ui.RecentArticleActivity;
import com.obvetro.memoir.ui.ReportActivity;
import com.obvetro.memoir.ui.SetActivity;
import com.obvetro.memoir.ui.TransferActivity;
import com.obvetro.memoir.ui.WXLoginActivity;
import com.obvetro.widget.FontSizeSeekBar;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The Me page, its lists, settings and support screens. */
public class ProfileJobsTest extends AppTestBase {

	/**
	 * Takes the next started activity and requires its exact class, since getClass is compared
	 * with equals and a subclass fails. It is returned as Activity, so callers cast it when they
	 * need its fields.
	 */
	static Activity nextOf(Class<? extends Activity> type) throws Exception {
		Activity a = next();
		assertEquals(type, a.getClass());
		return a;
	}

	/**
	 * The list is measured at 1080 px wide and at most 1920 px tall, then laid out by hand, so
	 * that view holders exist for findViewHolderForAdapterPosition. A row past what fits in that
	 * height has no holder, and the lookup returns null. The idle afterwards lets the work posted
	 * by the click run.
	 */
	static void tapRow(Activity activity, int row) {
		RecyclerView list = activity.findViewById(R.id.recycler_view);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 1080, list.getMeasuredHeight());
		list.findViewHolderForAdapterPosition(row).itemView.performClick();
		idle(200);
	}

	/** Runs the BaseService starts the app asked for. */
	static void runBaseService() {
		// Drains the application's queue of started services. Intents for other services are
		// popped and dropped. Starts queued while a BaseService ran are picked up by later passes
		// of the same loop.
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent intent;
		while ((intent = app.getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(BaseService.class.getName())) {
				BaseService service = Robolectric.buildService(BaseService.class, intent).create().get();
				service.onStartCommand(intent, 0, 1);
				try {
					// Submitting an empty task and waiting on it blocks until the service's
					// executor reaches that task. A failure in get() is rethrown as AssertionError
					// so the test fails at this point.
					service.executor.submit(() -> { }).get();
				} catch (Exception e) {
					throw new AssertionError(e);
				}
				idle(300);
			}
		}
	}

	/**
	 * Every call encodes the same 40×30 solid bitmap at quality 90, so files of different names
	 * have equal lengths; the feedback test relies on this. An existing file with the same name is
	 * overwritten.
	 */
	static File picture(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF336699);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/**
	 * One folder holds three articles: the first gets text and is then marked completed, the
	 * second gets text only, and the third stays empty. That gives one completed, one in progress
	 * and one not started. The word count is the sum of the two texts: 6 + 5 = 11 characters. The
	 * completed share is 1/3, shown as 33%.
	 */
	@Test
	public void dashboardAndListsShowLocalWork() throws Exception {
		HomeActivity home = home();
		long userId = signIn("13900000001");
		long folder = insertChapter(userId, 0, "童年", 1, false);
		long done = insertChapter(userId, folder, "我的出生", 1, true);
		long going = insertChapter(userId, folder, "父母的故事", 2, true);
		insertChapter(userId, folder, "儿时的玩伴", 3, true);
		// 最近编辑按时间排：每次写入的时间要分得开
		idle(100);
		insertContent(userId, done, "TXT", "那年冬天很冷", null);
		idle(100);
		insertContent(userId, going, "TXT", "父亲是木匠", null);
		ContentValues completed = new ContentValues();
		completed.put("isCompleted", 1);
		// Completion is set through the DAO after the content is written. The content writes may
		// update the chapter row, so setting it first could let them change it.
		SyncJobsTest.dao(d -> d.updateChapter(done, completed, userId));

		ProfileFragment profile = openProfile(home);
		// Gives the fragment time to load its numbers before they are read.
		idle(1000);
		assertEquals("我的文章", profile.tvBookTitle.getText().toString());
		assertEquals("11 字", profile.tvTotalWords.getText().toString());
		assertEquals("1篇", profile.tvCompletedCount.getText().toString());
		assertEquals("1篇", profile.tvInprogressCount.getText().toString());
		assertEquals("已完成 33%", profile.tvChartCompleted.getText().toString());
		String dashboard = visibleText(profile.getView());
		assertTrue(dashboard, dashboard.contains("童年\n33%\n已完成 1/3 篇文章") && dashboard.contains("\"童年\"还有2篇文章未完成"));

		// 按状态列出文章，点一行打开文章
		click(profile.getView(), R.id.ll_complete);
		String finished = shownDialogText();
		assertTrue(finished, finished.contains("我的出生") && !finished.contains("父母的故事") && !finished.contains("儿时的玩伴"));
		// The completed-list dialog is dismissed so that latestDialog() next returns the
		// not-started list.
		latestDialog().dismiss();
		click(profile.getView(), R.id.tv_chart_notstarted);
		String notStarted = shownDialogText();
		assertTrue(notStarted, notStarted.contains("儿时的玩伴") && !notStarted.contains("我的出生"));
		RecyclerView rows = findRecycler(latestDialog().getWindow().getDecorView());
		// A tap on a not-started article starts TransferActivity, and the test reads that intent
		// from the application's started-activity queue.
		rows.getChildAt(0).performClick();
		idle(200);
		Intent transfer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TransferActivity.class.getName(), transfer.getComponent().getClassName());

		click(profile.getView(), R.id.tv_view_more_recent);
		Activity recent = nextOf(RecentArticleActivity.class);
		idle(500);
		// (?s) lets the dots match across lines. Order is by last edit: the article whose text was
		// written last comes first, and the article with no content comes last.
		assertTrue(visibleText(recent.getWindow().getDecorView()).matches("(?s)最近编辑\n父母的故事.*我的出生.*儿时的玩伴.*"));
		click(profile.getView(), R.id.tv_view_more_chapter);
		Activity chapters = nextOf(ChapterProgressActivity.class);
		idle(500);
		assertTrue(visibleText(chapters.getWindow().getDecorView()).contains("童年\n33%\n已完成 1/3 篇文章"));
	}

	/** Recent articles come 20 at a time; scrolling to the end brings the rest. */
	@Test
	public void recentArticlesPageBy20() throws Exception {
		// Twenty-five articles: the first page holds 20. Scrolling to position 19, the last one
		// loaded, triggers the next page. That page brings the remaining 5 and leaves hasMore
		// false.
		HomeActivity home = home();
		long userId = signIn("13900000004");
		long folder = insertChapter(userId, 0, "工作", 1, false);
		for (int i = 1; i <= 25; i++) {
			insertChapter(userId, folder, "第" + i + "篇", i, true);
		}
		ProfileFragment profile = openProfile(home);
		click(profile.getView(), R.id.tv_view_more_recent);
		RecentArticleActivity recent = (RecentArticleActivity) nextOf(RecentArticleActivity.class);
		waitUntil("the first page", () -> recent.adapter.getItemCount() == 20);
		recent.recyclerView.smoothScrollToPosition(19);
		waitUntil("the second page", () -> recent.adapter.getItemCount() == 25);
		assertEquals(false, recent.hasMore);
	}

	/** The text of the dialog the screen shows next. */
	static String shownDialogText() {
		// Waits until the newest dialog is showing, then returns all of its visible text.
		waitUntil("a dialog", () -> latestDialog() != null && latestDialog().isShowing());
		return visibleText(latestDialog().getWindow().getDecorView());
	}

	/**
	 * Searches depth-first in child order and returns the first RecyclerView found, the view
	 * itself included. Returns null when there is none.
	 */
	static RecyclerView findRecycler(View view) {
		if (view instanceof RecyclerView) {
			return (RecyclerView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				RecyclerView found = findRecycler(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void fontSizeAndThemeColourReachTheScreens() throws Exception {
		HomeActivity home = home();
		ProfileFragment profile = openProfile(home);
		// The title size is read before the change so the scaled size can be compared with it.
		float titleSize = profile.tvTitle.getTextSize();
		click(profile.getView(), R.id.iv_settings);
		Activity settings = nextOf(SetActivity.class);
		assertTrue(visibleText(settings.getWindow().getDecorView()).contains("消息\n邀请家人\n推荐给朋友\n字体大小\n主题颜色"));
		tapRow(settings, 3);
		FontSizeActivity font = (FontSizeActivity) nextOf(FontSizeActivity.class);
		idle(300);
		// 把滑块从最左拖到最右：1.5 倍
		FontSizeSeekBar bar = font.findViewById(R.id.fontSizeSeekBar);
		long t = SystemClock.uptimeMillis();
		// The down event lands on the slider's thumb and the up event at the far right of the
		// track, with no move events in between.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.thumbX, bar.trackY, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.getWidth(), bar.trackY, 0));
		click(font.getWindow().getDecorView(), R.id.btn_ok);
		assertEquals(1.5f, AppSettings.getInstance().getFontSize(), 0.001f);
		// The profile page that is already open must pick up the new size without being reopened;
		// a tolerance of 1 px covers rounding.
		assertEquals(titleSize * 1.5f, profile.tvTitle.getTextSize(), 1f);

		// Row 4 opens the colour swatches in a dialog. Picking swatch 2 stores index 2 and
		// repaints the progress ring with colors[2].
		tapRow(settings, 4);
		RecyclerView swatches = latestDialog().findViewById(R.id.rcv);
		swatches.getChildAt(2).performClick();
		idle(300);
		int[] colors = RuntimeEnvironment.getApplication().getResources().getIntArray(R.array.colors);
		assertEquals(2, AppSettings.getInstance().getIntSetting("KEY_INT_THEME_COLOR_INDEX"));
		assertEquals(colors[2], profile.progressRingView.progressPaint.getColor());
	}

	@Test
	public void moreScreenLogsPagesAndContact() throws Exception {
		HomeActivity home = home();
		signIn("13900000003");
		ProfileFragment profile = openProfile(home);
		click(profile.getView(), R.id.iv_settings);
		// Rows are tapped by adapter position; position 5 of the settings list opens MoreActivity.
		tapRow(nextOf(SetActivity.class), 5);
		Activity more = nextOf(MoreActivity.class);
		String rows = visibleText(more.getWindow().getDecorView());
		assertTrue(rows, rows.contains("错误日志发送\n用户协议\n隐私政策\n备案信息\n用户反馈") && rows.contains("版本号: 1.0"));

		// 错误日志：打包日志目录，经系统分享发出
		tapRow(more, 0);
		// A one-element array lets the waitUntil lambda store the intent it popped, since a lambda
		// cannot assign a local variable.
		Intent[] chooser = new Intent[1];
		waitUntil("the log share", () -> (chooser[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(String.valueOf(send.getExtras()), String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)).startsWith("content://com.obvetro.memoir.fileProvider/"));
		// 压缩包里只有崩溃目录和日志目录（外部存储未挂载时也是）
		ArrayList<String> entries = new ArrayList<>();
		// The zip is read back through the content resolver, using the same URI the share intent
		// carries.
		try (java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(more.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)))) {
			for (java.util.zip.ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
				entries.add(entry.getName());
			}
		}
		// Every entry must sit one folder deep under a crash or LOG folder, and at least one entry
		// must be the logger's current file. The message shows the entry count and the first three
		// names.
		assertTrue(entries.size() + " entries: " + entries.subList(0, Math.min(3, entries.size())), entries.stream().anyMatch(n -> n.endsWith("/LOG/" + app.common.Logger.getInstance().logFile.getName()))
				&& entries.stream().allMatch(n -> n.matches("[^/]+/(crash|LOG)/[^/]+")));

		tapRow(more, 2);
		PrivacyActivity page = (PrivacyActivity) nextOf(PrivacyActivity.class);
		assertEquals("https://privacy.apphost.example/memory/privacy_zhcn.html", shadowOf(page.webView).getLastLoadedUrl());
		tapRow(more, 3);
		assertTrue(visibleText(nextOf(PutOnFileActivity.class).getWindow().getDecorView()).contains("ICP备案号"));
		tapRow(more, 5);
		idle(1000);
		String contact = visibleText(latestDialog().getWindow().getDecorView());
		assertTrue(contact, contact.contains("memoir_service\nservice@app.example\n10000\n20000\n400-000-0000"));
		// 点邮箱：复制地址并写邮件给客服
		click(latestDialog().getWindow().getDecorView(), R.id.tv_email);
		// Tapping the address both copies it to the clipboard and starts a chooser whose inner
		// intent addresses the mail to it.
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("service@app.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("service@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	/** Settings hub logged out: notices are empty; invite, error logs and feedback lead to login; exit and delete-account are hidden. */
	@Test
	public void settingsHubLoggedOut() throws Exception {
		// No signIn here, so every row that needs an account leads to a login screen instead of
		// its own screen.
		HomeActivity home = home();
		ProfileFragment profile = openProfile(home);
		assertTrue(profile.tvUserStatus.getText().toString().startsWith("登录查看"));
		click(profile.getView(), R.id.iv_settings);
		Activity settings = nextOf(SetActivity.class);
		tapRow(settings, 0);
		assertTrue(visibleText(nextOf(NoticeActivity.class).getWindow().getDecorView()).contains("暂无消息"));
		tapRow(settings, 1);
		nextOf(WXLoginActivity.class);
		// Row 5 opens MoreActivity even when logged out; only its exit and delete-account rows are
		// hidden.
		tapRow(settings, 5);
		Activity more = nextOf(MoreActivity.class);
		assertEquals(View.GONE, more.findViewById(R.id.tv_exit).getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.tv_logout).getVisibility());
		tapRow(more, 0);
		nextOf(LoginActivity.class);
		tapRow(more, 4);
		nextOf(LoginActivity.class);
		tapRow(more, 5);
		click(latestDialog().getWindow().getDecorView(), R.id.ll_feedback);
		nextOf(LoginActivity.class);
	}

	@Test
	public void feedbackWithPicturesReachesTheServer() throws Exception {
		HomeActivity home = home();
		long userId = signIn("13900000002");
		ProfileFragment profile = openProfile(home);
		click(profile.getView(), R.id.iv_settings);
		tapRow(nextOf(SetActivity.class), 5);
		tapRow(nextOf(MoreActivity.class), 4);
		Activity report = nextOf(ReportActivity.class);
		assertEquals(report.getString(R.string.report_feebback), ((TextView) report.findViewById(R.id.tv_title)).getText().toString());
		((EditText) report.findViewById(R.id.et_report)).setText("希望能导出成书");
		click(report.getWindow().getDecorView(), R.id.iv_right);
		// The album itself is not driven. Its result is faked with a "selections" list of two
		// MediaInfo entries pointing at freshly made JPEG files.
		Intent album = shadowOf(report).getNextStartedActivityForResult().intent;
		ArrayList<MediaInfo> picked = new ArrayList<>();
		picked.add(new MediaInfo("1", picture("a.jpg").getPath(), "", "", "image/jpeg", 0));
		picked.add(new MediaInfo("2", picture("b.jpg").getPath(), "", "", "image/jpeg", 0));
		shadowOf(report).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("selections", picked));
		click(report.getWindow().getDecorView(), R.id.tv_submit);
		waitUntil("the feedback", () -> !server.getFeedbacks().isEmpty());
		JSONObject feedback = server.getFeedbacks().get(0);
		assertEquals("希望能导出成书", feedback.getString("content"));
		assertEquals(String.valueOf(userId), feedback.getJSONObject("user").getString("id"));
		// imgUrl holds the uploaded URLs joined by commas. The storage key is the part after
		// "/files/", hence the offset of 7, the length of that marker.
		String[] urls = feedback.getString("imgUrl").split(",");
		assertEquals(2, urls.length);
		for (String url : urls) {
			String key = url.substring(url.indexOf("/files/") + 7);
			assertTrue(key, key.startsWith("memoir/report/") && key.endsWith(".jpg"));
			// Each stored file must be byte-for-byte the same length as a fresh picture() output,
			// so the upload sent the file unchanged.
			assertEquals(picture("c.jpg").length(), server.getFile(key).length);
		}
	}

	/** A downloaded update that is not this app's package is not installed: the notification says so. */
	@Test
	public void downloadedUpdateIsCheckedBeforeInstall() throws Exception {
		// 另一台设备传到文件库的一个文件，充当下载地址
		JSONObject outline = post("user-outlines/createOutline", new JSONObject().put("userId", 1).put("parentId", 0).put("title", "x").put("isArticle", 1));
		// Uploading a content block through the API gives a URL the test server will serve. That
		// file is offered as the update package, so the download succeeds but its content is not
		// this app's package.
		String url = post("article-contents/createContent", new JSONObject().put("userId", 1).put("articleId", outline.getLong("id"))
				.put("type", "VIDEO").put("data", "AAECAwQFBgc=")).getString("url");
		// Version code 999 is higher than the app's own, so the check offers the update.
		server.setLatestVersion(999, "9.9.8", url, "新版本", false);
		try {
			home();
			runBaseService();
			waitUntil("the update dialog", () -> latestDialog() != null && latestDialog().isShowing());
			click(latestDialog().getWindow().getDecorView(), R.id.tv_ok);
			runBaseService();
			waitUntil("the install check", () -> {
				// The update progress and result are posted as notification id 65536. The check
				// passes once the text reports the signature mismatch.
				Notification n = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(65536);
				return n != null && String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("安装包签名不符");
			});
		} finally {
			// Resets the offer so later tests' home screens show no update dialog.
			server.setLatestVersion(0, "", "", "", false);
		}
	}

	@Test
	public void updateCheckOffersTheNewVersion() throws Exception {
		// No file of that name exists on the test server, so the download gets a 404.
		String url = "http://127.0.0.1:" + server.getPort() + "/files/none.apk";
		server.setLatestVersion(999, "9.9.9", url, "修复了同步问题", false);
		try {
			HomeActivity home = home();
			// 早先检查留下的强制更新 9.9.8 在首页回到前台时弹出；这次检查到的 9.9.9 换掉它的标题、按钮和下载地址
			AppSettings.getInstance().setString("updateVersion", "9.9.8");
			AppSettings.getInstance().setString("updateUrl", "http://127.0.0.1:" + server.getPort() + "/files/old.apk");
			AppSettings.getInstance().setString("updateContent", "旧版本");
			AppSettings.getInstance().setInt(1, "updateForce");
			// Resuming the home screen shows the stored forced 9.9.8 offer before any new check
			// has run.
			InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
			assertTrue(visibleText(latestDialog().getWindow().getDecorView()).startsWith("9.9.8"));
			runBaseService();
			waitUntil("the update dialog", () -> latestDialog() != null && latestDialog().isShowing());
			View dialog = latestDialog().getWindow().getDecorView();
			String text = visibleText(dialog);
			assertTrue(text, text.startsWith("9.9.9") && text.contains("修复了同步问题"));
			// The 9.9.9 offer is not forced, so the cancel button shows. This also shows the new
			// offer replaced the stored forced one.
			assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_cancel).getVisibility());
			// 立即更新：下载失败时通知栏提示失败，点通知可重新下载
			click(dialog, R.id.tv_ok);
			// peek leaves the intent queued, so the runBaseService call below still runs the
			// download.
			assertEquals(url, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getStringExtra("updateUrl"));
			runBaseService();
			waitUntil("the download result", () -> {
				Notification n = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(65536);
				// The failed download leaves a notification whose title is the update-fail string
				// and whose text names the version, the 404 status and a prompt to tap and retry.
				return n != null && RuntimeEnvironment.getApplication().getString(R.string.baseservice_update_fail).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
						&& String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).matches("版本.*404.*下载失败，点击重试");
			});
		} finally {
			server.setLatestVersion(0, "", "", "", false);
		}
	}
}
