/*
 * Robolectric tests of the article preview, likes and comments, the page-flip book and the PDF
 * export, each starting from home() and login(). They set up local chapter and article rows
 * through WritingDao and push them with SyncService. They then act on the screens through touches
 * and clicks and check the result both in the local database and on the test server. Two
 * Robolectric shadows take over PdfRenderer and its Page so the export can be read back with
 * OpenPDF. The helpers below share that setup: localArticle writes the rows, addArticle syncs
 * them, chapterColumn reads columns back, and scrollTo and findWholeText find things on screen.
 */
package com.obvetro.memoir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.pdf.PdfRenderer;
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
import com.obvetro.memoir.ui.OutlineFragment;
import com.obvetro.memoir.ui.PdfViewerActivity;
import com.obvetro.memoir.ui.QQShareActivity;
import com.obvetro.memoir.ui.TransferActivity;
import com.obvetro.widget.book.BookPageView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowToast;

/** The article preview, likes and comments, the page-flip book and the PDF export, reached from the start. */
public class BookJobsTest extends AppTestBase {

	/** The device's PdfRenderer (Robolectric has not its natives): opens the file with OpenPDF, gives its page count and page sizes in points, notes the pages rendered. */
	@Implements(PdfRenderer.class)
	public static class PdfRendererStandIn {
		/**
		 * Static, so every page shadow adds to one list of rendered page indexes; the viewer test
		 * clears it before drawing.
		 */
		static final List<Integer> rendered = new ArrayList<>();
		/**
		 * Robolectric injects the real PdfRenderer here, so openPage can pass it on to each Page
		 * it builds.
		 */
		@RealObject
		PdfRenderer real;
		com.lowagie.text.pdf.PdfReader reader;

		@Implementation
		protected void __constructor__(ParcelFileDescriptor input) throws java.io.IOException {
			// Reads every byte from the descriptor into an OpenPDF reader; page counts and sizes
			// then come from that reader.
			reader = new com.lowagie.text.pdf.PdfReader(new java.io.FileInputStream(input.getFileDescriptor()).readAllBytes());
		}

		@Implementation
		protected int getPageCount() {
			return reader.getNumberOfPages();
		}

		@Implementation
		protected PdfRenderer.Page openPage(int index) {
			// Builds the Page through its (PdfRenderer, int) constructor, which Robolectric routes
			// to PdfPageStandIn.__constructor__.
			return ReflectionHelpers.callConstructor(PdfRenderer.Page.class, ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
		}

		@Implementation
		protected void close() {
			reader.close();
		}
	}

	@Implements(PdfRenderer.Page.class)
	public static class PdfPageStandIn {
		int index;
		com.lowagie.text.Rectangle size;

		@Implementation
		protected void __constructor__(PdfRenderer renderer, int index) {
			this.index = index;
			// OpenPDF numbers pages from 1 and PdfRenderer from 0, hence index + 1. The size is in
			// points, so an A4 page gives 595 x 842.
			size = ((PdfRendererStandIn) Shadow.extract(renderer)).reader.getPageSize(index + 1);
		}

		@Implementation
		protected int getWidth() {
			// The cast truncates, so a width of 595.3 points reports 595.
			return (int) size.getWidth();
		}

		@Implementation
		protected int getHeight() {
			return (int) size.getHeight();
		}

		@Implementation
		protected void render(android.graphics.Bitmap bitmap, android.graphics.Rect clip, android.graphics.Matrix transform, int mode) {
			// Draws nothing into the bitmap and only records which page index was asked for.
			PdfRendererStandIn.rendered.add(index);
		}

		@Implementation
		protected void close() {
		}
	}

	/**
	 * Runs before each test: it marks external storage as mounted and registers MediaStoreStandIn
	 * at MediaStore.AUTHORITY for what the app writes through MediaStore.
	 */
	@Before
	public void mediaStore() {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
	}

