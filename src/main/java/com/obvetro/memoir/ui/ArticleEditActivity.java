/*
 * Runs the article editor, where an article is an ordered list of audio, text, video and image
 * blocks that can be inserted, replaced, edited, reordered and deleted. onCreate loads the article
 * and its blocks through WritingDao, then starts a SyncService run for the whole article. Every
 * change follows the same path: write the row with pushed=0, update items and the adapter,
 * renumber the blocks after it, then call syncItem or syncChapter so SyncService pushes it. Picker
 * and editor screens return through onActivityResult; insertPosition, pendingItem and pendingIndex
 * must be set before those screens open. Media files are first copied into app storage by
 * copyToStorage.
 */
package com.obvetro.memoir.ui;

import app.common.AppUtils;
import app.common.ColorUtils;
import app.common.DateFormats;
import app.common.Logger;
import app.common.MemoirApiClient;
import app.common.SystemUtils;
import app.dialog.ContentMenuPopup;
import app.dialog.DialogActionListener;
import app.dialog.LoadingDialog;
import app.dialog.PaymentDialog;
import app.dialog.ToastHelper;
import app.dialog.WarningDialog;
import app.model.ArticleNode;
import app.model.MediaInfo;
import app.model.MediaItem;
import app.model.MediaType;
import app.model.Outline;
import app.model.UserInfo;
import app.ui.misc.ActionListener;
import app.ui.misc.ArticleDragCallback;
import app.ui.misc.ArticleEditAdapter;
import app.ui.misc.ArticleEditSyncReceiver;
import app.ui.misc.ArticleGuideRunnable;
import app.ui.misc.ArticleLoader;
import app.ui.misc.ArticleScrollToAddRunnable;
import app.ui.misc.EditLayoutListener;
import app.ui.misc.StringUtils;
import app.ui.misc.ViewUtils;
import app.writing.WritingDao;

import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;
import com.obvetro.memoir.service.SyncService;
import com.obvetro.widget.IVProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

/**
 * 文章编辑页：文章由音频、文字、视频、图片内容块组成，内容块保存在 content 表中，
 * 每次改动都标记为未推送（pushed=0）并交给 SyncService 同步。
 */
public class ArticleEditActivity extends BaseActivity implements View.OnClickListener {

	public static final String ACTION_ARTICLE_PUBLIC_CHANGE = ArticleEditActivity.class.getName() + ".ACTION_ARTICLE_PUBLIC_CHANGE";

	// 插入图片、视频、文字、音频、AI 生成的请求码（与 ActionListener.onPopupMenuClick 一致）
	public static final int REQUEST_INSERT_IMAGE = 1001;
	public static final int REQUEST_EDIT_AUDIO = 1002;
	public static final int REQUEST_REPLACE_IMAGE = 1003;
	public static final int REQUEST_REPLACE_VIDEO = 1004;
	public static final int REQUEST_INSERT_VIDEO = 1005;
	public static final int REQUEST_EDIT_TEXT = 1006;
	public static final int REQUEST_INSERT_TEXT = 1007;
	public static final int REQUEST_INSERT_AUDIO = 1008;
	public static final int REQUEST_GEN_ARTICLE = 1010;

