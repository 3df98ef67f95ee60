/*
 * Drives the article editor end to end under Robolectric. Each test seeds a user's outline on the
 * server and in the local WritingDao database, opens the article through TransferActivity, and
 * acts on the screens as a finger would. It then runs the started services and polls the server
 * until the pushed blocks appear. Server state is read back through serverField, which sorts the
 * article's contents by position, while local rows are read straight from the DAO. The static
 * helpers build media files and MediaStore rows, perform gestures (tap, longPress, drag, type) and
 * hand activity results back to the editor.
 */
package com.obvetro.memoir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import android.graphics.Color;
import android.net.Uri;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import app.model.Folder;
import app.model.MediaItem;
import app.model.MediaType;
import app.writing.WritingDao;
import com.obvetro.memoir.ui.AlbumActivity;
import com.obvetro.memoir.ui.ArticleEditActivity;
import com.obvetro.memoir.ui.GenArticleActivity;
import com.obvetro.memoir.ui.TextInputActivity;
import com.obvetro.memoir.ui.TransferActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

public class EditorJobsTest extends AppTestBase {

	/** An article tap syncs the article, then opens the editor with the server's blocks. */
	@Test
	public void openArticleSyncsThenOpensEditor() throws Exception {
		// Every test calls welcome() before userId() or any DAO helper; here login comes first, so
		// the seeded outline is created under the logged-in account's id.
		Activity welcome = welcome();
		login("13800138003");
		long userId = userId();
		writtenArticle(userId, "河边的夏天", "那年夏天我们在河边捉鱼。");
		click(welcome.getWindow().getDecorView(), R.id.btn_use_immediately);
		Activity home = next();
		// The idles around runServices let Home start its sync, run the queued services and show
		// their results before the outline tab is tapped.
		idle(1000);
		runServices();
		idle(1000);
		tap(home.getWindow().getDecorView(), "我的大纲");
		tap(home.getWindow().getDecorView(), "少年时光");
		// Opening the chapter starts another sync, and its services must run before the article
		// row exists to be tapped.
		runServices();
		idle(1000);
		tap(home.getWindow().getDecorView(), "河边的夏天");
		// The article tap does not open the editor directly: it starts TransferActivity, which
		// throughTransfer then drives by hand.
		Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TransferActivity.class.getName(), tapped.getComponent().getClassName());
		Activity editor = throughTransfer(tapped);
		idle(500);
		String text = visibleText(editor.getWindow().getDecorView());
		// writtenArticle puts the text block only on the server, never in the local database, so
		// seeing it here shows the sync fetched it.
		assertTrue(text, text.contains("河边的夏天") && text.contains("那年夏天我们在河边捉鱼。"));
	}

	/** A text block written in TextInputActivity is saved as a content row and pushed to the server. */
	@Test
	public void insertTextBlockSavesAndPushes() throws Exception {
		welcome();
		long userId = userId();
		long article = writtenArticle(userId, "河边的夏天", "那年夏天我们在河边捉鱼。");
		ArticleEditActivity editor = openArticle(article, userId);
		click(editor.getWindow().getDecorView(), R.id.ll_edit);
		idle(500);
		// The insert menu is a popup, so its text row is reached through contentMenu's content
		// view rather than the activity window.
		editor.contentMenu.getContentView().findViewById(R.id.ll_menu_text).performClick();
		TextInputActivity input = (TextInputActivity) next();
		// The leading and trailing spaces are deliberate: the server list below expects the
		// sentence without them, so the saved block is trimmed.
		type(input.editView, "  傍晚外婆喊我们回家吃饭。 ");
		click(input.getWindow().getDecorView(), R.id.tv_save);
		// Robolectric does not deliver the finished TextInputActivity's result by itself;
		// returnResult hands it to the editor, which then saves the row.
		returnResult(input, editor);
		runServices();
		// waitUntil polls because the push runs off the test thread; the exact list below also
		// checks that the new block comes after the seeded text in position order.
		waitUntil("the block on the server", () -> serverTexts(article).contains("傍晚外婆喊我们回家吃饭。"));
		assertEquals("[那年夏天我们在河边捉鱼。, 傍晚外婆喊我们回家吃饭。]", serverTexts(article).toString());
		assertTrue(visibleText(editor.getWindow().getDecorView()).contains("傍晚外婆喊我们回家吃饭。"));
	}

	/** Without a login token the AI guide of the text editor opens the payment dialog instead of the chat. */
	@Test
	public void aiGuideWithoutLoginOpensPayment() throws Exception {
		welcome();
		long userId = userId();
		// With no login here, the app holds no token when the AI guide is tapped.
		ArticleEditActivity editor = openArticle(writtenArticle(userId, "河边的夏天", "那年夏天我们在河边捉鱼。"), userId);
		aiGuideOpensPayment(editor);
	}

	/** After a log-out (More, 退出登录, OK) with the editor open: no token is left, so the AI guide opens the payment dialog. */
	@Test
	public void aiGuideAfterLogoutOpensPayment() throws Exception {
		welcome();
		login("13800138007");
		long userId = userId();
		ArticleEditActivity editor = openArticle(writtenArticle(userId, "河边的夏天", "那年夏天我们在河边捉鱼。"), userId);
		// logout runs while the editor stays open, so the check covers a token removed after the
		// screen was built.
		logout();
		aiGuideOpensPayment(editor);
	}

	/** The AI guide of the text editor's selection menu opens the payment dialog, not the chat. */
	static void aiGuideOpensPayment(ArticleEditActivity editor) throws Exception {
		// Tapping the text block opens TextInputActivity; the long press there brings up the
		// selection menu popup.
		tap(editor.getWindow().getDecorView(), "那年夏天我们在河边捉鱼。");
		TextInputActivity input = (TextInputActivity) next();
		longPress(input.editView);
		tap(input.editView.menuPopup.getContentView(), "AI向导");
		// rv_packages is the package list of the payment dialog, which tells it apart from any
		// other dialog.
		assertTrue(latestDialog().isShowing() && latestDialog().findViewById(R.id.rv_packages) != null);
		// Drains every activity started so far and stops when Robolectric returns null, so a
		// GenArticleActivity start anywhere among them fails the test.
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			assertNotEquals(GenArticleActivity.class.getName(), started.getComponent().getClassName());
		}
	}

	/**
	 * A logged-in user selects the text, asks for AI polish, and sends the prefilled request in the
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
		// 全选 selects the whole block and closes the menu; showMenu reopens it for the selection so
		// AI润色 can be tapped.
		tap(input.editView.menuPopup.getContentView(), "全选");
		input.editView.showMenu();
		idle(200);
		tap(input.editView.menuPopup.getContentView(), "AI润色");
		GenArticleActivity chat = (GenArticleActivity) next();
		// The chat input is prefilled with the request prefix plus the selected text, and nothing
		// is sent until ll_send is clicked.
		assertEquals("请润色以下文本：那年夏天我们在河边捉鱼。", chat.inputEditText.getText().toString());
		click(chat.getWindow().getDecorView(), R.id.ll_send);
		// Three messages are expected: the assistant's opening one, the user's request and the
		// reply, matching the stored order checked below.
		waitUntil("the reply", () -> chat.messages.size() == 3);
		assertTrue(visibleText(chat.getWindow().getDecorView()).contains("你写道：“请润色以下文本：那年夏天我们在河边捉鱼。”"));
		// A fresh DAO reads what GenArticleActivity stored; it is opened and closed around the
		// single query.
		WritingDao dao = new WritingDao(chat);
		dao.openDatabase();
		List<Folder> stored = dao.queryAiChats(article, userId, false, chat.mode);
		dao.close();
		assertEquals("assistant,user,assistant", stored.get(0).name + "," + stored.get(1).name + "," + stored.get(2).name);
	}

	/** An image shared from another app is offered on Home, saved into the chosen article and pushed. */
	@Test
	public void sharedImageIsSavedIntoAnArticle() throws Exception {
		// The shared picture is written to the cache dir and passed as a file Uri, as another
		// app's share would send it.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.png");
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
		// welcome(share) starts the app with the ACTION_SEND intent, so Home offers the picture as
		// soon as it opens.
		Activity welcome = welcome(share);
		login("13800138002");
		long userId = userId();
		long article = writtenArticle(userId, "河边的夏天", "那年夏天我们在河边捉鱼。");
		click(welcome.getWindow().getDecorView(), R.id.btn_use_immediately);
		next();
		// The article chooser dialog is found by its rv_articles list; the wait also covers the
		// row itself, which appears once the list is loaded.
		waitUntil("the article list", () -> dialogWith(R.id.rv_articles) != null && findText(dialogWith(R.id.rv_articles).getWindow().getDecorView(), "河边的夏天") != null);
		tap(dialogWith(R.id.rv_articles).getWindow().getDecorView(), "河边的夏天");
		// The second dialog, with the vp_images pager, previews the picture; its save button
		// writes the local IMG row.
		click(dialogWith(R.id.vp_images).getWindow().getDecorView(), R.id.tv_save);
		waitUntil("the image row", () -> imageRows(article, userId).size() == 1);
		runServices();
		// The local row is written first; the push waits for runServices, after which the server
		// lists the picture after the seeded text.
		waitUntil("the image on the server", () -> serverTypes(article).equals("[TXT, IMG]"));
		// The saved row's path must name a non-empty file on the phone.
		assertTrue(new File(imageRows(article, userId).get(0).path).length() > 0);
	}

	/**
	 * A picture and a video picked from the insert menu become blocks after the text and go to the server inline:
	 * the picture sampled down by halves until both sides fit 1024 px, as JPEG, the video as its bytes. A picture
	 * replaced through its block's menu is pushed again.
	 */
	@Test
	public void pickedMediaIsPushedInline() throws Exception {
		// The MediaStore provider is installed before the rows below are inserted into it.
		installMediaStore();
		// big.png is 200 s old and small.png 100 s old; the assertions expect the album grid to
		// put the newer green picture at position 0 and the blue one at position 1.
		phonePicture("big.png", Color.BLUE, 2400, 2200, 200);
		phonePicture("small.png", Color.GREEN, 300, 200, 100);
		File clip = phoneVideo("river.mp4", 12000, 0);
		welcome();
		long userId = userId();
		long article = writtenArticle(userId, "河边的夏天", "那年夏天我们在河边捉鱼。");
		ArticleEditActivity editor = openArticle(article, userId);
		// Picks position 1, the blue 2400x2200 picture, as an image block, then position 0 of the
		// video grid, the only video.
		pickFromAlbum(insertMenu(editor, R.id.ll_menu_image), 1, editor);
		pickFromAlbum(insertMenu(editor, R.id.ll_menu_video), 0, editor);
		runServices();
		waitUntil("the media on the server", () -> serverTypes(article).equals("[TXT, IMG, VIDEO]"));
		byte[] sent = serverMedia(article, 1);
		// The first two bytes must be the JPEG start marker, so the picture is sent re-encoded,
		// not as the PNG it came from.
		assertEquals(0xFFD8, (sent[0] & 0xFF) << 8 | sent[1] & 0xFF);
		Bitmap picture = BitmapFactory.decodeByteArray(sent, 0, sent.length);
		// 2400x2200 halved once is 1200x1100, still wider than 1024; halved again it is 600x550,
		// where both sides fit, hence the expected size.
		assertEquals("600x550", picture.getWidth() + "x" + picture.getHeight());
		// near allows for JPEG loss; the pixel at (20,20) must still read as blue.
		assertTrue(near(Color.BLUE, picture.getPixel(20, 20)));
		// The video goes up byte for byte as videoFile wrote it.
		assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(clip.toPath()), serverMedia(article, 2)));

		// Position 1 is the picture block, after the text at 0.
		tapMedia(editor, 1);
		chooseMenuRow(editor.getString(R.string.articleedit_replace_image));
		pickFromAlbum((AlbumActivity) next(), 0, editor);
		runServices();
		// The wait ends when the stored bytes change length, since the replacing picture encodes
		// to a different size than the first.
		waitUntil("the new picture on the server", () -> serverMedia(article, 1).length != sent.length);
		byte[] replaced = serverMedia(article, 1);
		// The replacement is the grid's position 0, the green picture; the unchanged type list
		// shows the block was replaced, not added.
		assertTrue(near(Color.GREEN, BitmapFactory.decodeByteArray(replaced, 0, replaced.length).getPixel(20, 20)));
		assertEquals("[TXT, IMG, VIDEO]", serverTypes(article));
	}

	/**
	 * The picture block dragged above the text swaps their order numbers; "delete picture" empties the picture
	 * block; the delete button removes the video block after the warning. Each change reaches the server.
	 */
	@Test
	public void reorderAndDeleteBlocks() throws Exception {
		welcome();
		long userId = userId();
		long article = writtenArticle(userId, "河边的夏天", "那年夏天我们在河边捉鱼。");
		// The IMG and VIDEO rows go in locally with orderNum 2 and 3, after the server's text at
		// position 1, and unpushed, so opening the editor uploads them.
		addBlock(userId, article, 2, "IMG", pngFile("green.png", Color.GREEN, 300, 200).getAbsolutePath(), null);
		addBlock(userId, article, 3, "VIDEO", videoFile("river.mp4").getAbsolutePath(), null);
		ArticleEditActivity editor = openArticle(article, userId);
		waitUntil("the blocks on the server", () -> serverTypes(article).equals("[TXT, IMG, VIDEO]"));
		// A url containing /files/ shows the picture was uploaded and is served from the server's
		// file store.
		assertTrue(serverField(article, "url").get(1).contains("/files/"));

		// Dragging the picture at position 1 onto the text at 0 swaps the two.
		drag(editor, 1, 0);
		runServices();
		waitUntil("the new order on the server", () -> serverTypes(article).equals("[IMG, TXT, VIDEO]"));
		// After the swap the positions are renumbered 1, 2, 3 in the new order.
		assertEquals("[1, 2, 3]", serverField(article, "position").toString());

		tapMedia(editor, 0);
		chooseMenuRow(editor.getString(R.string.articleedit_delete_image));
		runServices();
		// Delete picture keeps the block but clears its file: the server url becomes empty and the
		// local path becomes "".
		waitUntil("the emptied picture on the server", () -> serverField(article, "url").get(0).isEmpty());
		assertEquals("", imageRows(article, userId).get(0).path);

		// Position 2 is the video after the swap; its delete button asks first, and the block goes
		// only after tv_ok.
		row(editor, 2).findViewById(R.id.iv_delete).performClick();
		assertTrue(visibleText(latestDialog().getWindow().getDecorView()).contains("确定要删除这段视频吗？"));
		click(latestDialog().getWindow().getDecorView(), R.id.tv_ok);
		runServices();
		waitUntil("the video gone from the server", () -> serverTypes(article).equals("[IMG, TXT]"));
		// The adapter holds one footer row after the blocks, so 3 items mean 2 blocks.
		assertEquals(2, editor.recyclerView.getAdapter().getItemCount() - 1);
	}

	/**
	 * The editor's AI generate (offered while the article has no text block): without membership it opens the payment dialog;
	 * after the order the app made is paid, it opens the AI writer.
	 */
	@Test
	public void aiGenerateNeedsMembership() throws Exception {
		welcome();
		login("13800138005");
		long userId = userId();
		// A null text seeds no TXT block, which is the case in which the editor offers AI
		// generate.
		long article = writtenArticle(userId, "河边的夏天", null);
		ArticleEditActivity editor = (ArticleEditActivity) skipRecorder(throughTransfer(articleTap(article, userId)));
		click(insertMenuView(editor), R.id.ll_menu_ai);
		Dialog payment = latestDialog();
		waitUntil("the packages", () -> payment.isShowing() && visibleText(payment.getWindow().getDecorView()).contains("年度会员"));
		// The payment dialog is shown instead of any activity start.
		assertEquals(null, shadowOf(editor).getNextStartedActivity());

		click(payment.getWindow().getDecorView(), R.id.ll_alipay);
		// The payment SDK's test hook is given its answer before tv_pay is tapped, so the pay call
		// gets that answer.
		com.alipay.sdk.app.PayTask.answerNextPaymentForTest("9000");
		click(payment.getWindow().getDecorView(), R.id.tv_pay);
		// The order is made by the app on the server; it is found by this user's id and marked
		// paid by its orderNo.
		waitUntil("the order", () -> server.getOrders().stream().anyMatch(o -> o.optLong("userId") == userId));
		server.markPaid(server.getOrders().stream().filter(o -> o.optLong("userId") == userId).findFirst().get().optString("orderNo"));
		// Membership shows as a new dialog, different from the payment one, that carries the
		// expiry line.
		waitUntil("the welcome", () -> latestDialog() != payment && visibleText(latestDialog().getWindow().getDecorView()).contains("会员有效期至"));
		latestDialog().dismiss();

		click(insertMenuView(editor), R.id.ll_menu_ai);
		ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(GenArticleActivity.class.getName(), started.intent.getComponent().getClassName());
		// The AI writer is started for a result with request code 1010 and the local article id as
		// article_id.
		assertEquals(1010, started.requestCode);
		assertEquals(article, started.intent.getLongExtra("article_id", -1));
	}

	/**
	 * "click to transcribe" on an audio block, and the retry button on one transcribed before, send the audio to
	 * the speech service; what it recognises becomes the block's text, saved and pushed. Once the account is deleted,
	 * the retry button opens the payment dialog instead.
	 */
	@Test
	public void audioBlockIsTranscribed() throws Exception {
		welcome();
		login("13800138006");
		long userId = userId();
		long article = writtenArticle(userId, "外婆的歌", "外婆常在灶台边哼歌。");
		// 16000 samples make a 44 + 32000 = 32044-byte file, and 8000 samples a 16044-byte one;
		// the expected texts below carry these lengths.
		File voice = wavFile("voice.wav", 16000);
		File again = wavFile("again.wav", 8000);
		addBlock(userId, article, 2, "AUDIO", voice.getAbsolutePath(), null);
		// The second block already has the text 听不清, so it shows the retry button, while the first
		// block has no text and shows click-to-transcribe.
		addBlock(userId, article, 3, "AUDIO", again.getAbsolutePath(), "听不清");
		ArticleEditActivity editor = openArticle(article, userId);
		// The tap finds the click-to-transcribe label on the first audio block, the one without
		// text.
		tap(editor.getWindow().getDecorView(), editor.getString(R.string.articleedit_click_to_stt));
		// Adapter position 2 is the second audio block: the text is at 0 and the first audio at 1.
		row(editor, 2).findViewById(R.id.iv_refresh).performClick();
		// The recognised text names the byte count received, e.g. "[语音 32044 字节]" for voice.wav,
		// which ties each text to its file.
		String heard = "[语音 " + voice.length() + " 字节]";
		String heardAgain = "[语音 " + again.length() + " 字节]";
		// Both transcriptions may still be running; the wait ends only when each local row, found
		// by orderNum 2 and 3, holds its own text.
		waitUntil("the texts", () -> heard.equals(blockRow(article, userId, 2).txt) && heardAgain.equals(blockRow(article, userId, 3).txt));
		assertTrue(visibleText(editor.recyclerView).contains(heardAgain));
		runServices();
		waitUntil("the texts on the server", () -> serverTexts(article).equals(java.util.Arrays.asList("外婆常在灶台边哼歌。", heard, heardAgain)));

		// Logging out from MoreActivity ends the account, which the finishing screen signals.
		Activity more = start(com.obvetro.memoir.ui.MoreActivity.class, new Intent());
		click(more.getWindow().getDecorView(), R.id.tv_logout);
		click(latestDialog().getWindow().getDecorView(), R.id.tv_ok);
		waitUntil("the account deleted", more::isFinishing);
		// Position 1 is the first audio block, transcribed above, so it now shows the retry
		// button.
		row(editor, 1).findViewById(R.id.iv_refresh).performClick();
		idle(1000);
		assertTrue(latestDialog().isShowing() && latestDialog().findViewById(R.id.rv_packages) != null);
	}

	/** Transcription's failure: the speech service refuses an empty recording; the reason is shown, the block keeps no text, and a second tap tries again. */
	@Test
	public void failedTranscriptionCanBeRetried() throws Exception {
		welcome();
		long userId = userId();
		long article = writtenArticle(userId, "外婆的歌", "外婆常在灶台边哼歌。");
		File silent = new File(RuntimeEnvironment.getApplication().getFilesDir(), "silent.wav");
		// The block gets a real path to a zero-length file; createNewFile returns false if the
		// file already existed, which would fail here.
		assertTrue(silent.createNewFile());
		addBlock(userId, article, 2, "AUDIO", silent.getAbsolutePath(), null);
		ArticleEditActivity editor = openArticle(article, userId);
		for (int i = 0; i < 2; i++) {
			Dialog before = latestDialog();
			tap(editor.getWindow().getDecorView(), editor.getString(R.string.articleedit_click_to_stt));
			// The failure dialog must differ from the one shown before the tap and from the
			// editor's own popupHelper dialog.
			waitUntil("the failure", () -> latestDialog() != before && latestDialog() != editor.popupHelper.dialog && latestDialog().isShowing());
			assertTrue(visibleText(latestDialog().getWindow().getDecorView()).contains("转文字失败"));
			latestDialog().dismiss();
		}
		// After two failures txt is still null, not an empty string.
		assertEquals(null, blockRow(article, userId, 2).txt);
	}

	/** The editor's drag rules: the footer below the last block takes no drop, and a block dragged back to its place saves and pushes nothing. */
	@Test
	public void dragBackSavesNothing() throws Exception {
		welcome();
		long userId = userId();
		long article = writtenArticle(userId, "河边的夏天", "那年夏天我们在河边捉鱼。");
		// 1600 samples make a short 3244-byte recording, enough for an AUDIO block.
		addBlock(userId, article, 2, "AUDIO", wavFile("voice.wav", 1600).getAbsolutePath(), null);
		ArticleEditActivity editor = openArticle(article, userId);
		// The block pushed on open is awaited first; runServices and idle then drain anything
		// left, so the checks below start with nothing pending.
		waitUntil("the blocks pushed", () -> serverTypes(article).equals("[TXT, AUDIO]"));
		runServices();
		idle(500);
		RecyclerView list = editor.recyclerView;
		// With blocks at 0 and 1, position 2 is the footer row.
		View footer = row(editor, 2);
		// onMove onto the footer must return false, so it is no drop target.
		assertTrue(!dragCallback(editor).onMove(list, list.findViewHolderForAdapterPosition(1), list.getChildViewHolder(footer)));
		// The audio block goes up onto the text and back down, and clearView then finds the
		// original order.
		drag(editor, 1, 0, 1);
		// No service was started and the server kept its order, so nothing was saved or pushed.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertEquals("[TXT, AUDIO]", serverTypes(article));
	}

	/** A picture in the phone's camera folder, taken ageSeconds ago, and its MediaStore row. */
	static File phonePicture(String name, int color, int width, int height, long ageSeconds) throws Exception {
		return pictureRow(pngFile(name, color, width, height), width, height, ageSeconds);
	}

	/** The MediaStore row of a picture on the phone, taken ageSeconds ago. */
	static File pictureRow(File file, int width, int height, long ageSeconds) {
		ContentValues row = new ContentValues();
		row.put("_data", file.getAbsolutePath());
		row.put("_size", String.valueOf(file.length()));
		row.put("mime_type", "image/png");
		row.put("width", width);
		row.put("height", height);
		// date_modified is in seconds since the epoch, so the age is subtracted from the current
		// second count.
		row.put("date_modified", System.currentTimeMillis() / 1000 - ageSeconds);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		return file;
	}

	/** A video in the phone's camera folder, filmed ageSeconds ago, its MediaStore row and what the decoder reads from it. */
	static File phoneVideo(String name, long millis, long ageSeconds) throws Exception {
		File file = videoFile(name);
		// Registers the duration for this path with Robolectric's retriever shadow, so a
		// MediaMetadataRetriever on the file reports the given milliseconds.
		ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
		ContentValues row = new ContentValues();
		row.put("_data", file.getAbsolutePath());
		row.put("title", name);
		row.put("_size", String.valueOf(file.length()));
		row.put("mime_type", "video/mp4");
		row.put("date_modified", System.currentTimeMillis() / 1000 - ageSeconds);
		row.put("duration", String.valueOf(millis));
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
		return file;
	}

	/**
	 * Writes a solid-colour PNG of the given size into DCIM/Camera on external storage and creates
	 * the folder if needed; PNG is lossless, so the quality 100 has no effect.
	 */
	static File pngFile(String name, int color, int width, int height) throws Exception {
		File file = new File(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), name);
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/**
	 * Writes only the text "<name> frames" into DCIM/Camera; nothing decodes it as video, and the
	 * push test compares it byte for byte with what the server stored.
	 */
	static File videoFile(String name) throws Exception {
		File file = new File(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), name);
		file.getParentFile().mkdirs();
		java.nio.file.Files.write(file.toPath(), (name + " frames").getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** A recording as the recorders write it: 16-bit mono PCM WAV, a tone of the given samples at 16 kHz. */
	static File wavFile(String name, int samples) throws Exception {
		// 44 header bytes plus two bytes per 16-bit sample, e.g. 16000 samples make 32044 bytes,
		// in the little-endian order WAV uses.
		java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		// After each tag come the WAV fields: size after the first 8 bytes (36 + data), format
		// size 16, PCM 1, one channel, 16000 Hz, 32000 bytes per second (16000 × 2), block size 2,
		// 16 bits, then the data length.
		wav.putInt(0x46464952).putInt(36 + samples * 2).putInt(0x45564157).putInt(0x20746d66).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16).putInt(0x61746164).putInt(samples * 2);
		for (int i = 0; i < samples; i++) {
			// A 440 Hz sine at amplitude 8000, well inside the 16-bit range.
			wav.putShort((short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 16000)));
		}
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		java.nio.file.Files.write(file.toPath(), wav.array());
		return file;
	}

	/** A block of the article saved on this phone and not yet pushed. */
	static void addBlock(long userId, long article, int order, String type, String path, String txt) {
		WritingDao dao = new WritingDao(RuntimeEnvironment.getApplication());
		dao.openDatabase();
		ContentValues block = new ContentValues();
		block.put("userId", userId);
		block.put("parentId", article);
		block.put("orderNum", order);
		block.put("type", type);
		block.put("path", path);
		block.put("txt", txt);
		// serverId -1 and pushed 0 mark the block as local only, so the sync run when the editor
		// opens uploads it.
		block.put("serverId", -1);
		block.put("createTime", System.currentTimeMillis());
		block.put("updateTime", System.currentTimeMillis());
		block.put("pushed", 0);
		block.put("deleted", 0);
		dao.insertContent(block);
		dao.close();
	}

	/**
	 * Finds the article's block whose position equals the given order number, failing the test
	 * when none matches; the DAO is closed in both cases.
	 */
	static MediaItem blockRow(long article, long userId, int order) {
		WritingDao dao = new WritingDao(RuntimeEnvironment.getApplication());
		dao.openDatabase();
		try {
			for (MediaItem item : dao.queryContentsByParent(article, userId)) {
				if (item.position == order) {
					return item;
				}
			}
			throw new AssertionError("no block " + order);
		} finally {
			dao.close();
		}
	}

	/** The editor's add button and the insert menu it opens beside the last block. */
	static View insertMenuView(ArticleEditActivity editor) {
		click(editor.getWindow().getDecorView(), R.id.ll_edit);
		// The popup needs time to show before its content view is used.
		idle(500);
		return editor.contentMenu.getContentView();
	}

	/**
	 * Opens the insert menu, taps the given row (image or video) and returns the AlbumActivity it
	 * starts.
	 */
	static AlbumActivity insertMenu(ArticleEditActivity editor, int row) throws Exception {
		insertMenuView(editor).findViewById(row).performClick();
		return (AlbumActivity) next();
	}

	/** Marks the grid cell at position, confirms, and hands the choice to the editor. */
	static void pickFromAlbum(AlbumActivity album, int position, ArticleEditActivity editor) {
		// The view holder at position exists only once the grid has laid out more children than
		// position.
		waitUntil("the grid", () -> album.recyclerView.getChildCount() > position);
		album.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rl_select).performClick();
		idle(100);
		// tv_subTitle confirms the choice and finishes the album with its result.
		click(album.getWindow().getDecorView(), R.id.tv_subTitle);
		returnResult(album, editor);
	}

	/** The block's row at position, scrolled into view. */
	static View row(ArticleEditActivity editor, int position) {
		// findViewHolderForAdapterPosition returns null for rows not laid out, so the list is
		// scrolled and given time first.
		editor.recyclerView.scrollToPosition(position);
		idle(200);
		return editor.recyclerView.findViewHolderForAdapterPosition(position).itemView;
	}

	/** Taps the picture or video of the block at position. */
	static void tapMedia(ArticleEditActivity editor, int position) {
		row(editor, position).findViewById(R.id.ll_content_preview).performClick();
		idle(200);
	}

	/** Taps the row of the open menu dialog that reads text. */
	static void chooseMenuRow(String text) {
		android.widget.ListView menu = latestDialog().findViewById(R.id.lv_menu);
		// Only laid-out children are searched, so a row off screen is not found.
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (visibleText(menu.getChildAt(i)).contains(text)) {
				// performItemClick goes through the ListView's item click listener, as a tap on
				// the row would.
				menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
				idle(200);
				return;
			}
		}
		throw new AssertionError("no " + text + " in " + visibleText(menu));
	}

	/**
	 * A finger on the drag handle of the block at path[0], moved over the blocks at the next positions in turn and let
	 * go: what ItemTouchHelper hands its callback (onMove for each block passed, clearView when the row settles).
	 */
	static void drag(ArticleEditActivity editor, int... path) throws Exception {
		ItemTouchHelper.Callback callback = dragCallback(editor);
		RecyclerView list = editor.recyclerView;
		RecyclerView.ViewHolder moving = list.findViewHolderForAdapterPosition(path[0]);
		for (int i = 1; i < path.length; i++) {
			// Every onMove must accept the move; the same holder is passed each time, following
			// the row as it crosses each target.
			assertTrue(callback.onMove(list, moving, list.findViewHolderForAdapterPosition(path[i])));
			idle(100);
		}
		callback.clearView(list, moving);
		// The idle lets whatever clearView starts run before the caller checks.
		idle(300);
	}

	/** The callback the editor attached to its list through ItemTouchHelper. */
	static ItemTouchHelper.Callback dragCallback(ArticleEditActivity editor) throws Exception {
		// ItemTouchHelper keeps its callback in the private field mCallback, read by reflection
		// because no getter exposes it.
		java.lang.reflect.Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
		field.setAccessible(true);
		return (ItemTouchHelper.Callback) field.get(editor.touchHelper);
	}

	/** The bytes the server stored for the article's block at index, fetched from the block's url. */
	static byte[] serverMedia(long article, int index) {
		String url = serverField(article, "url").get(index);
		// The server's file key is the part of the url after "/files/", e.g. ".../files/abc.jpg"
		// gives "abc.jpg".
		return server.getFile(url.substring(url.indexOf("/files/") + "/files/".length()));
	}

	/** A JPEG's pixel is near the colour it was saved from. */
	static boolean near(int color, int pixel) {
		// Each channel may differ by less than 30, which absorbs JPEG error on a solid colour.
		return Math.abs(Color.red(color) - Color.red(pixel)) < 30 && Math.abs(Color.green(color) - Color.green(pixel)) < 30
				&& Math.abs(Color.blue(color) - Color.blue(pixel)) < 30;
	}

	/**
	 * Collects only the article's IMG blocks, in the DAO's order, from a DAO opened and closed on
	 * each call.
	 */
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

	/** A finger held on the view's first line of text. */
	static void longPress(View view) {
		// Both events share the down time now, so they form one gesture; (40, 20) lies on the
		// first line of text.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 20, 0));
		// Holding for 800 ms exceeds Android's default 500 ms long-press timeout, so the view sees
		// a long press before the finger lifts.
		idle(800);
		view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 40, 20, 0));
		idle(200);
	}

	/** TransferActivity waits for the sync, routes and finishes; the system then destroys it (its receiver goes). */
	static Activity throughTransfer(Intent tap) throws Exception {
		// setup takes TransferActivity through create, start and resume before runServices runs
		// the sync it waits for.
		ActivityController<TransferActivity> transfer = Robolectric.buildActivity(TransferActivity.class, tap).setup();
		runServices();
		Activity next = next();
		assertTrue(transfer.get().isFinishing());
		// Robolectric leaves a finishing activity alive, so pause, stop and destroy are called
		// here as the system would call them.
		transfer.pause().stop().destroy();
		return next;
	}

	/** The article tap, the sync TransferActivity waits for, and the screen it routes to. */
	static ArticleEditActivity openArticle(long article, long userId) throws Exception {
		ArticleEditActivity editor = (ArticleEditActivity) throughTransfer(articleTap(article, userId));
		// A second runServices and idle let the editor's own sync on open finish before the test
		// acts.
		runServices();
		idle(500);
		return editor;
	}

	/** What the keyboard sends to the focused editor. */
	static void type(View editView, String text) {
		// commitText with newCursorPosition 1 leaves the cursor after the inserted text, as a
		// keyboard would.
		editView.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
		idle(100);
	}

	/** The texts of an article's blocks as the server holds them, in order. */
	static List<String> serverTexts(long localArticle) {
		return serverField(localArticle, "txt");
	}

	/**
	 * The block types on the server in position order, as a string such as "[TXT, IMG, VIDEO]".
	 */
	static String serverTypes(long localArticle) {
		return serverField(localArticle, "type").toString();
	}

	/**
	 * Maps the local article id to the server id through the DAO, fetches that article's contents,
	 * sorts them by position and returns one field of each; optString gives "" for a missing
	 * field, and any failure becomes an AssertionError so waitUntil lambdas need no throws clause.
	 */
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
		// false marks the article as the user's own rather than one seen through an invitation.
		intent.putExtra("EXTRA_BOL_ISINVITER", false);
		return intent;
	}

	/**
	 * An article written earlier on this phone and pushed: a chapter and an article in the local outline and on the
	 * server, and one text block on the server (none when text is null). Returns the article's local id.
	 */
	static long writtenArticle(long userId, String title, String text) throws Exception {
		// The chapter is a root outline node (parentId 0, isArticle 0) titled 少年时光, the row the
		// first test taps to open it.
		JSONObject chapter = post("user-outlines/createOutline", new JSONObject().put("userId", userId).put("parentId", 0).put("title", "少年时光").put("position", 1).put("isArticle", 0));
		// The article hangs under the chapter's server id, at position 1.
		JSONObject article = post("user-outlines/createOutline", new JSONObject().put("userId", userId).put("parentId", chapter.getLong("id")).put("title", title).put("position", 1).put("isArticle", 1));
		if (text != null) {
			post("article-contents/createContent", new JSONObject().put("userId", userId).put("articleId", article.getLong("id")).put("type", "TXT").put("txt", text).put("position", 1));
		}
		WritingDao dao = new WritingDao(RuntimeEnvironment.getApplication());
		dao.openDatabase();
		// The local chapter row gets parent 0 and keeps its server id; the article row's parent is
		// the local chapter id, not the server one.
		long chapterId = dao.insertChapter(outlineRow(userId, 0, "少年时光", chapter.getLong("id"), 0));
		long articleId = dao.insertChapter(outlineRow(userId, chapterId, title, article.getLong("id"), 1));
		dao.close();
		return articleId;
	}

	/**
	 * One local outline row at orderNum 1, marked pushed with its serverId, so a sync treats it as
	 * already on the server.
	 */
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
		// Climbs to the nearest ancestor with a click listener; if none has one, the loop stops at
		// the root, whose performClick then handles no click.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		idle(300);
	}
}