	/**
	 * The PDF shadows apply only to this test, the one that exports and views a PDF.
	 */
	@Test
	@Config(shadows = {PdfRendererStandIn.class, PdfPageStandIn.class})
	public void bookShowsArticlesAndExportsPdf() throws Exception {
		HomeActivity home = home();
		click(home.getWindow().getDecorView(), R.id.ll_article);
		ArticleFragment book = bookFragment(home);
		assertTrue(visibleText(book.getView()).contains("请先登录查看您的回忆录"));

		long userId = login(home, R.id.btn_login, "13800001111");
		assertTrue(visibleText(book.getView()).contains("还未开始创作哦~"));
		// Writes a 400x300 PNG into the app's album directory, so the article has a real image
		// file to sync.
		File photo = new File(ViewUtils.getDirectory("album"), "river.png");
		android.graphics.Bitmap river = android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888);
		river.eraseColor(0xFF3366CC);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
			river.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		long articleId = addArticle(userId, "童年", "小时候我住在河边的老房子里。", photo.getAbsolutePath());
		// the photo leaves the phone's album: the book fetches the copy the sync uploaded
		assertTrue(photo.delete());
		BookPageView view = book.bookPageView;
		// Waits until the view is shown and holds more than two pages.
		waitUntil("the book's pages", () -> view.isShown() && view.getTotalPages() > 2);

		// scroll the cover away, then tap the catalog's entry: the book turns to that article's page
		PageSlot catalog = scrollTo(view, 2);
		TextBlock entry = null;
		// Looks through that page's items for the text block holding the article title; the last
		// match wins.
		for (Object o : view.getPages().get(catalog.pageIndex).items) {
			if (o instanceof TextBlock && ((TextBlock) o).text.contains("童年")) {
				entry = (TextBlock) o;
			}
		}
		assertTrue("no catalog entry", entry != null);
		// Item coordinates are relative to the page, so y adds the slot's top on screen, and +2
		// lands inside the block.
		int x = (int) entry.x + 2;
		int y = catalog.top + (int) entry.y + 2;
		// DOWN and UP at the same point 50 ms apart make a tap rather than a drag.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(300);
		PageItem turned = view.getPages().get(view.getCurrentPage());
		// Page type 3 with this title is where the catalog tap must lead, and that page must be
		// first among the flipper's visible pages.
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
		// Targets the middle of the photo frame, shifted down by the slot's top like the catalog
		// tap.
		x = (int) (frame.left + frame.width / 2);
		y = page.top + (int) (frame.top + frame.height / 2);
		// The tap is made only once the image row's file has content, that is, after the fetch has
		// finished.
		waitUntil("the fetched photo", () -> new File(EditorJobsTest.imageRows(articleId, userId).get(0).path).length() > 0);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		Intent picture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ImagePreviewActivity.class.getName(), picture.getComponent().getClassName());
		// The preview gets the row's stored path, the fetched copy, not the deleted album file.
		assertEquals(EditorJobsTest.imageRows(articleId, userId).get(0).path, picture.getStringExtra("image_path"));