	/**
	 * Set only when the loaded outline is an ArticleNode; most methods dereference it without a
	 * null check.
	 */
	public ArticleNode chapter;
	public long userId = -1;
	public boolean isInviter = false;
	/**
	 * Mirrors the content rows in display order; index i holds orderNum i + 1 after renumberItems
	 * runs.
	 */
	public final ArrayList<MediaItem> items = new ArrayList<>();
	public ArticleEditAdapter adapter;
	public RecyclerView recyclerView;
	public ItemTouchHelper touchHelper;
	public ArticleEditSyncReceiver receiver;
	public IVProgressBar progressBar;
	public TextView titleText;
	public TextView saveTimeText;
	public ImageView eyeButton;
	public TextView eyeLabel;
	public LinearLayout emptyLayout;
	public View autoClickView;
	public ContentMenuPopup contentMenu;
	public ActionListener itemActionListener;
	public LoadingDialog popupHelper;
	// 正在转文字的音频路径，避免重复提交
	public final HashSet<String> downloadingPaths = new HashSet<>();
	// 新内容插入的位置（items 下标）
	public int insertPosition = 0;
	// 替换图片/视频或编辑音频时等待结果的内容块
	public MediaItem pendingItem;
	public int pendingIndex = -1;
	/**
	 * Set by any write so onDestroy knows whether to broadcast refreshes.
	 */
	public boolean contentChanged = false;
	public MediaPlayer mediaPlayer;
	/**
	 * Index into items of the audio row being played, or -1; deleteItem shifts it so it keeps
	 * pointing at the same block.
	 */
	public int playingIndex = -1;
	public boolean isPlaying = false;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so views already exist when the base class
		// runs.
		setContentView(R.layout.activity_article_edit);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// -1 is the "missing" default that the check below rejects.
		long chapterId = intent.getLongExtra("EXTRA_LON_CHAPTERID", -1L);
		userId = intent.getLongExtra("EXTRA_LON_USERIDAUTHOR", -1L);
		isInviter = intent.getBooleanExtra("EXTRA_BOL_ISINVITER", false);
		// 没有文章 id 或作者 id 时关闭页面
		if (chapterId == -1 || userId == -1) {
			Logger.log("error", "chapterId:" + chapterId + ",userId:" + userId, null);
			finish();
			return;
		}
		WritingDao writingDao = new WritingDao(this);
		writingDao.openDatabase();
		Outline outline = writingDao.findChapterById(chapterId, userId);
		// A chapter id that resolves to another Outline type leaves chapter null and closes the
		// page below.
		if (outline instanceof ArticleNode) {
			chapter = (ArticleNode) outline;
			items.addAll(writingDao.queryContentsByParent(chapter.localId, userId));
		}
		// The DAO is opened and closed around each operation rather than kept for the activity's
		// lifetime.
		writingDao.close();
		// 只有文章节点可以编辑
		if (chapter == null) {
			Logger.log("error", "chapter:" + outline, null);
			finish();
			return;
		}
		popupHelper = new LoadingDialog(this);
		itemActionListener = new ActionListener(3, this);

