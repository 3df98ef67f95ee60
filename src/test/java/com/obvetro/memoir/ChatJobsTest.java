/*
 * Drives the app's AI writing chat end to end under Robolectric against the test server kept by
 * AppTestBase: each test first makes a fresh member through memberEditor, then opens the chat
 * through the editor's AI item. The helpers at the bottom do the shared steps of logging in and
 * paying, opening the chat, sending a message and waiting, and reading rows back from the
 * database. The tests check two things: the messages in the chat's list, and the rows WritingDao
 * returns for the same article, user and mode. Each test uses its own phone number, so its user's
 * chats never mix with another test's.
 */
package com.obvetro.memoir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import app.common.MemoirApiClient;
import app.model.Folder;
import app.ui.misc.MessageViewHolder;
import app.writing.WritingDao;
import com.alipay.sdk.app.PayTask;
import com.obvetro.memoir.ui.ArticleEditActivity;
import com.obvetro.memoir.ui.GenArticleActivity;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The AI writing chat and article generation, opened from the editor and the text editor. */
public class ChatJobsTest extends AppTestBase {

	static final String GENERATE = "可以生成文章了，请直接返回文章内容，不需要返回文章标题。";

	/**
	 * A member's writing chat, opened from the editor's AI item, asks the article's title by itself; after
	 * enough answers "Generate article" asks for the full text; opening the chat again drops that request, and
	 * only in its own chat.
	 */
	@Test
	public void writingChatAsksTheTitleThenGeneratesTheArticle() throws Exception {
		ArticleEditActivity editor = memberEditor("13700000001", "外婆的菜园");
		GenArticleActivity chat = writingChat(editor);
		assertEquals("（第1轮）你写道：“我想写一篇文章，文章名称是：外婆的菜园”。可以再补充当时的时间、地点、人物和你的感受。", text(chat, 0));
		// This is the refresh broadcast sent when the chat opened. get() throws if the app sent
		// none, so a missing broadcast fails the test here.
		Intent refresh = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> GenArticleActivity.ACTION_REFRESH_LATEST_EDIT.equals(i.getAction())).findFirst().get();
		assertEquals(chat.userId, refresh.getLongExtra("user_id", -1));
		// The six answers are rounds 2 to 7, because the automatic title request was round 1. Each
		// send adds a question and a reply, so the list grows from 1 to 13.
		for (int i = 1; i <= 6; i++) {
			send(chat, "第" + i + "件事");
		}
		click(chat.getWindow().getDecorView(), R.id.btn_generate_article);
		assertTrue(visibleText(latestDialog().getWindow().getDecorView()).contains("是否需要补充更多细节？"));
		click(latestDialog().getWindow().getDecorView(), R.id.tv_ok);
		// There are 14 messages rather than 15 because the generate request stays hidden: 13 plus
		// its reply. The reply is round 8.
		waitUntil("the article", () -> chat.messages.size() == 14);
		assertEquals("（第8轮）你写道：“" + GENERATE + "”。可以再补充当时的时间、地点、人物和你的感受。", text(chat, 13));
		assertTrue(visibleText(chat.getWindow().getDecorView()).contains("（第8轮）"));
		assertEquals(View.GONE, chat.generateButton.getVisibility());
		// The database has two more rows than the list, holding the hidden title request and the
		// hidden generate request: 14 + 2 = 16.
		assertEquals(16, chats(chat, true).size());