		click(book.getView(), R.id.iv_export_pdf);
		Dialog size = latestDialog();
		// The size dialog opens at 210 by 297 mm. A width of 90 is refused with a toast, and the
		// dialog stays open.
		assertEquals("210", ((EditText) size.findViewById(R.id.et_pdf_width)).getText().toString());
		((EditText) size.findViewById(R.id.et_pdf_width)).setText("90");
		size.findViewById(R.id.tv_ok).performClick();
		assertEquals("尺寸不能小于100毫米", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString());
		assertTrue(size.isShowing());
		// back to the A4 default: 210 x 297 mm
		((EditText) size.findViewById(R.id.et_pdf_width)).setText("210");
		assertEquals("297", ((EditText) size.findViewById(R.id.et_pdf_height)).getText().toString());
		size.findViewById(R.id.tv_ok).performClick();
		idle(500);
		// The export asks for storage permission first; allowStorage answers it.
		allowStorage(book);
		// The pattern matches either end message, so the wait stops on success or failure. (?s)
		// lets . cross line breaks. The next line then asserts success and shows the dialog text
		// if it fails.
		waitUntil("the export", () -> visibleText(latestDialog().getWindow().getDecorView()).matches("(?s).*导出[成失].*"));
		assertTrue(visibleText(latestDialog().getWindow().getDecorView()), visibleText(latestDialog().getWindow().getDecorView()).contains("导出成功"));
		click(latestDialog().getWindow().getDecorView(), R.id.tv_ok);
		Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PdfViewerActivity.class.getName(), viewer.getComponent().getClassName());
		File pdf = new File(viewer.getStringExtra("pdf_path"));
		// The PDF is saved in the public Downloads directory.
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), pdf.getParentFile());
		PdfReader reader = new PdfReader(pdf.getAbsolutePath());
		StringBuilder text = new StringBuilder();
		for (int p = 1; p <= reader.getNumberOfPages(); p++) {
			text.append(new PdfTextExtractor(reader).getTextFromPage(p));
		}
		// an A4 page in points, whatever the screen's density
		assertEquals(595, reader.getPageSize(1).getWidth(), 1);
		assertEquals(842, reader.getPageSize(1).getHeight(), 1);
		assertTrue(text.toString(), text.toString().contains("童年") && text.toString().contains("小时候我住在河边的老房子里"));
		boolean image = false;
		for (int p = 1; p <= reader.getNumberOfPages(); p++) {
			// A page whose resources hold an XObject dictionary has an embedded image; one such
			// page is enough.
			com.lowagie.text.pdf.PdfDictionary resources = reader.getPageN(p).getAsDict(com.lowagie.text.pdf.PdfName.RESOURCES);
			image |= resources != null && resources.getAsDict(com.lowagie.text.pdf.PdfName.XOBJECT) != null;
		}
		assertTrue("the photo is not in the PDF", image);

		// the viewer shows that file: all its pages, as wide as the screen, the first on top, the last at the end of a drag
		PdfViewerActivity shown = start(PdfViewerActivity.class, viewer);
		com.obvetro.widget.pdf.PDFView pages = shown.findViewById(R.id.pdfView);
		assertTrue(shown.loaded && !shown.isFinishing());
		assertEquals(reader.getNumberOfPages(), pages.getPageCount());
		android.graphics.Bitmap screen = android.graphics.Bitmap.createBitmap(pages.getWidth(), pages.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		PdfRendererStandIn.rendered.clear();
		pages.draw(new android.graphics.Canvas(screen));
		assertEquals(0, (int) PdfRendererStandIn.rendered.get(0));
		// Pages are scaled to the view's width, so the height is width * 842 / 595. For example,
		// 1080 wide gives about 1529, with a tolerance of 2.
		assertEquals(pages.getWidth() * 842 / 595f, pages.pageBitmaps.get(0).getHeight(), 2);
		// Drags from near the bottom to near the top, up to 20 times, redrawing each time. The
		// loop stops once the last page index has been rendered.
		for (int drag = 0; drag < 20 && !PdfRendererStandIn.rendered.contains(reader.getNumberOfPages() - 1); drag++) {
			x = pages.getWidth() / 2;
			pages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, pages.getHeight() - 10, 0));
			pages.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, x, pages.getHeight() / 2, 0));
			pages.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_MOVE, x, 10, 0));
			pages.dispatchTouchEvent(MotionEvent.obtain(0, 5000, MotionEvent.ACTION_UP, x, 10, 0));
			pages.draw(new android.graphics.Canvas(screen));
		}
		assertTrue(PdfRendererStandIn.rendered.toString(), PdfRendererStandIn.rendered.contains(reader.getNumberOfPages() - 1));
	}

	@Test
	public void exportWithoutAccountOpensPayment() throws Exception {
		// the app starts while its server cannot be reached: no account, so no user id
		MemoirApiClient.setServer("http://127.0.0.1:1");
		try {
			HomeActivity home = home();
			click(home.getWindow().getDecorView(), R.id.ll_article);
			ArticleFragment book = bookFragment(home);
			click(book.getView(), R.id.iv_export_pdf);
			Dialog size = latestDialog();
			size.findViewById(R.id.tv_ok).performClick();
			// The wait needs a newer dialog than the size dialog, one that holds the payment
			// title.
			waitUntil("the payment dialog", () -> latestDialog() != size && latestDialog().findViewById(R.id.tv_payment_title) != null);
			assertTrue(latestDialog().isShowing());
			// No screen is started: without an account the export ends at the payment dialog.
			assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		} finally {
			// Restored in finally, so a failed assertion does not leave later tests pointed at the
			// dead port.
			MemoirApiClient.setServer("http://127.0.0.1:" + server.getPort());
		}
	}

	/** For a user who logs in on Home before first opening the Book tab: the book loads, and an article synced later appears in it. */
	@Test
	public void bookFirstOpenedAfterLoginLoads() throws Exception {
		HomeActivity home = home();
		long userId = login(home, R.id.iv_invite, "13800006666");
		click(home.getWindow().getDecorView(), R.id.ll_article);
		ArticleFragment book = bookFragment(home);
		// The Book tab is opened only after login, and it must still reach its empty-book state.
		waitUntil("the empty book", () -> visibleText(book.getView()).contains("还未开始创作哦~"));
		addArticle(userId, "外婆家", "外婆家门前有一棵老槐树。", null);
		// The article synced after the tab opened must still show up as pages.
		waitUntil("the book's pages", () -> book.bookPageView.isShown() && book.bookPageView.getTotalPages() > 2);
	}

	/** A photo that another phone added to the article is fetched by the preview and its path kept, so a later share carries its thumbnail. */
	@Test
	public void previewFetchesPhotoForShare() throws Exception {
		HomeActivity home = home();
		long userId = login(home, R.id.iv_invite, "13800007777");
		long articleId = addArticle(userId, "菜园", "外婆的菜园里种满了黄瓜。", null);
		byte[] jpeg = java.nio.file.Files.readAllBytes(ProfileJobsTest.picture("garden.jpg").toPath());
		// Creates an IMG content on the server under the article's server id at position 2, as
		// another phone would.
		send("article-contents/createContent", new org.json.JSONObject().put("userId", userId).put("articleId", chapterColumn(userId, articleId, "serverId"))
				.put("type", "IMG").put("data", java.util.Base64.getEncoder().encodeToString(jpeg)).put("position", 2));
		ArticlePreviewActivity first = openArticle(home, articleId, userId);
		// The wait needs exactly one image row whose file length matches the JPEG, so a partial
		// download does not count.
		waitUntil("the fetched photo", () -> EditorJobsTest.imageRows(articleId, userId).size() == 1
				&& new File(String.valueOf(EditorJobsTest.imageRows(articleId, userId).get(0).path)).length() == jpeg.length);
		// The second preview uses the path the first one stored, so the share gets a real
		// thumbnail file.
		first.finish();
		ArticlePreviewActivity preview = openArticle(home, articleId, userId);
		click(preview.getWindow().getDecorView(), R.id.tv_share);
		clickText(latestDialog().getWindow().getDecorView(), preview.getString(R.string.share_qq));
		// next() gives the share relay screen, whose intent carries the ShareContent.
		ShareContent shared = (ShareContent) next().getIntent().getSerializableExtra("shareContent");
		assertTrue(shared.imagePath, new File(shared.imagePath).length() > 0);
	}

	@Test
	public void previewSharesSetsPrivateAndDeletes() throws Exception {
		HomeActivity home = home();
		click(home.getWindow().getDecorView(), R.id.ll_article);
		long userId = login(home, R.id.btn_login, "13800002222");
		long articleId = addArticle(userId, "我的老师", "王老师教会我写字，也教会我做人的道理。", null);
		// my outline on Home lists the article, its chapter opened
		click(home.getWindow().getDecorView(), R.id.ll_home);
		// Home's own outline starts collapsed to the chapter; tapping the chapter row lists its
		// article under it.
		OutlineFragment outline = HomeJobsTest.mine(HomeJobsTest.homeFragment(home));
		waitUntil("my chapter", () -> titles(outline.items).equals("第一章"));
		HomeJobsTest.row(outline.chapterList, "第一章").performClick();
		waitUntil("my article", () -> titles(outline.items).equals("第一章,我的老师"));

		// a reader of the shared page likes it and leaves a comment
		long serverId = chapterColumn(userId, articleId, "serverId");
		// User 424242 stands for a different reader, so the author sees one like and one comment
		// from someone else.
		send("article-likes/like", new org.json.JSONObject("{\"userId\":424242,\"articleId\":" + serverId + "}"));
		send("article-comments/create", new org.json.JSONObject("{\"userId\":424242,\"articleId\":" + serverId + ",\"content\":\"写得真好\"}"));

		ArticlePreviewActivity preview = openArticle(home, articleId, userId);
		View root = preview.getWindow().getDecorView();
		waitUntil("the article's text", () -> visibleText(root).contains("王老师教会我写字"));
		waitUntil("likes and comments", () -> visibleText(root).contains("写得真好"));
		assertTrue(visibleText(root), visibleText(root).contains("评论 1") && visibleText(root).contains("赞 1"));
		// The author sees the ll_self bar, and the visitor bar ll_interaction is hidden.
		assertTrue(preview.findViewById(R.id.ll_self).isShown());
		assertEquals(View.GONE, preview.findViewById(R.id.ll_interaction).getVisibility());

		// share to QQ: the relay screen answers that QQ is not installed
		click(root, R.id.tv_share);
		clickText(latestDialog().getWindow().getDecorView(), preview.getString(R.string.share_qq));
		Activity relay = next();
		assertEquals(QQShareActivity.class, relay.getClass());
		ShareContent shared = (ShareContent) relay.getIntent().getSerializableExtra("shareContent");
		// The share text is the title in 【】 followed by the article text, and the link ends with
		// the article's server id.
		assertEquals("【我的老师】王老师教会我写字，也教会我做人的道理。", shared.text);
		assertTrue(shared.titleUrl, shared.titleUrl.endsWith("articleId=" + serverId));
		idle(500);
		// The relay screen finishes by itself once the share attempt fails, and the failure is
		// shown in a dialog.
		assertTrue(relay.isFinishing());
		assertTrue(visibleText(latestDialog().getWindow().getDecorView()).contains("QQ is not installed"));
		click(latestDialog().getWindow().getDecorView(), R.id.tv_ok);

		// private: the row changes and the sync pushes it
		click(root, R.id.ll_permission);
		clickText(latestDialog().getWindow().getDecorView(), "私密");
		// Choosing private changes isPublic in the local row at once; pushed becomes 1 only after
		// the services run the sync.
		assertEquals(0, chapterColumn(userId, articleId, "isPublic"));
		runServices();
		waitUntil("the push", () -> chapterColumn(userId, articleId, "pushed") == 1);

		// delete: confirmed, the row is marked deleted and Home comes back
		click(root, R.id.ll_delete);
		click(latestDialog().getWindow().getDecorView(), R.id.tv_ok);
		// Confirming the delete only marks the row deleted and returns to Home.
		assertEquals(1, chapterColumn(userId, articleId, "deleted"));
		assertEquals(HomeActivity.class, next().getClass());
		// the outline drops it, and its chapter's sync takes it off the server
		long chapterOnServer = chapterColumn(userId, chapterColumn(userId, articleId, "parentId"), "serverId");
		runServices();
		// Both the local outline and the server's list for that chapter must lose the article.
		waitUntil("the article gone", () -> titles(outline.items).equals("第一章") && HomeJobsTest.remoteTitles(userId, chapterOnServer).isEmpty());
	}

	/** From the owner's menu: like, the likers, unlike, then a comment written with the emoji panel. */
	@Test
	public void ownerLikesListsLikersAndComments() throws Exception {
		HomeActivity home = home();
		click(home.getWindow().getDecorView(), R.id.ll_article);
		long userId = login(home, R.id.btn_login, "13800003333");
		long articleId = addArticle(userId, "河边", "夏天我们在河边捉鱼。", null);
		long serverId = chapterColumn(userId, articleId, "serverId");
		// The server's like list for the article, queried after each like and unlike.
		String likes = "article-likes/queryByArticle?articleId=" + serverId;
		ArticlePreviewActivity preview = openArticle(home, articleId, userId);
		View root = preview.getWindow().getDecorView();
		TextView likeText = preview.findViewById(R.id.tv_like);
		waitUntil("the article", () -> visibleText(root).contains("夏天我们在河边捉鱼"));

		click(root, R.id.ll_like);
		waitUntil("the like", () -> "1".contentEquals(likeText.getText()));
		assertTrue(preview.findViewById(R.id.iv_like).isSelected());
		assertEquals(userId, query(likes).getJSONObject(0).getLong("userId"));
		// the count row of the list opens the likers
		waitUntil("the count row", () -> findWholeText(root, "赞 1") != null);
		findWholeText(root, "赞 1").performClick();
		idle(300);
		String likers = visibleText(latestDialog().getWindow().getDecorView());
		// The likers dialog shows the count in its title and the liker's phone number masked.
		assertTrue(likers, likers.contains("点赞列表 (1)") && likers.contains("138****3333"));
		latestDialog().dismiss();
		click(root, R.id.ll_like);
		waitUntil("the unlike", () -> "点赞".contentEquals(likeText.getText()));
		assertEquals(0, query(likes).length());

		click(root, R.id.ll_comment);
		Dialog sheet = latestDialog();
		// Send stays disabled while the comment box is empty.
		assertFalse(sheet.findViewById(R.id.tv_send).isEnabled());
		click(sheet.getWindow().getDecorView(), R.id.iv_emoji);
		idle(300);
		// the panel's pages hold every face of face.json once, and the delete key
		JSONArray faces = new org.json.JSONObject(new String(preview.getAssets().open("face.json").readAllBytes(), "UTF-8")).getJSONArray("emoji_list");
		List<String> expected = new ArrayList<>();
		for (int i = 0; i < faces.length(); i++) {
			expected.add(new String(Character.toChars(faces.getJSONObject(i).getInt("unicode"))));
		}
		List<String> shown = new ArrayList<>();
		ViewGroup pager = sheet.findViewById(R.id.vp_emoji);
		// Every child of the pager is a page of face cells; empty cells and the delete key are
		// skipped.
		for (int p = 0; p < pager.getChildCount(); p++) {
			ViewGroup page = (ViewGroup) pager.getChildAt(p);
			for (int c = 0; c < page.getChildCount(); c++) {
				CharSequence face = ((TextView) page.getChildAt(c).findViewById(R.id.tv_emoji)).getText();
				if (face.length() > 0 && !"⌫".contentEquals(face)) {
					shown.add(face.toString());
				}
			}
		}
		// Both lists are sorted, so the check ignores the layout order but still catches a missing
		// or repeated face.
		java.util.Collections.sort(expected);
		java.util.Collections.sort(shown);
		assertEquals(expected, shown);
		EditText input = sheet.findViewById(R.id.et_comment);
		input.setText("捉到一条大鱼");
		// The caret at the end makes inserted faces append to the text.
		input.setSelection(input.length());
		((View) findWholeText(pager, expected.get(0)).getParent()).performClick();
		((View) findWholeText(pager, expected.get(1)).getParent()).performClick();
		((View) findWholeText(pager, "⌫").getParent()).performClick();
		assertEquals("捉到一条大鱼" + expected.get(0), input.getText().toString());
		assertTrue(sheet.findViewById(R.id.tv_send).isEnabled());
		click(sheet.getWindow().getDecorView(), R.id.tv_send);
		waitUntil("the comment", () -> visibleText(root).contains("捉到一条大鱼" + expected.get(0)));
		assertTrue(visibleText(root).contains("评论 1"));
		org.json.JSONObject comment = query("article-comments/queryByArticle?articleId=" + serverId).getJSONObject(0);
		assertEquals("捉到一条大鱼" + expected.get(0), comment.getString("content"));
		assertEquals(userId, comment.getLong("userId"));
	}

	/**
	 * For a reader who is neither the author nor invited: the visitor bar. No screen opens
	 * another's article without the family flag, so the preview gets the extras TransferActivity hands on.
	 * Then the gate: signed out meanwhile, a like asks for a login and reaches no server.
	 */
	@Test
	public void visitorLikesAndCommentsUntilSignedOut() throws Exception {
		HomeActivity home = home();
		click(home.getWindow().getDecorView(), R.id.ll_article);
		long author = login(home, R.id.btn_login, "13800004444");
		long articleId = addArticle(author, "老街", "老街的石板路被雨水洗得发亮。", null);
		String likes = "article-likes/queryByArticle?articleId=" + chapterColumn(author, articleId, "serverId");
		// The author signs out and a second account signs in, so the preview is opened by someone
		// who is not the author.
		logout();
		long reader = login(home, R.id.btn_login, "13800005555");
		Intent open = new Intent(home, ArticlePreviewActivity.class);
		open.putExtra("EXTRA_LON_CHAPTERID", articleId);
		open.putExtra("EXTRA_LON_USERIDAUTHOR", author);
		open.putExtra("EXTRA_BOL_ISINVITER", false);
		ArticlePreviewActivity preview = start(ArticlePreviewActivity.class, open);
		View root = preview.getWindow().getDecorView();
		waitUntil("the article", () -> visibleText(root).contains("老街的石板路被雨水洗得发亮"));
		// For a non-author the author's bar is hidden.
		assertEquals(View.GONE, preview.findViewById(R.id.ll_self).getVisibility());

		click(root, R.id.iv_like_button);
		TextView likeCount = preview.findViewById(R.id.ll_interaction).findViewById(R.id.tv_like_count);
		waitUntil("the like", () -> "1".contentEquals(likeCount.getText()));
		assertTrue(preview.findViewById(R.id.iv_like_button).isSelected());
		// The like is stored under the reader's id, not the author's.
		assertEquals(reader, query(likes).getJSONObject(0).getLong("userId"));
		click(root, R.id.tv_comment1);
		((EditText) latestDialog().findViewById(R.id.et_comment)).setText("我也走过这条街");
		click(latestDialog().getWindow().getDecorView(), R.id.tv_send);
		waitUntil("the comment", () -> visibleText(root).contains("我也走过这条街"));

		logout();
		// Signed out, the tap shows the login prompt toast, and the like list on the server stays
		// at one.
		click(root, R.id.iv_like_button);
		idle(500);
		assertEquals(preview.getString(R.string.if_not_login_or_register), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString());
		assertEquals(1, query(likes).length());
	}

	// ---------------------------------------------------------------- helpers

	/** The outline's article tap: the loading screen syncs the article, then the preview opens. */
	private ArticlePreviewActivity openArticle(Activity from, long articleId, long userId) throws Exception {
		// The loading screen syncs the article before it opens the preview.
		Intent open = new Intent(from, TransferActivity.class);
		open.putExtra("EXTRA_LON_CHAPTERID", articleId);
		open.putExtra("EXTRA_LON_USERID", userId);
		open.putExtra("EXTRA_BOL_ISINVITER", false);
		start(TransferActivity.class, open);
		// The sync runs as a service, so queued services run before next() picks up the preview.
		runServices();
		return (ArticlePreviewActivity) next();
	}

	/** Drags the book upwards until a page of the type is on screen, drawing it as the screen would. */
	private static PageSlot scrollTo(BookPageView view, int type) {
		// The bitmap is only a canvas target; drawing it after each move advances the flipper as
		// the screen would.
		android.graphics.Bitmap screen = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		int x = view.getWidth() / 2;
		long t = 0;
		// Each pass first checks whether a page of the type has its top on screen, then drags;
		// after 20 passes it fails.
		for (int drag = 0; drag < 20; drag++) {
			for (PageSlot slot : view.flipper.visiblePages) {
				if (view.getPages().get(slot.pageIndex).type == type && slot.top >= 0) {
					return slot;
				}
			}
			// The drag starts 10 px above the bottom and makes 10 moves of height/30, a third of
			// the height in all. For example, a height of 1920 gives moves of 64 px and 640 px in
			// all.
			int from = view.getHeight() - 10;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
			for (int step = 1; step <= 10; step++) {
				t += 100;
				view.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_MOVE, x, from - step * view.getHeight() / 30, 0));
				view.draw(new android.graphics.Canvas(screen));
			}
			// The event times only increase, and a 1000 ms pause comes before the UP at the drag's
			// end point.
			t += 1000;
			view.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_UP, x, from - view.getHeight() / 3, 0));
			// Ten idles of 100 ms, each with a draw, let the page settle before the next check.
			for (int i = 0; i < 10; i++) {
				idle(100);
				view.draw(new android.graphics.Canvas(screen));
			}
		}
		throw new AssertionError("no page of type " + type + " scrolled into view");
	}

	/**
	 * Idles before the search so a new dialog is laid out, then walks up to the nearest clickable
	 * ancestor and clicks it.
	 */
	private static void clickText(View root, String text) {
		idle(300);
		View found = findWholeText(root, text);
		assertTrue("no " + text + " in " + visibleText(root), found != null);
		while (!found.isClickable()) {
			found = (View) found.getParent();
		}
		found.performClick();
		idle(300);
	}

	/** The first TextView under view whose whole text is text (AppTestBase.findText: a shown one that holds it). */
	private static View findWholeText(View view, String text) {
		// Depth first, with an exact whole-text match; visibility is not checked.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findWholeText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Opens and closes its own WritingDao on each call and reads the column as an int. The test
	 * fails if no row matches both the id and the user.
	 */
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

	static ArticleFragment bookFragment(HomeActivity home) {
		for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof ArticleFragment) {
				return (ArticleFragment) f;
			}
		}
		throw new AssertionError("no book tab");
	}

	/** A chapter holding one finished article with a text block (and a photo), as the outline and the editor write them, then the outline's sync and broadcast. */
	private static long addArticle(long userId, String title, String text, String imagePath) throws Exception {
		// The article is written as completed, so opening it leads to the preview.
		long articleId = localArticle(userId, title, text, imagePath, true);
		Intent service = new Intent(RuntimeEnvironment.getApplication(), SyncService.class);
		service.putExtra("type", 1);
		service.putExtra("userId", userId);
		// Starts SyncService with type 1 for this user; runServices runs it before the idle.
		RuntimeEnvironment.getApplication().startService(service);
		runServices();
		idle(1000);
		// The outline-edit broadcast tells open screens to reload their outline after the sync.
		SystemUtils.sendAppBroadcast(new Intent(OutlineFragment.ACTION_OUTLINE_EDIT));
		idle(500);
		return articleId;
	}

	/** A chapter holding one article with a text block (and a photo), as the outline and the editor write them on this phone. */
	static long localArticle(long userId, String title, String text, String imagePath, boolean completed) {
		WritingDao dao = new WritingDao(RuntimeEnvironment.getApplication());
		dao.openDatabase();
		long now = System.currentTimeMillis();
		ContentValues chapter = new ContentValues();
		chapter.put("userId", userId);
		chapter.put("name", "第一章");
		chapter.put("orderNum", 1);
		chapter.put("parentId", 0);
		// serverId -1 and pushed 0 mark a row the sync has not sent yet.
		chapter.put("serverId", -1);
		chapter.put("createTime", now);
		chapter.put("updateTime", now);
		chapter.put("pushed", 0);
		chapter.put("isArticle", 0);
		chapter.put("isPublic", 1);
		chapter.put("deleted", 0);
		long chapterId = dao.insertChapter(chapter);
		// The article row copies every chapter value and then overrides the name, parent and kind,
		// so it shares the user, the times and the unsynced state.
		ContentValues article = new ContentValues(chapter);
		article.put("name", title);
		article.put("parentId", chapterId);
		article.put("isArticle", 1);
		article.put("isCompleted", completed ? 1 : 0); // finished: opening it leads to the preview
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
		// The image block reuses the text block's values with order 2, an empty txt and the
		// photo's path.
		if (imagePath != null) {
			block.put("orderNum", 2);
			block.put("type", "IMG");
			block.put("txt", "");
			block.put("path", imagePath);
			dao.insertContent(block);
		}
		dao.close();
		return articleId;
	}

	/** The user answers the app's storage permission request with Allow. */
	private static void allowStorage(ArticleFragment book) {
		String[] asked = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};
		// The permission request comes up as a started intent with no component; the test fails if
		// none was made.
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue("no permission request", request != null && request.getComponent() == null);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
		// The grant is handed straight to the fragment with request code 1003; each 0 is
		// PERMISSION_GRANTED.
		book.onRequestPermissionsResult(1003, asked, new int[] {0, 0});
		idle(500);
	}
}
