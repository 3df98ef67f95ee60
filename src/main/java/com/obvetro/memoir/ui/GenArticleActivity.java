/*
 * Runs an AI chat about one article, chosen by the article_id and user_id extras, and lets the
 * user turn the chat into an article. Chat rows are stored through WritingDao per article, user
 * and mode. The messages list holds Folder entries whose name is the role and whose path is the
 * text. Sending stores the user row, then requestAiReply runs an AiRequestRunnable on a background
 * executor, with sending disabled until onReplyFinished. At start, records from the automatic
 * generate-article prompt onward are deleted and the chat is seeded.
 */
package com.obvetro.memoir.ui;

import app.common.ChatSession;
import app.common.ColorUtils;
import app.common.CommonUtils;
import app.common.Logger;
import app.dialog.LoadingDialog;
import app.dialog.ToastHelper;
import app.dialog.WarningDialog;
import app.model.ArticleNode;
import app.model.Folder;
import app.model.Outline;
import app.ui.misc.AiRequestRunnable;
import app.ui.misc.AlbumHandler;
import app.ui.misc.ChatMessageAdapter;
import app.ui.misc.GenArticleCallback;
import app.ui.misc.KeyboardVisibilityListener;
import app.ui.misc.ScrollToPositionTask;
import app.ui.misc.StringUtils;
import app.ui.misc.ViewUtils;
import app.writing.WritingDao;
import app.chat.AiChatMode;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.media.i_2;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;
import com.obvetro.widget.IVProgressBar;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class GenArticleActivity extends BaseActivity implements View.OnClickListener {

	public static final String ACTION_REFRESH_LATEST_EDIT = GenArticleActivity.class.getName()
			+ ".ACTION_REFRESH_LATEST_EDIT";

	/**
	 * Chat mode is MODE_WRITING unless the "mode" extra parses to another value. Prologue mode
	 * hides the clear and generate buttons and opens with a greeting instead of a title question.
	 */
	public int mode = MODE_WRITING;
	private static final int MODE_WRITING = 1;
	private static final int MODE_PROLOGUE = 2;

	public AlbumHandler chatHelper;
	public RecyclerView chatRecyclerView;
	public LinearLayoutManager layoutManager;
	/**
	 * Raw list of Folder entries. reloadMessages replaces the whole instance, while sending
	 * appends to it.
	 */
	public ArrayList messages = new ArrayList();
	public EditText inputEditText;
	public LinearLayout sendLayout;
	public IVProgressBar progressBar;
	public ChatMessageAdapter chatAdapter;
	public Button generateButton;
	public ArticleNode article; // 正在写的 Article
	/**
	 * Both ids default to -1 when their extra is missing, and onCreate then finishes.
	 */
	public long articleId;
	public long userId;
	public LoadingDialog loadingIndicator;
	/**
	 * Reads the same article_id extra, but defaults to 0 instead of -1.
	 */
	public long startArticleId = 0;

	/**
	 * The enabled state of sendLayout serves as the pending-reply flag that onClick checks before
	 * sending or generating. Each call creates a new single-thread executor for the request.
	 */
	public final void requestAiReply(String inputText, boolean isFirstArticle) {
		sendLayout.setEnabled(false); // 禁用发送按钮
		Executors.newSingleThreadExecutor().execute(
			new AiRequestRunnable(this, inputText, isFirstArticle)
		);
	}

	/**
	 * Undoes the waiting state set by requestAiReply and requestArticleTitle, then posts the reply
	 * to the UI thread for display.
	 */
	public final void onReplyFinished(final String reply) {
		loadingIndicator.dismiss(); // 隐藏 loading
		progressBar.setVisibility(View.GONE); // 隐藏进度条
		sendLayout.setEnabled(true); // 启用发送按钮
		runOnUiThread(new i_2(this, 22, reply)); // 更新UI界面
	}

	/**
	 * The DAO is open only for the query; the adapter is then fully refreshed and the list
	 * scrolled to the end.
	 */
	public final void reloadMessages() {
		WritingDao writingDao = new WritingDao(this);
		writingDao.openDatabase();
		messages = writingDao.queryAiChats(this.articleId, this.userId, false, mode);
		writingDao.close();
		chatAdapter.notifyDataSetChanged();
		scrollToLastMessage();
	}


	/**
	 * With no messages nothing happens; otherwise it scrolls now and also registers a
	 * ScrollToPositionTask for the same index on the recycler's layout changes.
	 */
	public final void scrollToLastMessage() {
		if (messages.size() > 0) {
			final int lastVisIdx = messages.size() - 1;
			layoutManager.scrollToPosition(lastVisIdx);
			chatRecyclerView.addOnLayoutChangeListener(
					new ScrollToPositionTask(this, lastVisIdx)
			);
		}
	}
	
	/**
	 * 以文章名称发起对话
	 */
	public final void requestArticleTitle() {
		// When article is null, a fixed placeholder title is used in the question instead.
		final String question = StringUtils.concatStrings("我想写一篇文章，文章名称是：",
			this.article != null ? this.article.title : "未命名文章"
		);
		WritingDao writingDao = new WritingDao(this);
		writingDao.openDatabase();
		// Stored as an automatic user row (flag true), unlike typed messages. The wait is shown
		// with the loading dialog rather than the progress bar.
		writingDao.insertAiChat(this.articleId, "user", question, this.userId, true, mode);
		writingDao.close();
		this.loadingIndicator.show();
		this.progressBar.setVisibility(View.GONE);;
		requestAiReply(question, false);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			case R.id.ll_send:
				// Input is trimmed, so whitespace-only text counts as empty; emptiness is checked
				// before the pending-reply check.
				String inputText = this.inputEditText.getText().toString().trim();
				if (TextUtils.isEmpty(inputText)) {
					ToastHelper.showToast("请输入消息内容");
					return;
				}
				if (!this.sendLayout.isEnabled()) {
					ToastHelper.showToast("请等待AI回复后再发送消息");
					return;
				}
				this.inputEditText.setText("");
				WritingDao writingDao = new WritingDao(this);
				writingDao.openDatabase();
				// Typed messages are stored with the automatic flag false in the current mode.
				long recordId = writingDao.insertAiChat(this.articleId, "user", inputText, this.userId, false, this.mode);
				writingDao.close();
				// A result of -1 skips the local append, yet the AI request below is still sent.
				if (recordId != -1) {
					Folder entry = new Folder();
					entry.folderId = recordId;
					entry.name = "user";
					entry.path = inputText;
					System.currentTimeMillis();
					messages.add(entry);
					chatAdapter.notifyItemInserted(messages.size() - 1);
					scrollToLastMessage();
				}
				this.progressBar.setVisibility(View.VISIBLE);
				requestAiReply(inputText, false);
				break;
			case R.id.btn_generate_article: {
				int userMsgCount = 0;
				// Counts user-role entries; the count and the last entry's role decide which of
				// three dialogs appears.
				for (int i = 0; i < messages.size(); i++) {
					Folder entry = (Folder) messages.get(i);
					if (entry.name.equals("user")) {
						userMsgCount++;
					}
				}
				// With no user message, a dialog offers to go on; its choice goes to a
				// GenArticleCallback with code 1.
				if (userMsgCount == 0) {
					// 没有对话，提示
					String hint = getString(R.string.genarticle_next_hint);
					WarningDialog dialog = new WarningDialog(this, "", hint,
							getString(R.string.genarticle_next),
							getString(R.string.warning_cancel));
					dialog.show();
					dialog.listener = new GenArticleCallback(this, 1);
					return;
				}
				// Example: three user messages with the last entry from the assistant fall through
				// to the too-small hint. The same count ending with a user message, or six user
				// messages, reach the confirmation. The confirmation needs no pending reply;
				// otherwise a toast asks the user to wait.
				if (userMsgCount > 5 || (messages.size() > 0 && !((Folder) CommonUtils.getFromEnd(messages, 1)).name.equals("assistant"))) {
					if (sendLayout.isEnabled()) {
						WarningDialog dialog = new WarningDialog(this, "生成文章",
								"是否需要补充更多细节？", "继续生成", "补充细节");
						dialog.listener = new GenArticleCallback(this, 2);
						dialog.show();
					} else {
						Toast.makeText(this, "请等待AI回复后再生成文章", Toast.LENGTH_SHORT).show();
					}
				} else {
					String hint = getString(R.string.genarticle_too_small_hint);
					WarningDialog dialog = new WarningDialog(this, "", hint,
							getString(R.string.warning_i_know),
							"");
					dialog.show();
				}
			  	break;
			}
			// Only shows a confirmation dialog; the choice goes to a GenArticleCallback with code
			// 0.
			case R.id.btn_clear: {
				String hint = getString(R.string.genarticle_clear_records_hint);
				WarningDialog dialog = new WarningDialog(this, "", hint,
						getString(R.string.genarticle_continue_del),
						getString(R.string.warning_cancel));
				dialog.show();
				dialog.listener = new GenArticleCallback(this, 0);
				break;
			}
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_gen_article);
		super.onCreate(savedInstanceState);
		final ChatSession session = new ChatSession(this);
		chatHelper = new AlbumHandler(this);

		loadingIndicator = new LoadingDialog(this);
		final Intent intent = getIntent();
		this.articleId = intent.getLongExtra("article_id", -1);
		this.userId = intent.getLongExtra("user_id", -1);
		startArticleId = intent.getLongExtra("article_id", 0);
		final String modeString = intent.getStringExtra("mode");
		// An unparsable mode falls back to MODE_WRITING.
		if (!TextUtils.isEmpty(modeString)) {
			try {
				this.mode = StringUtils.parseMode(modeString);
			} catch (IllegalArgumentException e) {
				this.mode = MODE_WRITING;
			}
		}
		// finish() does not end onCreate, so the view setup below still runs, with article left
		// null.
		if (this.articleId == -1 || this.userId == -1) {
			Logger.log("error", "Invalid articleId or userId", null);
			finish();
		}
		else {
			WritingDao writingDao = new WritingDao(this);
			writingDao.openDatabase();
			final Outline ch = writingDao.findChapterById(this.articleId, this.userId);
			writingDao.close();
			// Only an ArticleNode chapter is accepted; a missing chapter or any other outline type
			// closes the screen.
			if (ch == null || !(ch instanceof ArticleNode)) {
				Logger.log("error", "Chapter is not an article", null);
				finish();
			} else {
				this.article = (ArticleNode) ch;
			}
		}

		final ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		final Drawable icon = ViewUtils.createIconDrawable(
				0xff000000, 0xffffff,
				R.mipmap.back, R.mipmap.back,
				android.R.attr.state_pressed);
		ivBack.setImageDrawable(icon);
		final TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		ViewUtils.setScaledTextSize(tvTitle, 3.2f);
		this.chatRecyclerView = (RecyclerView) findViewById(R.id.rv_chat);
		this.inputEditText = (EditText) findViewById(R.id.et_input);
		ViewUtils.setScaledTextSize(this.inputEditText, 3.0f);
		this.sendLayout = (LinearLayout) findViewById(R.id.ll_send);
		final TextView tvSend = (TextView) findViewById(R.id.tv_send);
		ViewUtils.setScaledTextSize(tvSend, 3.0f);
		this.progressBar = (IVProgressBar) findViewById(R.id.ivProgressBar);
		this.progressBar.setVisibility(View.GONE);
		final Button clearButton = (Button) findViewById(R.id.btn_clear);
		ViewUtils.setScaledTextSize(clearButton, 2.8f);
		clearButton.setOnClickListener(this);
		final StateListDrawable sd = ViewUtils.createRoundDrawable(
				0xffaaaaaa, 0xffffff, new float[] { ViewUtils.dpToPx(20) });
		clearButton.setBackground(sd);
		this.generateButton = (Button) findViewById(R.id.btn_generate_article);
		ViewUtils.setScaledTextSize(generateButton, 2.8f);
		final int color = ColorUtils.getThemeColor();
		final Drawable bgDrawable = ViewUtils.createRoundDrawable(color, 0xffffff, new float[] { ViewUtils.dpToPx(20) });
		generateButton.setBackground(bgDrawable);
		// Prologue mode has no article generation, so clearing and generating are hidden.
		if (this.mode == MODE_PROLOGUE) {
			clearButton.setVisibility(View.GONE);
			this.generateButton.setVisibility(View.GONE);
		}
		final View parentLayout = findViewById(R.id.ll_parent);
		parentLayout.setBackgroundColor(0xfff2f2f2);;

		if (article != null) {
			tvTitle.setText(this.article.title);
		}
		final int themeColor = ColorUtils.getThemeColor();
		final StateListDrawable shapeDrawable = ViewUtils.createRoundDrawable(
				themeColor, ColorUtils.scaleAlpha(0.1f, themeColor), new float[] {
						ViewUtils.dpToPx(24),
				});
		sendLayout.setBackground(shapeDrawable);

		final GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(0xffffffff);
		final float radius = ViewUtils.dpToPx(24);
		gradientDrawable.setCornerRadius(radius);
		gradientDrawable.setStroke(1, 0xffe0e0e0);
		inputEditText.setBackground(gradientDrawable);

		ivBack.setOnClickListener(this);
		sendLayout.setOnClickListener(this);
		this.generateButton.setOnClickListener(this);

		chatAdapter = new ChatMessageAdapter(this);
		layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		chatRecyclerView.setLayoutManager(layoutManager);
		chatRecyclerView.setAdapter(chatAdapter);

		// The keyboard listener watches layout changes of the whole root layout.
		final View rootView = findViewById(R.id.ll_parent);
		KeyboardVisibilityListener keyboardVisibilityListener =
				new KeyboardVisibilityListener(this, rootView);
		rootView.addOnLayoutChangeListener(keyboardVisibilityListener);

		// 删除第一条自动发送的生成文章消息及之后的记录
		WritingDao writingDao = new WritingDao(this);
		writingDao.openDatabase();
		final long articleId = this.articleId;
		final long userId = this.userId;
		// Local copies of the fields; the later mode checks read this copy, which equals the
		// field.
		final int mode = this.mode;
		try {
			// 查询指定 articleId、userId 和 mode 的聊天记录，按 createTime 正序返回
			Cursor cursor = ((SQLiteDatabase) writingDao.db).query("ai_chat",
				null,
				"articleId = ? AND userId = ? AND mode = ?",
				new String[]{String.valueOf(articleId), String.valueOf(userId), String.valueOf(AiChatMode.getModeCode(mode))},
				null,
				null,
				"createTime ASC"
			);
			// Finds the earliest automatic "generate article" message in this mode. That message
			// and every record at or after its createTime are deleted. The delete filters by
			// article, user and mode.
			long earliestDel = -1;
			// The scan stops at the first match, so with the ascending createTime order the
			// earliest automatic prompt wins. Without a match earliestDel stays -1 and nothing is
			// deleted.
			if (cursor != null && cursor.moveToFirst()) {
				while (true) {
					String role = cursor.getString(cursor.getColumnIndex("role"));
					String content = cursor.getString(cursor.getColumnIndex("content"));
					int isAutomatic = cursor.getInt(cursor.getColumnIndex("isAutomatic"));
					long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
					if ("user".equals(role)
							&& isAutomatic == 1
							&& "可以生成文章了，请直接返回文章内容，不需要返回文章标题。".equals(content)
					) {
						earliestDel = createTime;
						break;
					}
					if (!cursor.moveToNext()) {
						break;
					}
				}
				cursor.close();
			}
			// The mode is stored as its AiChatMode code, so the query and the delete convert it
			// the same way.
			if (earliestDel != -1) {
				((SQLiteDatabase) writingDao.db).delete("ai_chat",
					"articleId = ? AND userId = ? AND mode = ? AND createTime >= ?",
					new String[]{String.valueOf(articleId), String.valueOf(userId), String.valueOf(AiChatMode.getModeCode(mode)), String.valueOf(earliestDel)}
				);
			}
		} catch (Exception e) {
			// Any failure is only logged; the DAO is still closed and the messages reloaded.
			Logger.log("error", "删除生成文章消息及之后的记录失败", e);
		}
		writingDao.close();
		reloadMessages();
		if (mode == MODE_PROLOGUE) {
			// The greeting is added only to an empty prologue chat, so reopening keeps the
			// existing history.
			if (messages.isEmpty()) {
				WritingDao dao = new WritingDao(this);
				dao.openDatabase();
				dao.insertAiChat(this.articleId, "assistant", "请问您需要什么帮助？", this.userId, false, this.mode);
				dao.close();
				reloadMessages();
			}
			// Optional text from the "message" extra prefills the input, with the cursor placed
			// after it.
			String message = getIntent().getStringExtra("message");
			if (!TextUtils.isEmpty(message)) {
				this.inputEditText.setText(message);
				this.inputEditText.setSelection(inputEditText.getText().length());
				this.inputEditText.requestFocus();
			}
		}
		else if (messages.isEmpty()) {
			// An empty writing chat starts by asking about the article title.
			requestArticleTitle();
		}
		else if (messages.size() > 0) {
			// If the stored chat ends with a user message, the waiting state is reset through
			// onReplyFinished with an empty reply.
			final String lastMessageType = ((Folder) CommonUtils.getFromEnd(messages, 1)).name;
			if(lastMessageType.equals("user")) {
				onReplyFinished("");
			}
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}
}
