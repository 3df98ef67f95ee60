package com.obvetro.memoir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import app.model.Folder;
import app.model.MediaItem;
import app.model.MediaType;
import app.writing.WritingDao;
import app.common.AppSettings;
import com.obvetro.memoir.ui.ArticleEditActivity;
import com.obvetro.memoir.ui.GenArticleActivity;
import com.obvetro.memoir.ui.LauncherActivity;
import com.obvetro.memoir.ui.LoginActivity;
import com.obvetro.memoir.ui.TextInputActivity;
import com.obvetro.memoir.ui.TransferActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class EditorJobsTest extends AppTestBase {

	/** D1: an article tap syncs the article, then opens the editor with the server's blocks. */
	@Test
	public void openArticleSyncsThenOpensEditor() throws Exception {
		Activity welcome = welcome();
		login("13800138003");
		long userId = userId();
		writtenArticle(userId, "河边的夏天", "那年夏天我们在河边捉鱼。");
		click(welcome.getWindow().getDecorView(), R.id.btn_use_immediately);
		Activity home = next();
		idle(1000);
		runServices();
		idle(1000);
		tap(home.getWindow().getDecorView(), "我的大纲");
		tap(home.getWindow().getDecorView(), "少年时光");
		runServices();
		idle(1000);
		tap(home.getWindow().getDecorView(), "河边的夏天");
		Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TransferActivity.class.getName(), tapped.getComponent().getClassName());
		Activity editor = throughTransfer(tapped);
		idle(500);
		String text = visibleText(editor.getWindow().getDecorView());
		assertTrue(text, text.contains("河边的夏天") && text.contains("那年夏天我们在河边捉鱼。"));
	}

	/** D2: a text block written in TextInputActivity is saved as a content row and pushed to the server. */
	@Test
	public void insertTextBlockSavesAndPushes() throws Exception {
		welcome();
		long userId = userId();
		long article = writtenArticle(userId, "河边的夏天", "那年夏天我们在河边捉鱼。");
		ArticleEditActivity editor = openArticle(article, userId);
		click(editor.getWindow().getDecorView(), R.id.ll_edit);
		idle(500);
		editor.contentMenu.getContentView().findViewById(R.id.ll_menu_text).performClick();
		TextInputActivity input = (TextInputActivity) next();
		type(input.editView, "  傍晚外婆喊我们回家吃饭。 ");
		click(input.getWindow().getDecorView(), R.id.tv_save);
		returnResult(input, editor);
		runServices();
		waitUntil("the block on the server", () -> serverTexts(article).contains("傍晚外婆喊我们回家吃饭。"));
		assertEquals("[那年夏天我们在河边捉鱼。, 傍晚外婆喊我们回家吃饭。]", serverTexts(article).toString());
		assertTrue(visibleText(editor.getWindow().getDecorView()).contains("傍晚外婆喊我们回家吃饭。"));
	}

	/** D6: without a login token the AI guide of the text editor opens the payment dialog instead of the chat. */
	@Test
	public void aiGuideWithoutLoginOpensPayment() throws Exception {
		welcome();
		long userId = userId();
		ArticleEditActivity editor = openArticle(writtenArticle(userId, "河边的夏天", "那年夏天我们在河边捉鱼。"), userId);
		tap(editor.getWindow().getDecorView(), "那年夏天我们在河边捉鱼。");
		TextInputActivity input = (TextInputActivity) next();
		longPress(input.editView);
		tap(input.editView.menuPopup.getContentView(), "AI向导");
		assertTrue(latestDialog().isShowing() && latestDialog().findViewById(R.id.rv_packages) != null);
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			assertNotEquals(GenArticleActivity.class.getName(), started.getComponent().getClassName());
		}
	}

	/**
	 * D6 and D7: a logged-in user selects the text, asks for AI polish, and sends the prefilled request in the
	 * assistant chat; the server's reply is shown and the chat is stored for the article.
	 */
	@Test
	public void aiPolishChatsWithTheSelectedText() throws Exception {
		welcome();
		login("13800138001");
		long userId = userId();
		long article = writtenArticle(userId, "河边的夏天", "那年夏天我们在河边捉鱼。");
		ArticleEditActivity editor = openArticle(article, userId);
		tap(editor.getWindow().getDecorView(), "那年夏天我们在河边捉鱼。");
		TextInputActivity input = (TextInputActivity) next();
		longPress(input.editView);
		tap(input.editView.menuPopup.getContentView(), "全选");
		input.editView.showMenu();
		idle(200);
		tap(input.editView.menuPopup.getContentView(), "AI润色");
		GenArticleActivity chat = (GenArticleActivity) next();
		assertEquals("请润色以下文本：那年夏天我们在河边捉鱼。", chat.inputEditText.getText().toString());
		click(chat.getWindow().getDecorView(), R.id.ll_send);
		waitUntil("the reply", () -> chat.messages.size() == 3);
		assertTrue(visibleText(chat.getWindow().getDecorView()).contains("你写道：“请润色以下文本：那年夏天我们在河边捉鱼。”"));
		WritingDao dao = new WritingDao(chat);
		dao.openDatabase();
		List<Folder> stored = dao.queryAiChats(article, userId, false, chat.mode);
		dao.close();
		assertEquals("assistant,user,assistant", stored.get(0).name + "," + stored.get(1).name + "," + stored.get(2).name);
	}

	/** D11: an image shared from another app is offered on Home, saved into the chosen article and pushed. */
	@Test
	public void sharedImageIsSavedIntoAnArticle() throws Exception {
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.png");
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
		Activity welcome = welcome(share);
		login("13800138002");
		long userId = userId();
		long article = writtenArticle(userId, "河边的夏天", "那年夏天我们在河边捉鱼。");
		click(welcome.getWindow().getDecorView(), R.id.btn_use_immediately);
		next();
		waitUntil("the article list", () -> dialogWith(R.id.rv_articles) != null && findText(dialogWith(R.id.rv_articles), "河边的夏天") != null);
		tap(dialogWith(R.id.rv_articles), "河边的夏天");
		click(dialogWith(R.id.vp_images), R.id.tv_save);
		waitUntil("the image row", () -> imageRows(article, userId).size() == 1);
		runServices();
		waitUntil("the image on the server", () -> serverTypes(article).equals("[TXT, IMG]"));
		assertTrue(new File(imageRows(article, userId).get(0).path).length() > 0);
	}

	/** The content of the shown dialog that holds a view with this id (others, such as a coupon offer, may be on top). */
	static View dialogWith(int id) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(id) != null) {
				return dialog.getWindow().getDecorView();
			}
		}
		return null;
	}

	static List<MediaItem> imageRows(long article, long userId) {
		WritingDao dao = new WritingDao(RuntimeEnvironment.getApplication());
		dao.openDatabase();
		List<MediaItem> rows = new ArrayList<>();
		for (MediaItem item : dao.queryContentsByParent(article, userId)) {
			if (item.type == MediaType.IMG) {
				rows.add(item);
			}
		}
		dao.close();
		return rows;
	}

	/** Logs in on the login screen with the code the server texts to the phone. */
	static void login(String phone) {
		LoginActivity login = start(LoginActivity.class, new Intent());
		View root = login.getWindow().getDecorView();
		((EditText) root.findViewById(R.id.et_input)).setText(phone);
		click(root, R.id.tv_achieveCode);
		waitUntil("the SMS code", () -> server.getSmsCode(phone) != null);
		((EditText) root.findViewById(R.id.et_put_identify)).setText(server.getSmsCode(phone));
		if (!root.findViewById(R.id.iv_agree).isSelected()) {
			click(root, R.id.ll_agreement);
		}
		click(root, R.id.btn_next);
		for (int i = 0; i < 5 && !AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED"); i++) {
			idle(2000);
		}
		assertTrue("the login", AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED"));
		idle(500);
	}

	/** A finger held on the view's first line of text. */
	static void longPress(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 20, 0));
		idle(800);
		view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 40, 20, 0));
		idle(200);
	}

	static long userId() {
		return Long.parseLong(AppSettings.getInstance().getStringSetting("KEY_STR_USERID"));
	}

	/** TransferActivity waits for the sync, routes and finishes; the system then destroys it (its receiver goes). */
	static Activity throughTransfer(Intent tap) throws Exception {
		ActivityController<TransferActivity> transfer = Robolectric.buildActivity(TransferActivity.class, tap).setup();
		runServices();
		Activity next = next();
		assertTrue(transfer.get().isFinishing());
		transfer.pause().stop().destroy();
		return next;
	}

	/** The article tap, the sync TransferActivity waits for, and the screen it routes to. */
	static ArticleEditActivity openArticle(long article, long userId) throws Exception {
		ArticleEditActivity editor = (ArticleEditActivity) throughTransfer(articleTap(article, userId));
		runServices();
		idle(500);
		return editor;
	}

	/** What the keyboard sends to the focused editor. */
	static void type(View editView, String text) {
		editView.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
		idle(100);
	}

	/** Hands a finished screen's result to the screen that started it for a result, as the system does. */
	static void returnResult(Activity child, Activity caller) {
		assertTrue(child.isFinishing());
		ShadowActivity shadow = shadowOf(child);
		shadowOf(caller).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		idle(300);
	}

	/** The texts of an article's blocks as the server holds them, in order. */
	static List<String> serverTexts(long localArticle) {
		return serverField(localArticle, "txt");
	}

	static String serverTypes(long localArticle) {
		return serverField(localArticle, "type").toString();
	}

	static List<String> serverField(long localArticle, String field) {
		try {
			WritingDao dao = new WritingDao(RuntimeEnvironment.getApplication());
			dao.openDatabase();
			long serverId = dao.findChapterById(localArticle, userId()).id;
			dao.close();
			JSONArray list = postForArray("article-contents/queryContent", new JSONObject().put("articleId", serverId));
			List<JSONObject> items = new ArrayList<>();
			for (int i = 0; i < list.length(); i++) {
				items.add(list.getJSONObject(i));
			}
			items.sort((a, b) -> Long.compare(a.optLong("position"), b.optLong("position")));
			List<String> texts = new ArrayList<>();
			for (JSONObject item : items) {
				texts.add(item.optString(field));
			}
			return texts;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The intent an article tap in the outline (OutlineAdapter.handleItemClick) sends for the user's own article. */
	static Intent articleTap(long article, long userId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransferActivity.class);
		intent.putExtra("EXTRA_LON_CHAPTERID", article);
		intent.putExtra("EXTRA_LON_USERID", userId);
		intent.putExtra("EXTRA_BOL_ISINVITER", false);
		return intent;
	}

	/** From the start to the welcome screen; the guest account exists by then. */
	static Activity welcome() throws Exception {
		return welcome(new Intent());
	}

	static Activity welcome(Intent launch) throws Exception {
		start(LauncherActivity.class, launch);
		Dialog consent = latestDialog();
		if (consent != null && consent.isShowing()) {
			consent.findViewById(R.id.tv_btn).performClick();
		}
		return next();
	}

	/**
	 * An article written earlier on this phone and pushed: a chapter and an article in the local outline and on the
	 * server, and one text block on the server. Returns the article's local id.
	 */
	static long writtenArticle(long userId, String title, String text) throws Exception {
		JSONObject chapter = post("user-outlines/createOutline", new JSONObject().put("userId", userId).put("parentId", 0).put("title", "少年时光").put("position", 1).put("isArticle", 0));
		JSONObject article = post("user-outlines/createOutline", new JSONObject().put("userId", userId).put("parentId", chapter.getLong("id")).put("title", title).put("position", 1).put("isArticle", 1));
		post("article-contents/createContent", new JSONObject().put("userId", userId).put("articleId", article.getLong("id")).put("type", "TXT").put("txt", text).put("position", 1));
		WritingDao dao = new WritingDao(RuntimeEnvironment.getApplication());
		dao.openDatabase();
		long chapterId = dao.insertChapter(outlineRow(userId, 0, "少年时光", chapter.getLong("id"), 0));
		long articleId = dao.insertChapter(outlineRow(userId, chapterId, title, article.getLong("id"), 1));
		dao.close();
		return articleId;
	}

	static ContentValues outlineRow(long userId, long parentId, String name, long serverId, int isArticle) {
		ContentValues values = new ContentValues();
		values.put("userId", userId);
		values.put("name", name);
		values.put("orderNum", 1);
		values.put("parentId", parentId);
		values.put("serverId", serverId);
		values.put("pushed", 1);
		values.put("isArticle", isArticle);
		values.put("createTime", System.currentTimeMillis());
		values.put("updateTime", System.currentTimeMillis());
		return values;
	}

	/** Taps the row that shows text, as a finger on it would: the nearest view around the text that handles a click. */
	static void tap(View root, String text) {
		View v = findText(root, text);
		assertNotNull("no text " + text + " in\n" + visibleText(root), v);
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		idle(300);
	}

	static View findText(View view, String text) {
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

	static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

	@Before
	public void forgetServices() {
		services.clear();
	}

	/** Runs the services the app started, as the system would: one instance per service class. */
	static void runServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			ServiceController<? extends Service> controller = services.get(type);
			if (controller == null) {
				controller = Robolectric.buildService(type, intent).create();
				services.put(type, controller);
			}
			controller.withIntent(intent).startCommand(0, services.size());
		}
	}

	/** What another device of the same user sends: a request straight to the server's API. */
	static JSONObject post(String api, JSONObject body) throws Exception {
		return new JSONObject(send(api, body)).optJSONObject("obj");
	}

	static JSONArray postForArray(String api, JSONObject body) throws Exception {
		return new JSONObject(send(api, body)).optJSONArray("obj");
	}

	static String send(String api, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/app/api/" + api).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