		chat.finish();
		// the assistant's chat, written after that request, stays when the writing chat drops it
		click(editor.getWindow().getDecorView(), R.id.ll_edit);
		editor.contentMenu.getContentView().findViewById(R.id.ll_menu_text).performClick();
		finger(next().findViewById(R.id.iv_ai_assistant));
		GenArticleActivity assistant = (GenArticleActivity) next();
		send(assistant, "帮我想个开头");
		assistant.finish();
		// Reopening removes the generate request and its reply from the database. The rows go from
		// 16 to 14, and the list goes to 13 because the title request is still hidden.
		GenArticleActivity again = writingChat(editor);
		assertEquals(13, again.messages.size());
		assertEquals(14, chats(again, true).size());
		// The assistant chat keeps its greeting, question and reply, 3 rows, so reopening the
		// writing chat removed only rows of its own mode.
		assertEquals(3, chats(assistant, true).size());
	}

	/** "Generate article" with no answer offers to leave the chat; with few answers it only warns; an ended membership closes the chat's gate again. */
	@Test
	public void generateNeedsEnoughAnswers() throws Exception {
		ArticleEditActivity editor = memberEditor("13700000002", "外婆的菜园");
		GenArticleActivity chat = writingChat(editor);
		click(chat.getWindow().getDecorView(), R.id.btn_generate_article);
		assertTrue(visibleText(latestDialog().getWindow().getDecorView()).contains("您还没有回答任何问题"));
		click(latestDialog().getWindow().getDecorView(), R.id.tv_ok);
		assertTrue(chat.isFinishing());

		GenArticleActivity again = writingChat(editor);
		send(again, "菜园里种着黄瓜");
		click(again.getWindow().getDecorView(), R.id.btn_generate_article);
		assertTrue(visibleText(latestDialog().getWindow().getDecorView()).contains("您讲的内容还比较少"));
		click(latestDialog().getWindow().getDecorView(), R.id.tv_ok);
		idle(500);
		// The list holds the first reply plus one question and its reply. Confirming the warning
		// sent no generate request, so the count stays at 3 and the button stays visible.
		assertEquals(3, again.messages.size());
		assertEquals(View.VISIBLE, again.generateButton.getVisibility());

		// a membership past its end is none: after the next start the AI item opens the payment dialog again
		server.getUser(userId()).put("vipExpireTime", "2000-01-01 00:00:00");
		welcome();
		aiItem(editor);
		assertTrue(latestDialog().isShowing() && latestDialog().findViewById(R.id.rv_packages) != null);
	}

	/** Regenerating a reply deletes it and every later message, then asks its question again; copy puts a reply on the clipboard. */
	@Test
	public void regenerateDeletesLaterMessagesAndCopyCopies() throws Exception {
		GenArticleActivity chat = writingChat(memberEditor("13700000003", "外婆的菜园"));
		send(chat, "菜园里种着黄瓜");
		send(chat, "夏天我们摘黄瓜吃");
		List<Folder> before = chats(chat, true);
		// Position 2 is the reply to the first answer. Before the refresh the list has 5 messages
		// and the database 6 rows; the extra row is the hidden title request.
		holder(chat, 2).actionRefresh.performClick();
		idle(300);
		click(latestDialog().getWindow().getDecorView(), R.id.tv_ok);
		waitUntil("the new reply", () -> chat.messages.size() == 3 && chats(chat, true).size() == 4);
		List<Folder> after = chats(chat, true);
		assertEquals(before.get(2).folderId, after.get(2).folderId);
		// The new reply's id is larger than the largest id before, so it is a new row, not an
		// update of the old one. Its text is round 2 again, because rounds 2 and 3 were deleted.
		assertTrue(after.get(3).folderId > before.get(5).folderId);
		assertEquals("（第2轮）你写道：“菜园里种着黄瓜”。可以再补充当时的时间、地点、人物和你的感受。", after.get(3).path);

		holder(chat, 0).actionCopy.performClick();
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(text(chat, 0), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/**
	 * The text editor's assistant button opens the chat in assistance mode: a chat of its own, started with a
	 * greeting, whose requests carry the "writer" system prompt. Clearing the writing chat leaves it.
	 */
	@Test
	public void assistanceModeHasItsOwnChatAndTheWriterPrompt() throws Exception {
		ArticleEditActivity editor = memberEditor("13700000004", "外婆的菜园");
		writingChat(editor).finish();
		click(editor.getWindow().getDecorView(), R.id.ll_edit);
		editor.contentMenu.getContentView().findViewById(R.id.ll_menu_text).performClick();
		finger(next().findViewById(R.id.iv_ai_assistant));
		GenArticleActivity assistant = (GenArticleActivity) next();
		assertEquals(1, assistant.messages.size());
		assertEquals("请问您需要什么帮助？", text(assistant, 0));
		assertEquals(View.GONE, assistant.generateButton.getVisibility());
		send(assistant, "帮我想个开头");
		// The reply sits at index 2, after the greeting and the question. It is round 1 because
		// the greeting is not a request. The prompt in brackets shows the writer system prompt was
		// sent.
		assertEquals("【你是一个作家，给用户提供写作方面的建议】（第1轮）你写道：“帮我想个开头”。可以再补充当时的时间、地点、人物和你的感受。", text(assistant, 2));
		assistant.finish();

		GenArticleActivity chat = writingChat(editor);
		assertEquals(1, chat.messages.size());
		click(chat.getWindow().getDecorView(), R.id.btn_clear);
		click(latestDialog().getWindow().getDecorView(), R.id.tv_ok);
		assertEquals(0, chat.messages.size());
		assertEquals(0, chats(chat, true).size());
		assertEquals(3, chats(assistant, true).size());
	}

	/** A failed request shows "AI生成失败，点击重试"; a tap on it asks again. */
	@Test
	public void failedReplyIsRetriedOnTap() throws Exception {
		GenArticleActivity chat = writingChat(memberEditor("13700000005", "外婆的菜园"));
		// Port 1 on localhost is made to refuse the request. The finally block puts back the test
		// server's port so later calls reach it even if send throws.
		MemoirApiClient.setServer("http://127.0.0.1:1");
		try {
			send(chat, "菜园里种着黄瓜");
		} finally {
			MemoirApiClient.setServer("http://127.0.0.1:" + server.getPort());
		}
		// The failure is stored as a message named "system" in the place the reply would take.
		// That is why send's wait for two new messages still ends.
		assertEquals("system", ((Folder) chat.messages.get(2)).name);
		assertEquals("AI生成失败，点击重试", text(chat, 2));
		holder(chat, 2).itemView.performClick();
		waitUntil("the reply", () -> chat.messages.size() == 3 && "assistant".equals(((Folder) chat.messages.get(2)).name));
		assertEquals("（第2轮）你写道：“菜园里种着黄瓜”。可以再补充当时的时间、地点、人物和你的感受。", text(chat, 2));
	}

	/**
	 * Logs in, opens an article with no blocks yet in the editor, and becomes a member the way a user does: the AI
	 * item opens the payment dialog (the gate), Alipay pays, the server marks the order paid.
	 */
	static ArticleEditActivity memberEditor(String phone, String title) throws Exception {
		welcome();
		login(phone);
		long userId = userId();
		ArticleEditActivity editor = (ArticleEditActivity) skipRecorder(EditorJobsTest.throughTransfer(EditorJobsTest.articleTap(EditorJobsTest.writtenArticle(userId, title, null), userId)));
		aiItem(editor);
		// No activity has been started, so the gate is the payment dialog and not the chat.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		Dialog pay = latestDialog();
		waitUntil("the packages", () -> visibleText(pay.getWindow().getDecorView()).contains("年度会员"));
		click(pay.getWindow().getDecorView(), R.id.ll_alipay);
		// The Alipay stub is told which result code to return. This has to happen before the tap
		// on pay, which starts the payment.
		PayTask.answerNextPaymentForTest("9000");
		click(pay.getWindow().getDecorView(), R.id.tv_pay);
		List<JSONObject> orders = new ArrayList<>();
		// The list is cleared on each poll so that it holds only this user's current orders. The
		// wait ends only when there is exactly one, which markPaid then uses.
		waitUntil("the order", () -> {
			orders.clear();
			server.getOrders().stream().filter(o -> o.optLong("userId") == userId).forEach(orders::add);
			return orders.size() == 1;
		});
		server.markPaid(orders.get(0).optString("orderNo"));
		// The dialog showing the membership end date is dismissed, so the editor is free for the
		// caller.
		waitUntil("the membership", () -> latestDialog().isShowing() && visibleText(latestDialog().getWindow().getDecorView()).contains("会员有效期至"));
		latestDialog().dismiss();
		return editor;
	}

	static void aiItem(ArticleEditActivity editor) {
		click(editor.getWindow().getDecorView(), R.id.ll_edit);
		editor.contentMenu.getContentView().findViewById(R.id.ll_menu_ai).performClick();
		// The idle lets the tap's dialog or started activity appear before the caller reads
		// latestDialog() or next().
		idle(300);
	}

	/** The writing chat from the editor's AI item, once its first reply is shown. */
	static GenArticleActivity writingChat(ArticleEditActivity editor) throws Exception {
		aiItem(editor);
		GenArticleActivity chat = (GenArticleActivity) next();
		// The chat counts as ready only once its first reply is in the list and sending is enabled
		// again.
		waitUntil("the chat", () -> chat.sendLayout.isEnabled() && !chat.messages.isEmpty());
		return chat;
	}

	/** A tap of a finger on the view: down and up in one place. */
	static void finger(View view) {
		long now = SystemClock.uptimeMillis();
		// Both events are at (10, 10) in view coordinates, 100 ms apart, with no modifier keys.
		// The view therefore sees a real touch sequence rather than a performClick.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 10, 0));
		idle(300);
	}

	/** Types a message, sends it and waits for the answer (or the failure). */
	static void send(GenArticleActivity chat, String message) {
		// The count is read before sending. The wait then ends only when the user's message and
		// the reply, or the failure row, have both been added and sending is enabled again.
		int size = chat.messages.size();
		chat.inputEditText.setText(message);
		click(chat.getWindow().getDecorView(), R.id.ll_send);
		waitUntil("the answer", () -> chat.sendLayout.isEnabled() && chat.messages.size() == size + 2);
	}

	static String text(GenArticleActivity chat, int position) {
		// A message's text is kept in the Folder's path field, so a ClassCastException here means
		// the item at that position is not a Folder.
		return ((Folder) chat.messages.get(position)).path;
	}

	static MessageViewHolder holder(GenArticleActivity chat, int position) {
		// Scrolling comes first because findViewHolderForAdapterPosition returns null for a
		// position that has no bound view.
		chat.layoutManager.scrollToPosition(position);
		idle(300);
		return (MessageViewHolder) chat.chatRecyclerView.findViewHolderForAdapterPosition(position);
	}

	/** The chat's rows in ai_chat for its article, user and mode, the automatic ones included when all. */
	static List<Folder> chats(GenArticleActivity chat, boolean all) {
		// A new DAO is opened and closed for each call. The rows come from the database, not from
		// the chat's list, so hidden rows count when all is true.
		WritingDao dao = new WritingDao(chat);
		dao.openDatabase();
		List<Folder> rows = dao.queryAiChats(chat.articleId, chat.userId, all, chat.mode);
		dao.close();
		return rows;
	}
}
