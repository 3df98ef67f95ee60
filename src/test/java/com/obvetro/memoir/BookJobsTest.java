package com.obvetro.memoir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import app.article.render.FrameRect;
import app.article.render.PageItem;
import app.article.render.PageSlot;
import app.article.render.TextBlock;
import app.common.AppSettings;
import app.common.MemoirApiClient;
import app.common.SystemUtils;
import app.ui.misc.ViewUtils;
import app.model.ShareContent;
import app.writing.WritingDao;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.obvetro.memoir.service.SyncService;
import com.obvetro.memoir.ui.ArticleFragment;
import com.obvetro.memoir.ui.ArticlePreviewActivity;
import com.obvetro.memoir.ui.HomeActivity;
import com.obvetro.memoir.ui.ImagePreviewActivity;
import com.obvetro.memoir.ui.LauncherActivity;
import com.obvetro.memoir.ui.OutlineFragment;
import com.obvetro.memoir.ui.PdfViewerActivity;
import com.obvetro.memoir.ui.QQShareActivity;
import com.obvetro.memoir.ui.TransferActivity;
import com.obvetro.widget.book.BookPageView;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** E1-E6, E8: the article preview, the page-flip book and the PDF export, reached from the start. */
public class BookJobsTest extends AppTestBase {

	private ServiceController<SyncService> sync;