		ImageView backImage = (ImageView) findViewById(R.id.iv_back);
		backImage.setImageDrawable(ViewUtils.createIconDrawable(0xFF000000, 0xFFFFFF, R.mipmap.back, R.mipmap.back, android.R.attr.state_pressed));
		backImage.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.tv_titleArticle);
		ViewUtils.setTextSize(titleText, 3.2F);
		titleText.setText(chapter.title);
		progressBar = (IVProgressBar) findViewById(R.id.iv_progress2);
		saveTimeText = (TextView) findViewById(R.id.tv_save_time);
		ViewUtils.setTextSize(saveTimeText, 2.5F);

		// 公开/私密
		int themeColor = ColorUtils.getThemeColor();
		View eyeLayout = findViewById(R.id.ll_eye);
		eyeLayout.setOnClickListener(this);
		eyeButton = (ImageView) findViewById(R.id.iv_eye);
		eyeButton.setImageDrawable(ViewUtils.createIconDrawable(0xFF666666, themeColor, R.mipmap.articleedit_eye, R.mipmap.articleedit_eye, android.R.attr.state_selected));
		eyeLabel = (TextView) findViewById(R.id.tv_eye);
		ViewUtils.setTextSize(eyeLabel, 2.3F);
		eyeButton.setSelected(chapter.publicFlag == 1);
		eyeLabel.setText(chapter.publicFlag == 1 ? R.string.articleedit_public : R.string.articleedit_private);

		// 底部按钮：草稿、预览、完成
		View draftLayout = findViewById(R.id.ll_draft);
		draftLayout.setOnClickListener(this);
		ViewUtils.setTextSize((TextView) findViewById(R.id.tv_draft), 2.3F);
		TextView previewText = (TextView) findViewById(R.id.tv_preview);
		ViewUtils.setTextSize(previewText, 3.0F);
		float buttonRadius = ViewUtils.dp(20);
		previewText.setBackground(ViewUtils.createStateDrawable(0xFFEEEEEE, ColorUtils.scaleAlpha(0.1F, themeColor), new float[]{buttonRadius}));
		previewText.setOnClickListener(this);
		View completeLayout = findViewById(R.id.ll_progress);
		completeLayout.setBackground(ViewUtils.createStateDrawable(themeColor, ColorUtils.scaleAlpha(0.8F, themeColor), new float[]{buttonRadius}));
		completeLayout.setOnClickListener(this);
		ViewUtils.setTextSize((TextView) findViewById(R.id.tv_complete), 3.0F);
		// 在末尾添加内容
		View addLayout = findViewById(R.id.ll_edit);
		addLayout.setOnClickListener(this);
		ViewUtils.setTextSize((TextView) findViewById(R.id.tv_edit), 3.0F);

		// 没有内容时的占位
		emptyLayout = (LinearLayout) findViewById(R.id.ll_container);
		View addFirstView = findViewById(R.id.iv_add_first_content);
		addFirstView.setOnClickListener(this);
		ViewUtils.setTextSize((TextView) findViewById(R.id.tv_empty_content), 2.8F);

		recyclerView = (RecyclerView) findViewById(R.id.rcv_content);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new ArticleEditAdapter(this);
		// 底部占位，让最后一项的添加按钮和菜单不被底部按钮挡住
		adapter.itemHeight = ViewUtils.dp(120);
		recyclerView.setAdapter(adapter);
		touchHelper = new ItemTouchHelper(new ArticleDragCallback(this));
		touchHelper.attachToRecyclerView(recyclerView);

		// The receiver is registered only after chapter is known, so an early finish leaves it
		// null; onDestroy checks for that.
		receiver = new ArticleEditSyncReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(SyncService.actionSyncArticleOver);
		filter.addAction(ACTION_ARTICLE_PUBLIC_CHANGE);
		filter.addAction(SyncService.actionModifyContentOver);
		SystemUtils.registerReceiverCompat(receiver, filter);

		updateEmptyView();
		updateSaveTime();
		if (items.isEmpty()) {
			// 空文章：布局完成后自动打开插入菜单
			autoClickView = addFirstView;
			// The listener needs autoClickView set first, because it is the view the menu is
			// opened from.
			autoClickView.getViewTreeObserver().addOnGlobalLayoutListener(new EditLayoutListener(this));
		} else {
			// 文章不长时，在最后一项的添加按钮旁提示继续添加
			recyclerView.post(new ArticleScrollToAddRunnable(this));
		}

		// 同步这篇文章，同步结束后 ArticleEditSyncReceiver 合并最新内容
		progressBar.setVisibility(View.VISIBLE);
		Intent syncIntent = new Intent(this, SyncService.class);
		// Requests a SyncService run with type 6 for this article's blocks (parentId is the
		// article's local id).
		syncIntent.putExtra("type", 6);
		syncIntent.putExtra("parentId", chapter.localId);
		syncIntent.putExtra("userId", userId);
		AppUtils.startServiceSafely(this, syncIntent);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_back) {
			onBackPressed();
		} else if (id == R.id.iv_add_first_content) {
			// 0 places new blocks at the top of an empty article.
			insertPosition = 0;
			showContentMenu(v);
		} else if (id == R.id.ll_edit) {
			// items.size() means new blocks are appended after the last one.
			insertPosition = items.size();
			if (items.isEmpty()) {
				showContentMenu(v);
				return;
			}
			// 滚动到最后一项，再在它的添加按钮旁打开菜单
			recyclerView.scrollToPosition(adapter.getLastIndex());
			// The 300 ms delay lets scrollToPosition take effect before the runnable looks for the
			// last row's add button.
			recyclerView.postDelayed(new ArticleGuideRunnable(v, items.get(adapter.getLastIndex()).type, this, false), 300L);
		} else if (id == R.id.ll_eye) {
			changePublic();
		} else if (id == R.id.ll_draft) {
			// false marks the article as a draft, which also makes onBackPressed ask for
			// confirmation next time.
			saveCompleted(false);
			ToastHelper.showToast(getString(R.string.articleedit_save_draft_suc));
			finish();
		} else if (id == R.id.tv_preview) {
			openPreview();
		} else if (id == R.id.ll_progress) {
			// An article with no blocks cannot be marked complete.
			if (items.isEmpty()) {
				ToastHelper.showToast(getString(R.string.articleedit_empty_article));
				return;
			}
			saveCompleted(true);
			ToastHelper.showToast(getString(R.string.articleedit_save_suc));
			openPreview();
			finish();
		}
	}

	@Override
	public final void onBackPressed() {
		// 文章还没有完成时确认一次
		if (chapter != null && !chapter.completed && !items.isEmpty()) {
			WarningDialog dialog = new WarningDialog(this, "", getString(R.string.articleedit_not_complete_hint), getString(R.string.warning_ok), getString(R.string.warning_cancel));
			dialog.listener = new DialogActionListener() {
				@Override
				public void onCancel() {
				}

				@Override
				public void onConfirm() {
				}

				@Override
				public void onClose() {
					// Only closing the dialog leaves the page; confirm and cancel keep the user
					// here.
					finish();
				}
			};
			dialog.show();
			return;
		}
		finish();
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Audio stops whenever the page leaves the foreground, and the playing row's icon is
		// reset.
		stopPlayback();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// The player is released only here; stopPlayback just stops it so it can be reused.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (contentMenu != null && contentMenu.isShowing()) {
			contentMenu.dismiss();
		}
		// Null when onCreate finished early, before the receiver was registered.
		if (receiver != null) {
			App.instance.getApplicationContext().unregisterReceiver(receiver);
			receiver = null;
		}
		// 有改动时通知预览页、书籍页和最近编辑刷新
		if (contentChanged && chapter != null) {
			SystemUtils.sendAppBroadcast(new Intent(ArticlePreviewActivity.ACTION_SYN));
			Intent intent = new Intent(GenArticleActivity.ACTION_REFRESH_LATEST_EDIT);
			intent.putExtra("user_id", userId);
			SystemUtils.sendAppBroadcast(intent);
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checked before the result code, so the save time refreshes even when the AI screen is
		// cancelled.
		if (requestCode == REQUEST_GEN_ARTICLE) {
			// AI 对话也算编辑时间
			updateSaveTime();
			return;
		}
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
			case REQUEST_INSERT_IMAGE:
			case REQUEST_INSERT_VIDEO: {
				ArrayList<MediaInfo> selections = (ArrayList<MediaInfo>) data.getSerializableExtra("selections");
				if (selections == null) {
					return;
				}
				MediaType type = requestCode == REQUEST_INSERT_IMAGE ? MediaType.IMG : MediaType.VIDEO;
				// A local cursor keeps the chosen files in order; with insertPosition 2 and three
				// picks they land at 2, 3 and 4. A pick that fails to copy does not advance it.
				int position = insertPosition;
				for (MediaInfo info : selections) {
					// title 是预览里编辑过的图片副本
					String path = copyToStorage(TextUtils.isEmpty(info.title) ? info.path : info.title, ".article");
					if (path == null) {
						continue;
					}
					MediaItem item = new MediaItem();
					item.type = type;
					item.path = path;
					insertItem(item, position);
					position++;
				}
				break;
			}
			case REQUEST_REPLACE_IMAGE:
			case REQUEST_REPLACE_VIDEO: {
				ArrayList<MediaInfo> selections = (ArrayList<MediaInfo>) data.getSerializableExtra("selections");
				// pendingItem is set by pickImage or by the caller of pickVideo; without it there
				// is no block to replace.
				if (selections == null || selections.isEmpty() || pendingItem == null) {
					return;
				}
				// Only the first selection is used; replacement swaps one block's file.
				MediaInfo picked = selections.get(0);
				String path = copyToStorage(TextUtils.isEmpty(picked.title) ? picked.path : picked.title, ".article");
				if (path != null) {
					updateItemFile(pendingItem, pendingIndex, path);
				}
				break;
			}
			case REQUEST_INSERT_TEXT: {
				String text = data.getStringExtra("text");
				if (TextUtils.isEmpty(text)) {
					return;
				}
				MediaItem item = new MediaItem();
				item.type = MediaType.TXT;
				item.txt = text;
				// The text screen may return its own position; otherwise the pending
				// insertPosition is used.
				insertItem(item, data.getIntExtra("position", insertPosition));
				break;
			}
			case REQUEST_EDIT_TEXT: {
				int position = data.getIntExtra("position", -1);
				String text = data.getStringExtra("text");
				// The position comes back from editItemAt, and is rejected if the list has shrunk
				// since.
				if (position < 0 || position >= items.size() || text == null) {
					return;
				}
				MediaItem item = items.get(position);
				// Unchanged text returns early, so the block is not marked unpushed or resynced.
				if (text.equals(item.getTextOrEmpty())) {
					return;
				}
				item.txt = text;
				ContentValues values = new ContentValues();
				values.put("txt", text);
				updateItem(item, position, values);
				break;
			}
			case REQUEST_INSERT_AUDIO: {
				String path = copyToStorage(data.getStringExtra("path"), ".voice");
				if (path == null) {
					return;
				}
				MediaItem item = new MediaItem();
				item.type = MediaType.AUDIO;
				item.path = path;
				insertItem(item, insertPosition);
				break;
			}
			case REQUEST_EDIT_AUDIO: {
				// 音频没有改动时不保存
				if (!data.getBooleanExtra("EXTRA_BOL_HASCHANGE", false) || pendingItem == null) {
					return;
				}
				String path = copyToStorage(data.getStringExtra("path"), ".voice");
				if (path != null) {
					// Stopping first clears playingIndex and refreshes that row before its file
					// path changes.
					stopPlayback();
					updateItemFile(pendingItem, pendingIndex, path);
				}
				break;
			}
		}
	}

	/**
	 * 把选中或录制的文件复制到应用目录，删除内容块时只删除这份副本
	 */
	public final String copyToStorage(String source, String dirName) {
		// Returns null for an empty or missing source, and callers skip the block.
		if (TextUtils.isEmpty(source) || !new File(source).exists()) {
			return null;
		}
		String suffix = "";
		// A suffix is taken only if the last dot comes after the last slash; "/a/b.jpg" gives
		// ".jpg", but "/a.b/c" gives "".
		int dot = source.lastIndexOf('.');
		if (dot > source.lastIndexOf('/')) {
			suffix = source.substring(dot);
		}
		File dir = ViewUtils.getStorageDir(dirName);
		File file = new File(dir, StringUtils.buildUniqueName(new StringBuilder(), suffix));
		// 同一毫秒复制多个文件时加序号区分
		for (int n = 1; file.exists(); n++) {
			file = new File(dir, StringUtils.buildUniqueName(new StringBuilder(n + "_"), suffix));
		}
		// On a failed copy the user sees a toast and the caller gets null, so no block is created.
		if (!ViewUtils.copyFile(source, file.getAbsolutePath())) {
			ToastHelper.showToast(getString(R.string.articleedit_save_fail));
			return null;
		}
		return file.getAbsolutePath();
	}

	/**
	 * 新内容块写入 content 表并插入列表，之后的内容块重新编号
	 */
	public final void insertItem(MediaItem item, int position) {
		// Out-of-range positions, including a stale insertPosition, fall back to appending.
		if (position < 0 || position > items.size()) {
			position = items.size();
		}
		item.parentId = chapter.localId;
		// orderNum is 1-based; inserting at index 1 stores 2.
		item.position = position + 1;
		item.createTime = item.syncTime = System.currentTimeMillis();
		item.version = 0;
		WritingDao dao = new WritingDao(this);
		dao.openDatabase();
		ContentValues values = new ContentValues();
		values.put("orderNum", item.position);
		values.put("parentId", item.parentId);
		values.put("userId", userId);
		values.put("path", item.path);
		values.put("txt", item.txt);
		values.put("type", item.type.name());
		values.put("deleted", 0);
		values.put("createTime", item.createTime);
		values.put("updateTime", item.syncTime);
		values.put("pushed", 0);
		// Whatever id insertContent returns is kept; a negative id makes syncItem skip the block.
		item.localId = dao.insertContent(values);
		items.add(position, item);
		adapter.notifyItemInserted(position);
		// Blocks after the new one shift by one. With three blocks and an insert at index 1, the
		// old orderNums 2 and 3 become 3 and 4, and each is saved and synced. The new block
		// already matches its index and is left alone.
		renumberItems(dao);
		dao.close();
		contentChanged = true;
		syncItem(item);
		updateEmptyView();
		updateSaveTime();
		// Scrolls so the inserted block is visible.
		recyclerView.scrollToPosition(position);
	}

	/**
	 * 内容块的文件换成新文件，url 清空，由同步重新上传
	 */
	public final void updateItemFile(MediaItem item, int position, String path) {
		item.path = path;
		item.url = "";
		ContentValues values = new ContentValues();
		values.put("path", path);
		values.put("url", "");
		updateItem(item, position, values);
	}

	/**
	 * 保存内容块的改动（version 归零），刷新这一行并同步
	 */
	private void updateItem(MediaItem item, int position, ContentValues values) {
		// version is reset to 0 on every local change; renumberItems does the same.
		item.version = 0;
		WritingDao dao = new WritingDao(this);
		dao.openDatabase();
		saveItem(dao, item, values);
		dao.close();
		contentChanged = true;
		// pendingIndex may be -1 or stale after deletions, in which case only the row in the
		// database is updated.
		if (position >= 0 && position < items.size()) {
			adapter.notifyItemChanged(position);
		}
		syncItem(item);
		updateSaveTime();
	}

	/**
	 * 内容块的改动写入 content 表，标记为未推送（pushed=0）
	 */
	private void saveItem(WritingDao dao, MediaItem item, ContentValues values) {
		// Adds updateTime and pushed to the caller's values, so one update writes the change and
		// marks it for push.
		item.syncTime = System.currentTimeMillis();
		values.put("updateTime", item.syncTime);
		values.put("pushed", 0);
		dao.updateContent(item.localId, values, userId);
	}

	/**
	 * 删除确认后调用：标记为已删除并同步删除，之后的内容块重新编号
	 */
	public final void deleteItem(int position) {
		if (position < 0 || position >= items.size()) {
			return;
		}
		// Playback is stopped before removal so the player does not stay attached to a row that no
		// longer exists.
		if (playingIndex == position) {
			stopPlayback();
		}
		MediaItem item = items.get(position);
		ContentValues values = new ContentValues();
		values.put("deleted", 1);
		WritingDao dao = new WritingDao(this);
		dao.openDatabase();
		saveItem(dao, item, values);
		items.remove(position);
		adapter.notifyItemRemoved(position);
		// Rows after the removed one move up by one, so the playing index follows its block.
		if (playingIndex > position) {
			playingIndex--;
		}
		// The same DAO stays open for renumbering, so all writes from one delete share one
		// connection.
		renumberItems(dao);
		dao.close();
		contentChanged = true;
		syncItem(item);
		updateEmptyView();
		updateSaveTime();
		ViewUtils.logEvent(24, "SUC");
	}

	/**
	 * 顺序号从 1 开始，与列表下标对齐；变化的内容块保存并同步
	 */
	public final void renumberItems(WritingDao dao) {
		for (int i = 0; i < items.size(); i++) {
			MediaItem item = items.get(i);
			long position = i + 1;
			// Only blocks whose number changed are written and synced, so renumbering after
			// appending to the end touches nothing else.
			if (item.position != position) {
				item.position = position;
				item.version = 0;
				ContentValues values = new ContentValues();
				values.put("orderNum", item.position);
				saveItem(dao, item, values);
				// 序号文字随位置变化
				adapter.notifyItemChanged(i);
				syncItem(item);
			}
		}
	}

	/**
	 * 把一个内容块交给 SyncService（type 8）推送到服务器
	 */
	public final void syncItem(MediaItem item) {
		// Skips blocks without a valid localId and the case where userId is unknown.
		if (item == null || item.localId < 0 || userId < 0) {
			return;
		}
		// Broadcasts that this article was modified before asking SyncService to push the single
		// block.
		Intent intent = new Intent(SyncService.actionModifyOver);
		intent.putExtra("chapterId", chapter.localId);
		intent.putExtra("userId", userId);
		SystemUtils.sendAppBroadcast(intent);
		intent = new Intent(this, SyncService.class);
		// Type 8 together with contentId targets one block.
		intent.putExtra("type", 8);
		intent.putExtra("contentId", item.localId);
		intent.putExtra("userId", userId);
		AppUtils.startServiceSafely(this, intent);
	}

	public final void updateEmptyView() {
		if (emptyLayout != null) {
			emptyLayout.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 显示文章最后的编辑时间（内容块和 AI 对话中最新的一次）
	 */
	public final void updateSaveTime() {
		if (saveTimeText == null || chapter == null) {
			return;
		}
		WritingDao dao = new WritingDao(this);
		dao.openDatabase();
		// chapter.lastSync is passed along, so chapter edits made through saveChapter also count
		// toward the shown time.
		long time = dao.findLastEditTime(chapter.localId, userId, chapter.lastSync);
		dao.close();
		// A non-positive time means nothing has been edited, so the label is cleared.
		if (time <= 0) {
			saveTimeText.setText("");
			return;
		}
		// Formats as local "yyyy-MM-dd HH:mm" after the label text.
		saveTimeText.setText(StringUtils.concat(getString(R.string.articleedit_save_time) + " ", DateFormats.newLocalDateFormat("yyyy-MM-dd HH:mm").format(new Date(time))));
	}

	/**
	 * Decides whether the insert menu offers the AI option; the option needs at least one text
	 * block.
	 */
	public final boolean hasTextItem() {
		for (MediaItem item : items) {
			if (item.type == MediaType.TXT) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 在 anchor 旁打开插入菜单（没有参照内容块时不显示插入提示）
	 */
	public final void showContentMenu(View anchor) {
		// The popup is created once and reused; its visibility options are refreshed on every
		// show.
		if (contentMenu == null) {
			contentMenu = new ContentMenuPopup(this);
			contentMenu.listener = itemActionListener;
		}
		contentMenu.setAiVisible(hasTextItem());
		contentMenu.showNearView(anchor, true);
	}

	/**
	 * Toggles visibility; any flag other than 1 becomes 1.
	 */
	public final void changePublic() {
		chapter.publicFlag = chapter.publicFlag == 1 ? 0 : 1;
		ContentValues values = new ContentValues();
		values.put("isPublic", chapter.publicFlag);
		saveChapter(values);
		// ArticleEditSyncReceiver 收到后刷新公开状态
		SystemUtils.sendAppBroadcast(new Intent(ACTION_ARTICLE_PUBLIC_CHANGE));
	}

	/**
	 * 保存文章是否写完（草稿为未完成）
	 */
	public final void saveCompleted(boolean completed) {
		// Unchanged state returns early, so the chapter is not marked unpushed without a reason.
		if (chapter.completed == completed) {
			return;
		}
		chapter.completed = completed;
		ContentValues values = new ContentValues();
		values.put("isCompleted", completed ? 1 : 0);
		contentChanged = true;
		saveChapter(values);
	}

	/**
	 * 文章的改动写入 chapter 表，标记为未推送（pushed=0）并同步
	 */
	private void saveChapter(ContentValues values) {
		// The same timestamp is stored on chapter and written as updateTime, and updateSaveTime
		// reads it.
		chapter.lastSync = System.currentTimeMillis();
		values.put("updateTime", chapter.lastSync);
		values.put("pushed", 0);
		WritingDao dao = new WritingDao(this);
		dao.openDatabase();
		dao.updateChapter(chapter.localId, values, userId);
		dao.close();
		syncChapter();
	}

	public final void syncChapter() {
		Intent intent = new Intent(this, SyncService.class);
		// Type 7 with chapterId asks SyncService to push the article row itself.
		intent.putExtra("type", 7);
		intent.putExtra("chapterId", chapter.localId);
		intent.putExtra("userId", userId);
		AppUtils.startServiceSafely(this, intent);
	}

	public final void openPreview() {
		Intent intent = new Intent(this, ArticlePreviewActivity.class);
		intent.putExtra("EXTRA_LON_CHAPTERID", chapter.localId);
		intent.putExtra("EXTRA_LON_USERIDAUTHOR", userId);
		intent.putExtra("EXTRA_BOL_ISINVITER", isInviter);
		startActivity(intent);
	}

	public final void pickImage(MediaItem item, int position) {
		// Records the block to replace; REQUEST_REPLACE_IMAGE reads it when the album returns.
		pendingItem = item;
		pendingIndex = position;
		Intent intent = new Intent(this, AlbumActivity.class);
		intent.putExtra(AlbumActivity.EXTRA_TYPE, "PIC");
		intent.putExtra(AlbumPreviewActivity.TYPE_EXTRA_KEY, "MAX_INCOMPATIBLE");
		intent.putExtra("EXTRA_INT_PIC", 1);
		startActivityForResult(intent, REQUEST_REPLACE_IMAGE);
	}

	/**
	 * 替换的内容块已放在 pendingItem / pendingIndex
	 */
	public final void pickVideo() {
		Intent intent = new Intent(this, AlbumActivity.class);
		intent.putExtra(AlbumActivity.EXTRA_TYPE, "VIDEO");
		intent.putExtra(AlbumPreviewActivity.TYPE_EXTRA_KEY, "MAX_INCOMPATIBLE");
		intent.putExtra("EXTRA_INT_VIDEO", 1);
		// 视频时长上限 15 秒
		intent.putExtra("EXTRA_LON_MAX_DUR", 15000L);
		startActivityForResult(intent, REQUEST_REPLACE_VIDEO);
	}

	/**
	 * 刷新正在播放的音频行（播放/暂停图标）
	 */
	public final void resetPlayingIndex() {
		if (playingIndex >= 0 && playingIndex < items.size()) {
			adapter.notifyItemChanged(playingIndex);
		}
	}

	public final void stopPlayback() {
		// The player is stopped but not released, so it can be reused for the next play.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		isPlaying = false;
		// The old index is kept so its row can be redrawn after playingIndex is cleared.
		int index = playingIndex;
		playingIndex = -1;
		if (adapter != null && index >= 0 && index < items.size()) {
			adapter.notifyItemChanged(index);
		}
	}

	/**
	 * 编辑内容块的文字
	 */
	public static void editItemAt(ArticleEditActivity activity, int index) {
		MediaItem item = activity.items.get(index);
		Intent intent = new Intent(activity, TextInputActivity.class);
		intent.putExtra("text", item.getTextOrEmpty());
		// The index comes back in the result and is checked against items in REQUEST_EDIT_TEXT.
		intent.putExtra("position", index);
		intent.putExtra("article_id", activity.chapter.localId);
		intent.putExtra("user_id", activity.userId);
		activity.startActivityForResult(intent, REQUEST_EDIT_TEXT);
	}

	/**
	 * 还没有文字的音频：需要登录才能转文字，否则打开付费弹窗
	 */
	public static void startItemEdit(ArticleEditActivity activity, MediaItem item, int index) {
		UserInfo userInfo = MemoirApiClient.getInstance().getAccount(new ArrayList<String>(), true);
		// A non-empty user id counts as logged in; anyone else gets the payment dialog instead of
		// transcription.
		if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserId())) {
			downloadItem(activity, item, index);
			return;
		}
		new PaymentDialog(activity, 4).show();
	}

	/**
	 * 音频转文字：在后台识别，结果由 ArticleSaveRunnable 保存为内容块的文字
	 */
	public static void downloadItem(ArticleEditActivity activity, MediaItem item, int position) {
		String path = item.path;
		// The local copy must exist, because the speech task reads the file.
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			ToastHelper.showToast(activity.getString(R.string.articleedit_save_fail));
			return;
		}
		// add returns false when the path is already being processed, so a second tap is ignored.
		if (!activity.downloadingPaths.add(path)) {
			return;
		}
		activity.popupHelper.show();
		// Recognition runs on a new thread; onSpeechFailed (or the success path) must clear
		// downloadingPaths and dismiss the dialog.
		new Thread(new ArticleLoader(activity, path, item, position)).start();
	}

	/**
	 * 转文字失败：释放这个音频，关闭等待弹窗
	 */
	public final void onSpeechFailed(String path) {
		downloadingPaths.remove(path);
		popupHelper.dismiss();
	}
}