	/** The system's MediaStore: a file inserted under RELATIVE_PATH / DISPLAY_NAME lands in that public folder. */
	public static class MediaStoreStandIn extends ContentProvider {
		private final java.util.List<File> files = new java.util.ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			File dir = Environment.getExternalStoragePublicDirectory(values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
			dir.mkdirs();
			files.add(new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
			return ContentUris.withAppendedId(uri, files.size() - 1);
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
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

	@Before
	public void mediaStore() {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
	}

	@Test
	public void bookShowsArticlesAndExportsPdf() throws Exception {
		HomeActivity home = startHome();
		click(home.getWindow().getDecorView(), R.id.ll_article);
		ArticleFragment book = bookFragment(home);
		assertTrue(visibleText(book.getView()).contains("请先登录查看您的回忆录"));

		long userId = login(book, "13800001111");
		assertTrue(visibleText(book.getView()).contains("还未开始创作哦~"));
		File photo = new File(ViewUtils.getDirectory("album"), "river.png");
		android.graphics.Bitmap river = android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888);
		river.eraseColor(0xFF3366CC);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
			river.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		addArticle(userId, "童年", "小时候我住在河边的老房子里。", photo.getAbsolutePath());
		BookPageView view = book.bookPageView;
		waitUntil("the book's pages", () -> view.isShown() && view.getTotalPages() > 2);

		// scroll the cover away, then tap the catalog's entry: the book turns to that article's page
		PageSlot catalog = scrollTo(view, 2);
		TextBlock entry = null;
		for (Object o : view.getPages().get(catalog.pageIndex).items) {
			if (o instanceof TextBlock && ((TextBlock) o).text.contains("童年")) {
				entry = (TextBlock) o;
			}
		}
		assertTrue("no catalog entry", entry != null);
		int x = (int) entry.x + 2;
		int y = catalog.top + (int) entry.y + 2;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(300);
		PageItem turned = view.getPages().get(view.getCurrentPage());
		assertEquals(3, turned.type);
		assertEquals("童年", turned.entry.title);
		assertEquals(view.getCurrentPage(), view.flipper.visiblePages.get(0).pageIndex);

		// tap the photo on the article's page: the picture opens
		PageSlot page = view.flipper.visiblePages.get(0);
		FrameRect frame = null;
		for (Object o : turned.items) {
			if (o instanceof FrameRect) {
				frame = (FrameRect) o;
			}
		}
		assertTrue("no photo on the page", frame != null);
		x = (int) (frame.left + frame.width / 2);
		y = page.top + (int) (frame.top + frame.height / 2);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		Intent picture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ImagePreviewActivity.class.getName(), picture.getComponent().getClassName());
		assertEquals(photo.getAbsolutePath(), picture.getStringExtra("image_path"));

		click(book.getView(), R.id.iv_export_pdf);
		Dialog size = latestDialog();
		assertEquals("210", ((EditText) size.findViewById(R.id.et_pdf_width)).getText().toString());
		((EditText) size.findViewById(R.id.et_pdf_width)).setText("90");
		size.findViewById(R.id.tv_ok).performClick();
		assertEquals("尺寸不能小于100毫米", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString());
		assertTrue(size.isShowing());
		((EditText) size.findViewById(R.id.et_pdf_width)).setText("148");
		((EditText) size.findViewById(R.id.et_pdf_height)).setText("210");
		size.findViewById(R.id.tv_ok).performClick();
		idle(500);
		allowStorage(book);
		waitUntil("the export", () -> visibleText(latestDialog().getWindow().getDecorView()).contains("导出"));
		assertTrue(visibleText(latestDialog().getWindow().getDecorView()), visibleText(latestDialog().getWindow().getDecorView()).contains("导出成功"));
		click(latestDialog().getWindow().getDecorView(), R.id.tv_ok);
		// The viewer's PdfRenderer has no native backing under Robolectric: check the screen asked for and its file.
		Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PdfViewerActivity.class.getName(), viewer.getComponent().getClassName());
		File pdf = new File(viewer.getStringExtra("pdf_path"));
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), pdf.getParentFile());
		PdfReader reader = new PdfReader(pdf.getAbsolutePath());
		StringBuilder text = new StringBuilder();
		for (int p = 1; p <= reader.getNumberOfPages(); p++) {
			text.append(new PdfTextExtractor(reader).getTextFromPage(p));
		}
		assertEquals(148 / 210f, reader.getPageSize(1).getWidth() / reader.getPageSize(1).getHeight(), 0.01f);
		assertTrue(text.toString(), text.toString().contains("童年") && text.toString().contains("小时候我住在河边的老房子里"));
		boolean image = false;
		for (int p = 1; p <= reader.getNumberOfPages(); p++) {
			com.lowagie.text.pdf.PdfDictionary resources = reader.getPageN(p).getAsDict(com.lowagie.text.pdf.PdfName.RESOURCES);
			image |= resources != null && resources.getAsDict(com.lowagie.text.pdf.PdfName.XOBJECT) != null;
		}
		assertTrue("the photo is not in the PDF", image);
	}

	@Test
	public void exportWithoutAccountOpensPayment() throws Exception {
		// the app starts while its server cannot be reached: no account, so no user id
		MemoirApiClient.setServer("http://127.0.0.1:1");
		try {
			HomeActivity home = startHome();
			click(home.getWindow().getDecorView(), R.id.ll_article);
			ArticleFragment book = bookFragment(home);
			click(book.getView(), R.id.iv_export_pdf);
			Dialog size = latestDialog();
			size.findViewById(R.id.tv_ok).performClick();
			waitUntil("the payment dialog", () -> latestDialog() != size && latestDialog().findViewById(R.id.tv_payment_title) != null);
			assertTrue(latestDialog().isShowing());
			assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		} finally {
			MemoirApiClient.setServer("http://127.0.0.1:" + server.getPort());
		}
	}

	@Test
	public void previewSharesSetsPrivateAndDeletes() throws Exception {
		HomeActivity home = startHome();
		click(home.getWindow().getDecorView(), R.id.ll_article);
		long userId = login(bookFragment(home), "13800002222");
		long articleId = addArticle(userId, "我的老师", "王老师教会我写字，也教会我做人的道理。", null);

		// a reader of the shared page likes it and leaves a comment
		long serverId = chapterColumn(userId, articleId, "serverId");
		post("article-likes/like", "{\"userId\":424242,\"articleId\":" + serverId + "}");
		post("article-comments/create", "{\"userId\":424242,\"articleId\":" + serverId + ",\"content\":\"写得真好\"}");

		// the outline's article tap: the loading screen syncs the article, then the preview opens
		Intent open = new Intent(home, TransferActivity.class);
		open.putExtra("EXTRA_LON_CHAPTERID", articleId);
		open.putExtra("EXTRA_LON_USERID", userId);
		open.putExtra("EXTRA_BOL_ISINVITER", false);
		start(TransferActivity.class, open);
		runServices();
		ArticlePreviewActivity preview = (ArticlePreviewActivity) next();
		View root = preview.getWindow().getDecorView();
		waitUntil("the article's text", () -> visibleText(root).contains("王老师教会我写字"));
		waitUntil("likes and comments", () -> visibleText(root).contains("写得真好"));
		assertTrue(visibleText(root), visibleText(root).contains("评论 1") && visibleText(root).contains("赞 1"));
		assertTrue(preview.findViewById(R.id.ll_self).isShown());
		assertEquals(View.GONE, preview.findViewById(R.id.ll_interaction).getVisibility());

		// share to QQ: the relay screen answers that QQ is not installed
		click(root, R.id.tv_share);
		clickText(latestDialog().getWindow().getDecorView(), preview.getString(R.string.share_qq));
		Activity relay = next();
		assertEquals(QQShareActivity.class, relay.getClass());
		ShareContent shared = (ShareContent) relay.getIntent().getSerializableExtra("shareContent");
		assertEquals("【我的老师】王老师教会我写字，也教会我做人的道理。", shared.text);
		assertTrue(shared.titleUrl, shared.titleUrl.endsWith("articleId=" + serverId));
		idle(500);
		assertTrue(relay.isFinishing());
		assertTrue(visibleText(latestDialog().getWindow().getDecorView()).contains("QQ is not installed"));
		click(latestDialog().getWindow().getDecorView(), R.id.tv_ok);

		// private: the row changes and the sync pushes it
		click(root, R.id.ll_permission);
		clickText(latestDialog().getWindow().getDecorView(), "私密");
		assertEquals(0, chapterColumn(userId, articleId, "isPublic"));
		runServices();
		waitUntil("the push", () -> chapterColumn(userId, articleId, "pushed") == 1);

		// delete: confirmed, the row is marked deleted and Home comes back
		click(root, R.id.ll_delete);
		click(latestDialog().getWindow().getDecorView(), R.id.tv_ok);
		assertEquals(1, chapterColumn(userId, articleId, "deleted"));
		assertEquals(HomeActivity.class, next().getClass());
	}

	// ---------------------------------------------------------------- helpers

	/** Drags the book upwards until a page of the type is on screen, drawing it as the screen would. */
	private static PageSlot scrollTo(BookPageView view, int type) {
		android.graphics.Bitmap screen = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		int x = view.getWidth() / 2;
		long t = 0;
		for (int drag = 0; drag < 20; drag++) {
			for (PageSlot slot : view.flipper.visiblePages) {
				if (view.getPages().get(slot.pageIndex).type == type && slot.top >= 0) {
					return slot;
				}
			}
			int from = view.getHeight() - 10;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
			for (int step = 1; step <= 10; step++) {
				t += 100;
				view.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_MOVE, x, from - step * view.getHeight() / 30, 0));
				view.draw(new android.graphics.Canvas(screen));
			}
			t += 1000;
			view.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_UP, x, from - view.getHeight() / 3, 0));
			for (int i = 0; i < 10; i++) {
				idle(100);
				view.draw(new android.graphics.Canvas(screen));
			}
		}
		throw new AssertionError("no page of type " + type + " scrolled into view");
	}

	private static void post(String api, String json) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + server.getPort() + "/app/api/" + api).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		assertEquals(200, c.getResponseCode());
	}

	private static void clickText(View root, String text) {
		idle(300);
		View found = findText(root, text);
		assertTrue("no " + text + " in " + visibleText(root), found != null);
		while (!found.isClickable()) {
			found = (View) found.getParent();
		}
		found.performClick();
		idle(300);
	}

	private static View findText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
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

	private static int chapterColumn(long userId, long id, String column) {
		WritingDao dao = new WritingDao(RuntimeEnvironment.getApplication());
		dao.openDatabase();
		try (Cursor c = ((android.database.sqlite.SQLiteDatabase) dao.db).rawQuery("SELECT " + column + " FROM chapter WHERE id=? AND userId=?",
				new String[] {String.valueOf(id), String.valueOf(userId)})) {
			assertTrue(c.moveToFirst());
			return c.getInt(0);
		} finally {
			dao.close();
		}
	}

	private HomeActivity startHome() throws Exception {
		start(LauncherActivity.class, new Intent());
		for (Dialog consent : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (consent.isShowing() && consent.findViewById(R.id.tv_btn) != null) {
				consent.findViewById(R.id.tv_btn).performClick();
			}
		}
		Activity welcome = next();
		click(welcome.getWindow().getDecorView(), R.id.btn_use_immediately);
		return (HomeActivity) next();
	}

	private static ArticleFragment bookFragment(HomeActivity home) {
		for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof ArticleFragment) {
				return (ArticleFragment) f;
			}
		}
		throw new AssertionError("no book tab");
	}

	/** The book tab's login button, then the phone login of the login screen with the server's SMS code. */
	private long login(ArticleFragment book, String phone) throws Exception {
		click(book.getView(), R.id.btn_login);
		Activity wx = next();
		click(wx.getWindow().getDecorView(), R.id.tv_loginPhone);
		Activity login = next();
		((EditText) login.findViewById(R.id.et_input)).setText(phone);
		click(login.getWindow().getDecorView(), R.id.tv_achieveCode);
		waitUntil("an SMS code", () -> server.getSmsCode(phone) != null);
		((EditText) login.findViewById(R.id.et_put_identify)).setText(server.getSmsCode(phone));
		if (!login.findViewById(R.id.iv_agree).isSelected()) {
			click(login.getWindow().getDecorView(), R.id.ll_agreement);
		}
		click(login.getWindow().getDecorView(), R.id.btn_next);
		waitUntil("login", () -> AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED"));
		idle(500);
		return Long.parseLong(AppSettings.getInstance().getStringSetting("KEY_STR_USERID"));
	}

	/** A chapter holding one finished article with a text block (and a photo), as the outline and the editor write them, then the outline's sync and broadcast. */
	private long addArticle(long userId, String title, String text, String imagePath) {
		WritingDao dao = new WritingDao(RuntimeEnvironment.getApplication());
		dao.openDatabase();
		long now = System.currentTimeMillis();
		ContentValues chapter = new ContentValues();
		chapter.put("userId", userId);
		chapter.put("name", "第一章");
		chapter.put("orderNum", 1);
		chapter.put("parentId", 0);
		chapter.put("serverId", -1);
		chapter.put("createTime", now);
		chapter.put("updateTime", now);
		chapter.put("pushed", 0);
		chapter.put("isArticle", 0);
		chapter.put("isPublic", 1);
		chapter.put("deleted", 0);
		long chapterId = dao.insertChapter(chapter);
		ContentValues article = new ContentValues(chapter);
		article.put("name", title);
		article.put("parentId", chapterId);
		article.put("isArticle", 1);
		article.put("isCompleted", 1); // finished: opening it leads to the preview
		long articleId = dao.insertChapter(article);
		ContentValues block = new ContentValues();
		block.put("userId", userId);
		block.put("parentId", articleId);
		block.put("orderNum", 1);
		block.put("type", "TXT");
		block.put("txt", text);
		block.put("serverId", -1);
		block.put("createTime", now);
		block.put("updateTime", now);
		block.put("pushed", 0);
		block.put("deleted", 0);
		dao.insertContent(block);
		if (imagePath != null) {
			block.put("orderNum", 2);
			block.put("type", "IMG");
			block.put("txt", "");
			block.put("path", imagePath);
			dao.insertContent(block);
		}
		dao.close();
		Intent service = new Intent(RuntimeEnvironment.getApplication(), SyncService.class);
		service.putExtra("type", 1);
		service.putExtra("userId", userId);
		RuntimeEnvironment.getApplication().startService(service);
		runServices();
		SystemUtils.sendAppBroadcast(new Intent(OutlineFragment.ACTION_OUTLINE_EDIT));
		idle(500);
		return articleId;
	}

	/** The user answers the app's storage permission request with Allow. */
	private static void allowStorage(ArticleFragment book) {
		String[] asked = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue("no permission request", request != null && request.getComponent() == null);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
		book.onRequestPermissionsResult(1003, asked, new int[] {0, 0});
		idle(500);
	}

	/** Runs the services the app started (Robolectric only records them). */
	private void runServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(SyncService.class.getName())) {
				if (sync == null) {
					sync = Robolectric.buildService(SyncService.class, intent).create();
				}
				sync.withIntent(intent).startCommand(0, 1);
			}
		}
		idle(1000);
	}
}
