/*
 * Displays one locally stored article, loaded from WritingDao by chapter id and author id, in a
 * RecyclerView. A bottom menu depends on whether the current user wrote the article or was
 * invited. onCreate validates the intent, builds and styles the views, registers a broadcast
 * receiver and starts ArticlePreviewLoadTask on a worker thread. That task, the dialogs and the
 * download listeners call back into the public methods here to fetch media, refresh the list
 * header and update the like state. The items list is shared with the adapter, so every change to
 * it is followed by an adapter notification.
 */
package com.obvetro.memoir.ui;

import app.ui.misc.ArticleDeleteListener;
import app.ui.misc.ArticleDownloadListener;
import app.ui.misc.ArticlePreviewAdapter;
import app.ui.misc.ArticlePreviewLoadTask;
import app.ui.misc.AlbumHandler;
import app.ui.misc.Dimension;
import app.ui.misc.StringUtils;
import app.ui.misc.ViewUtils;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.c0_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppSettings;
import app.common.ColorUtils;
import app.common.CommonUtils;
import app.common.DownloadManager;
import app.common.DownloadTask;
import app.common.Logger;
import app.common.ShareDialogHelper;
import app.common.SystemUtils;

import app.dialog.CommentDialog;
import app.dialog.LoadingDialog;
import app.dialog.PrivacyMenuDialog;
import app.dialog.ToastHelper;
import app.dialog.WarningDialog;

import app.model.ArticleNode;
import app.model.Feedback;
import app.model.MediaItem;
import app.model.MediaType;
import app.model.Outline;

import app.writing.WritingDao;

import com.obvetro.memoir.R;
import com.obvetro.memoir.service.SyncService;
import com.obvetro.widget.IVProgressBar;

import java.io.File;
import java.util.ArrayList;

public class ArticlePreviewActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Built from the class name, so the action string cannot collide with another class's actions;
	 * onCreate adds it to the receiver's filter.
	 */
	public static final String ACTION_SYN = ArticlePreviewActivity.class.getName() + ".ACTION_SYN";

	public static final String ACTION_DELETE_ARTICLE = ArticlePreviewActivity.class.getName() + ".ACTION_DELETE_ARTICLE";

	/**
	 * Shown before each ArticlePreviewLoadTask is started (codes 1, 2 and 4).
	 */
	public LoadingDialog dataLoader;
	public AlbumHandler albumHandler;
	public c0_2 receiver;
	public RecyclerView recyclerView;
	public LinearLayout titleLayout;
	public TextView backText;
	public IVProgressBar progressBar;
	public TextView shareText;
	public ArticleNode article;
	public TextView titleText;
	/**
	 * The same list instance is handed to the adapter in onCreate, so refreshItems and
	 * updateHeader mutate what the RecyclerView displays and must notify the adapter afterwards.
	 */
	public final ArrayList items = new ArrayList<>();
	public ArticlePreviewAdapter adapter;
	public long authorUserId;
	public LinearLayout selfLayout;
	public LinearLayout interactionLayout;
	public LinearLayout editLayout;
	public LinearLayout permissionLayout;
	public LinearLayout deleteLayout;
	public LinearLayout collaborateLayout;
	public LinearLayout likeLayout;
	public LinearLayout commentLayout;
	public ImageView likeIcon;
	public TextView likeText;
	public TextView commentText;
	public ImageView likeButton;
	public TextView likeCountText;
	/**
	 * At most one player exists at a time; it, playing, currentPath and the three playback views
	 * below are reset together by releaseMediaPlayer.
	 */
	public MediaPlayer mediaPlayer;
	public String currentPath;
	public SeekBar seekBar;
	public TextView timeText;
	public ImageView playButton;
	/**
	 * Created during construction, so it posts to the looper of the thread that builds the
	 * activity; it drives the 100 ms progress loop in updatePlaybackProgress.
	 */
	public final Handler handler = new Handler();
	public boolean playing = false;
	public boolean liked = false;
	/**
	 * Only the sizes of localItems and remoteItems are read here: they feed the Dimension header,
	 * and localItems.size() is the like count shown by updateLikeState.
	 */
	public final ArrayList localItems = new ArrayList<>();
	public final ArrayList remoteItems = new ArrayList<>();
	public boolean invited = false;

	@Override
	public final void onBackPressed() {
		// Finishes directly rather than deferring to the superclass, so the back buttons and the
		// system back key both just close the screen.
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back || v.getId() == R.id.tv_back) {
			onBackPressed();
		} else if (v.getId() == R.id.tv_share) {
			// Sharing needs at least one child; an article without children gets the empty-article
			// toast instead.
			if (article != null && article.children != null && 0 < article.children.size()) {
				String url = "https://share.example/shareArticle.html?articleId=" + article.id;
				String summary = null;
				if (article != null && article.children != null && 0 < article.children.size()) {
					String text = "";
					// Concatenates child texts until the total exceeds 30 characters, then cuts it
					// to 30. For example, pieces of 20 and 15 characters give 35, which becomes
					// the first 30. The cast assumes every child is a MediaItem.
					for (int i = 0; i < article.children.size(); i++) {
						MediaItem media = (MediaItem) article.children.get(i);
						if (!TextUtils.isEmpty(media.getTextOrEmpty())) {
							text = StringUtils.toBuilder(text).append(media.getTextOrEmpty()).toString();
						}
						if (30 < text.length()) {
							text = text.substring(0, 30);
							break;
						}
					}
					summary = text;
				}
				// A non-empty summary is prefixed with the bracketed title; otherwise the app name
				// and title are used. Newlines are then replaced so the summary stays on one line.
				if(!TextUtils.isEmpty(summary)){
					summary = "【"+article.title+"】"+summary;
				}else summary = getString(R.string.app_name)+" - "+article.title;
				summary = summary.replaceAll("\n", "。");
				String image = "";
				String thumb = "";
				if (article != null && article.children != null && 0 < article.children.size()) {
					// Scans children in order, and the first usable image or video supplies the
					// thumbnail. An image also supplies the remote image URL, while a video leaves
					// image empty.
					for (int i = 0; i < article.children.size(); i++) {
						MediaItem media = (MediaItem) article.children.get(i);
						if (media.type == MediaType.IMG) {
							String mediaUrl = media.url;
							String path = media.path;
							if (!TextUtils.isEmpty(mediaUrl) && !TextUtils.isEmpty(path) && !TextUtils.isEmpty(ViewUtils.resolveImagePath(path))) {
								int minSize = 200;
								// The bitmap is decoded at about 200 px, and the shorter side is
								// passed as both crop dimensions to get a square. It is then
								// written as a quality-50 JPEG to tmp/share.jpg, overwriting any
								// earlier share thumbnail.
								Bitmap bitmap = ViewUtils.decodeSizedBitmap(minSize, minSize, path);
								float min = Math.min(bitmap.getWidth(), bitmap.getHeight());
								Bitmap croppedBitmap = ViewUtils.cropBitmap(bitmap, min, min);
								File dir = ViewUtils.getCacheDirectory("tmp");
								File file = new File(dir, "share.jpg");
								ViewUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 50, croppedBitmap, file.getAbsolutePath());
								thumb = file.getAbsolutePath();
								image = mediaUrl;
								break;
							}
						} else if (media.type == MediaType.VIDEO) {
							String mediaUrl = media.url;
							String path = media.path;
							if (!TextUtils.isEmpty(mediaUrl) && !TextUtils.isEmpty(path) && !TextUtils.isEmpty(ViewUtils.getVideoPath(path))) {
								// The video thumbnail is scaled so its longer side becomes 200 px.
								// For an 800×400 frame, the ratio 2 is above 1, so scale = 800/200
								// = 4. The matrix then applies 1/4, giving 200×100, which is
								// cropped to a 100×100 square.
								Bitmap bitmap = ViewUtils.getVideoThumbnail(path);
								{
									int outWidth = 200;
									if (bitmap != null) {
										int width = bitmap.getWidth();
										int height = bitmap.getHeight();
										float scale = width / (float) height;
										boolean flag = 1 < scale;
										if (flag) {
											scale = width / (float) outWidth;
										} else {
											scale = height / (float) outWidth;
										}

										// Skips rescaling when the longer side is already exactly
										// 200 px.
										if (scale - 1 != 0) {
											Matrix matrix = new Matrix();
											scale = 1 / scale;
											matrix.postScale(scale, scale);
											int x = 0;
											int y = 0;
											width = bitmap.getWidth();
											height = bitmap.getHeight();
											flag = true;
											bitmap = Bitmap.createBitmap(bitmap, x, y, width, height, matrix, flag);
										}
									} else {
										bitmap = null;
										// This break leaves the scan of children itself, so when
										// no thumbnail can be made, later items are not tried and
										// thumb stays empty.
										break;
									}
								}
								float min = Math.min(bitmap.getWidth(), bitmap.getHeight());
								Bitmap croppedBitmap = ViewUtils.cropBitmap(bitmap, min, min);
								File dir = ViewUtils.getCacheDirectory("tmp");
								File file = new File(dir, "share.jpg");
								ViewUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 50, croppedBitmap, file.getAbsolutePath());
								thumb = file.getAbsolutePath();
								break;
							}
						}
					}
				}
				ShareDialogHelper.showShareDialog(this, url, summary, image, thumb);
			} else {
				ToastHelper.showToast(getString(R.string.articleedit_empty_article));
			}
		} else if (v.getId() == R.id.ll_edit) {
			Intent intent = new Intent(this, ArticleEditActivity.class);
			// Passes the same extra keys that onCreate reads, so the edit screen receives the
			// chapter id and author id.
			intent.putExtra("EXTRA_LON_CHAPTERID", article.localId);
			intent.putExtra("EXTRA_LON_USERIDAUTHOR", authorUserId);
			startActivity(intent);
		} else if (v.getId() == R.id.ll_permission) {
			PrivacyMenuDialog dialog = new PrivacyMenuDialog(this, article.publicFlag);
			// ArticleDeleteListener is the callback for the privacy sheet, the delete confirmation
			// and the comment dialog alike.
			dialog.sheet = new ArticleDeleteListener(this);
			Dialog innerDialog = dialog.dialog;
			if (innerDialog != null) {
				innerDialog.show();
			}
		} else if (v.getId() == R.id.ll_delete) {
			if (article == null) {
				ToastHelper.showToast("文章数据为空，无法删除");
				return;
			}
			WarningDialog dialog = new WarningDialog(this,
					getString(R.string.articlepreview_delete_hint_title),
					getString(R.string.articlepreview_delete_hint),
					getString(R.string.warning_ok),
					getString(R.string.warning_cancel));
			dialog.listener = new ArticleDeleteListener(this);
			dialog.show();
		} else if (v.getId() == R.id.ll_collaborate) {
			Intent intent = new Intent(this, InviteActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.ll_like) {
			// 文章点赞功能
			dataLoader.show();
			// Like from the bottom menu runs ArticlePreviewLoadTask with code 2 off the main
			// thread, behind the loading dialog. The separate like button uses code 4.
			new Thread(new ArticlePreviewLoadTask(this, 2)).start();
		} else if (v.getId() == R.id.ll_comment || v.getId() == R.id.tv_comment1) {
			// 文章评论功能
			CommentDialog dialog = new CommentDialog(this);
			dialog.listener = new ArticleDeleteListener(this);
			dialog.show();
		} else if (v.getId() == R.id.iv_like_button) {
			dataLoader.show();
			new Thread(new ArticlePreviewLoadTask(this, 4)).start();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Every view lookup below depends on this layout being set first.
		setContentView(R.layout.activity_article_preview);
		super.onCreate(savedInstanceState);
		dataLoader = new LoadingDialog(this);
		albumHandler = new AlbumHandler(this, 0);
		receiver = new c0_2(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ArticleEditActivity.ACTION_ARTICLE_PUBLIC_CHANGE);
		filter.addAction(SyncService.actionModifyContentOver);
		filter.addAction(SyncService.actionSyncArticleOver);
		filter.addAction(ACTION_SYN);
		SystemUtils.registerReceiverCompat(receiver, filter);
		Intent intent = getIntent();
		// -1 marks a missing extra, and either id missing logs the values and closes the screen
		// before any view is configured.
		long articleId = intent.getLongExtra("EXTRA_LON_CHAPTERID", -1L);
		authorUserId = intent.getLongExtra("EXTRA_LON_USERIDAUTHOR", -1L);
		invited = intent.getBooleanExtra("EXTRA_BOL_ISINVITER", false);
		if (articleId != -1 && authorUserId != -1) {
			WritingDao writingDao = new WritingDao(this);
			writingDao.openDatabase();
			// The DAO is opened and closed around a single query. A null result, or an outline
			// that is not an ArticleNode, finishes the activity, so article is non-null for every
			// later method.
			Outline outlie = writingDao.findChapterById(articleId, authorUserId);
			writingDao.close();
			if (outlie == null) {
				Logger.log("error", "chapter:" + outlie, null);
				finish();
				return;
			}
			if (outlie instanceof ArticleNode) {
				article = (ArticleNode) outlie;
			} else {
				Logger.log("error", "chapter:" + outlie.title, null);
				finish();
				return;
			}
			// titleText, progressBar, shareText and backText must be assigned before
			// updateVisibility and updateDownloadState run, because both read or change them.
			int themeColor = ColorUtils.getThemeColor();
			RelativeLayout root = (RelativeLayout) findViewById(R.id.rl_parent);
			titleText = (TextView) findViewById(R.id.tv_title);
			ViewUtils.setTextSize(titleText, 3.2F);
			progressBar = (IVProgressBar) findViewById(R.id.iv_progress1);
			shareText = (TextView) findViewById(R.id.tv_share);
			ViewUtils.setTextSize(shareText, 2.7F);
			StateListDrawable stateDrawable = ViewUtils.createStateDrawable(themeColor, ColorUtils.scaleAlpha(0.1F, themeColor), new float[]{ViewUtils.dp(50)});
			shareText.setBackground(stateDrawable);
			shareText.setOnClickListener(this);
			titleLayout = (LinearLayout) findViewById(R.id.ll_article_title);
			titleLayout.setVisibility(View.GONE);
			ImageView backImage = (ImageView) findViewById(R.id.iv_back);
			StateListDrawable backDrawable = ViewUtils.createIconDrawable(-16777216, 16777215, R.mipmap.back, R.mipmap.back, android.R.attr.state_pressed);
			backImage.setImageDrawable(backDrawable);
			backImage.setOnClickListener(this);
			backText = (TextView) findViewById(R.id.tv_back);
			backText.setOnClickListener(this);
			ViewUtils.setTextSize(backText, 3.2F);
			// updateVisibility sets backText from the progress bar's current visibility.
			// updateDownloadState then recomputes both, so it must run second.
			updateVisibility();
			updateDownloadState();
			HorizontalScrollView menuLayout = (HorizontalScrollView) findViewById(R.id.hsv_bottom_menu);
			float menuRadius = ViewUtils.dp(0);
			menuLayout.setBackground(ViewUtils.createBorderDrawable(-1, 285212672, 1, new float[]{menuRadius, menuRadius, menuRadius, menuRadius, 0, 0, 0, 0}));
			selfLayout = (LinearLayout) findViewById(R.id.ll_self);
			interactionLayout = (LinearLayout) findViewById(R.id.ll_interaction);
			editLayout = (LinearLayout) findViewById(R.id.ll_edit);
			permissionLayout = (LinearLayout) findViewById(R.id.ll_permission);
			deleteLayout = (LinearLayout) findViewById(R.id.ll_delete);
			collaborateLayout = (LinearLayout) findViewById(R.id.ll_collaborate);
			likeLayout = (LinearLayout) findViewById(R.id.ll_like);
			commentLayout = (LinearLayout) findViewById(R.id.ll_comment);
			likeIcon = (ImageView) findViewById(R.id.iv_like);
			StateListDrawable likeDrawable = ViewUtils.createIconDrawable(-10066330, -477696, R.mipmap.articlepreview_zan, R.mipmap.articlepreview_zan, android.R.attr.state_selected);
			likeIcon.setImageDrawable(likeDrawable);
			likeText = (TextView) findViewById(R.id.tv_like);
			ImageView commentImage = (ImageView) findViewById(R.id.iv_comment);
			StateListDrawable commentDrawable = ViewUtils.createIconDrawable(-10066330, 16777215, R.mipmap.articlepreview_comment, R.mipmap.articlepreview_comment, android.R.attr.state_pressed);
			commentImage.setImageDrawable(commentDrawable);
			commentText = (TextView) findViewById(R.id.tv_comment1);
			ColorStateList textColors = ViewUtils.createTextColorStateList(-6710887, 295279001, android.R.attr.state_pressed);
			commentText.setTextColor(textColors);
			float commentRadius = ViewUtils.dp(6);
			GradientDrawable commentTextDrawable = ViewUtils.createBorderDrawable(-1, -2236963, ViewUtils.dp(1), new float[]{commentRadius});
			commentText.setBackground(commentTextDrawable);
			likeButton = (ImageView) findViewById(R.id.iv_like_button);
			StateListDrawable likeButtonDrawable = ViewUtils.createIconDrawable(-10066330, -477696, R.mipmap.articlepreview_zan, R.mipmap.articlepreview_zan, android.R.attr.state_selected);
			likeButton.setImageDrawable(likeButtonDrawable);
			likeCountText = (TextView) findViewById(R.id.tv_like_count);
			editLayout.setOnClickListener(this);
			permissionLayout.setOnClickListener(this);
			deleteLayout.setOnClickListener(this);
			collaborateLayout.setOnClickListener(this);
			likeLayout.setOnClickListener(this);
			commentLayout.setOnClickListener(this);
			commentText.setOnClickListener(this);
			likeButton.setOnClickListener(this);
			int argb2 = 16777215;
			int themeColor2 = ColorUtils.getThemeColor();
			float buttonRadius = ViewUtils.dp(8);
			editLayout.setBackground(ViewUtils.createStateDrawable(argb2, ColorUtils.scaleAlpha(0.1F, themeColor2), new float[]{buttonRadius}));
			permissionLayout.setBackground(ViewUtils.createStateDrawable(argb2, ColorUtils.scaleAlpha(0.1F, themeColor2), new float[]{buttonRadius}));
			deleteLayout.setBackground(ViewUtils.createStateDrawable(argb2, ColorUtils.scaleAlpha(0.1F, themeColor2), new float[]{buttonRadius}));
			collaborateLayout.setBackground(ViewUtils.createStateDrawable(argb2, ColorUtils.scaleAlpha(0.1F, themeColor2), new float[]{buttonRadius}));
			if (likeLayout != null) {
				likeLayout.setBackground(ViewUtils.createStateDrawable(argb2, ColorUtils.scaleAlpha(0.1F, themeColor2), new float[]{buttonRadius}));
			}

			if (commentLayout != null) {
				commentLayout.setBackground(ViewUtils.createStateDrawable(argb2, ColorUtils.scaleAlpha(0.1F, themeColor2), new float[]{buttonRadius}));
			}

			// The stored user id must be a decimal string; Long.parseLong throws otherwise.
			// Authors and invited users see selfLayout, and everyone else sees interactionLayout,
			// never both.
			long currentUserId = Long.parseLong(AppSettings.getInstance().getStringSetting("KEY_STR_USERID"));
			boolean isAuthor = article.version == currentUserId || invited;
			selfLayout.setVisibility(isAuthor ? View.VISIBLE : View.GONE);
			interactionLayout.setVisibility(isAuthor ? View.GONE : View.VISIBLE);
			recyclerView = (RecyclerView) findViewById(R.id.rcv_content);
			float cornerRadius = ViewUtils.dp(20);
			GradientDrawable recyclerBackground = ViewUtils.createCornerDrawable(-1, new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0});
			recyclerView.setBackground(recyclerBackground);
			recyclerView.setLayoutManager(new LinearLayoutManager(this));
			// Receives the shared items list plus the author, owner and invited flags, so the
			// adapter can vary rows by role.
			adapter = new ArticlePreviewAdapter(this, items, recyclerView, authorUserId, article.version, invited);
			recyclerView.setAdapter(adapter);
			// Called last, once the adapter exists, because the load task fills items and notifies
			// it.
			loadData();
		} else {
			Logger.log("error", "articleId:" + articleId + ",userId:" + authorUserId, null);
			finish();
			return;
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Playback resources are freed before the receiver is removed. Clearing receiver
		// afterwards prevents a second unregister.
		releaseMediaPlayer();
		if (albumHandler != null) {
			albumHandler.removeCallbacksAndMessages(null);
		}

		if (receiver != null) {
			App.instance.getApplicationContext().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Releasing in onPause, onStop and onDestroy is harmless because releaseMediaPlayer
		// null-checks the player and resets its state each time.
		releaseMediaPlayer();
	}

	@Override
	public final void onStop() {
		super.onStop();
		releaseMediaPlayer();
	}

	/**
	 * Persists a downloaded file's location into the content row keyed by item.localId under the
	 * activity's author id. Null items or empty paths do nothing, and database exceptions are
	 * logged and swallowed.
	 */
	public static void updateFilePath(ArticlePreviewActivity activity, MediaItem item, String path) {
		if (item != null && !TextUtils.isEmpty(path)) {
			try {
				WritingDao writingDao = new WritingDao(activity);
				writingDao.openDatabase();
				ContentValues values = new ContentValues();
				values.put("path", path);
				writingDao.updateContent(item.localId, values, activity.authorUserId);
				writingDao.close();
			} catch (Exception e) {
				Logger.log("error", "更新数据库内容路径失败", e);
			}
		}
	}

	/**
	 * For a completed article the title is hidden and share is shown, with back text only while
	 * the progress bar is hidden. Otherwise the title shows and back and share are hidden.
	 * titleLayout stays hidden in both cases.
	 */
	public final void updateVisibility() {
		if (article.completed) {
			titleText.setVisibility(View.GONE);
			titleLayout.setVisibility(View.GONE);
			backText.setVisibility(progressBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			if (shareText != null) {
				shareText.setVisibility(View.VISIBLE);
			}
		} else {
			titleText.setVisibility(View.VISIBLE);
			titleLayout.setVisibility(View.GONE);
			backText.setVisibility(View.GONE);
			if (shareText != null) {
				shareText.setVisibility(View.GONE);
			}
		}
	}

	public final void updateDownloadState() {
		if (progressBar == null || article == null) {
			return;
		}
		WritingDao writingDao = new WritingDao(this);
		writingDao.openDatabase();
		// Reads children from the database rather than the in-memory article, so it reflects paths
		// and versions saved by earlier downloads.
		ArrayList children = writingDao.queryContentsByParent(article.localId, authorUserId);
		writingDao.close();
		// A child counts as downloaded only when its version is 1, and an empty child list counts
		// as fully downloaded.
		boolean allDownloaded = true;
		for (int i = 0; i < children.size(); i++) {
			MediaItem media = (MediaItem) children.get(i);
			if (media.version != 1) {
				allDownloaded = false;
				break;
			}
		}
		// Outcomes: when all are downloaded, the progress bar is hidden and back text follows
		// completed. Otherwise back text is hidden and the progress bar shows only for a completed
		// article.
		if (allDownloaded) {
			progressBar.setVisibility(View.GONE);
			if (article.completed) {
				backText.setVisibility(View.VISIBLE);
			} else {
				backText.setVisibility(View.GONE);
			}
		} else {
			backText.setVisibility(View.GONE);
			if (article.completed) {
				progressBar.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	public final void loadData() {
		dataLoader.show();
		// Code 1 selects the initial load in ArticlePreviewLoadTask, and the loading dialog is
		// shown before the thread starts.
		new Thread(new ArticlePreviewLoadTask(this, 1)).start();
	}

	public final void downloadMedia(ArrayList medias) {
		if(medias.isEmpty()){
			return;
		}
		for (int i = 0; i < medias.size(); i++) {
			MediaItem media = (MediaItem)medias.get(i);
			if (media == null) {
				continue;
			}
			
			String url = media.url;
			if (TextUtils.isEmpty(url)) {
				continue;
			}
			// Own-article media go to persistent folders, and other users' media go to tmp. This
			// compares the article owner with the author id from the intent, not with the
			// logged-in user.
			boolean isSelfArticle = article.version == authorUserId;
			// type ordinals: 0 voice, 2 video, 3 image
			String ext;
			// Ordinals 0, 2 and 3 get .mp3, .mp4 and .png. Any other type gets .dat and the tmp
			// folder, and it is never downloaded because the dispatch switch below has no case for
			// it.
			switch (media.type.ordinal()) {
				case 0: {
					ext = ".mp3"; 
				}
				break;
				case 2: {
					ext = ".mp4";
				}
				break;
				case 3: {
					ext = ".png";
				}
				break;
				default:
					ext = ".dat"; 
				break;
			}
			String dirName;
			switch (media.type.ordinal()) {
				case 0: {
					dirName = isSelfArticle ? ".voice" : "tmp"; 
				}
				break;
				case 2: {
					dirName = isSelfArticle ? ".article" : "tmp"; 
				}
				break;
				case 3: {
					dirName = isSelfArticle ? ".article" : "tmp"; 
				}
				break;
				default:
					dirName = "tmp"; 
				break;
			}
			// The name comes from the URL plus the extension. For example, a voice item on one's
			// own article maps to the .voice cache folder with that name and .mp3.
			String fileName = ViewUtils.toFileName(url) + ext;
			File dir = ViewUtils.getCacheDirectory(dirName);
			File file = new File(dir, fileName);
			WritingDao writingDao = new WritingDao(this);
			writingDao.openDatabase();
			MediaItem dbContent = writingDao.findContentByServerId(media.id, authorUserId);
			writingDao.close();
			// A path already saved for this server id takes precedence over the computed cache
			// location.
			if (dbContent != null) {
				String path = dbContent.path;
				if (!TextUtils.isEmpty(path)) {
					file = new File(path);
				}
			}

			// An existing file is reused by setting media.path directly, with no download and no
			// listener callback.
			if (file.exists()) {
				media.path = file.getAbsolutePath();
			}
			else{
				try {
					switch (media.type.ordinal()) {
						case 0: { 
							DownloadManager downloadManager = DownloadManager.getInstance();
							// Voice and video run as DownloadTasks on the shared executor, with
							// listener codes 0 and 1 and trailing arguments 1 and 2. Images use
							// downloadInBackground with listener code 2. Each listener receives
							// the media item and the own-article flag.
							DownloadTask task = new DownloadTask(downloadManager, url, file.getAbsolutePath(), new ArticleDownloadListener(this, media, isSelfArticle, 0), 1);
							downloadManager.executor.execute(task);
							break;
						}
						case 2: { 
							DownloadManager downloadManager = DownloadManager.getInstance();
							DownloadTask task = new DownloadTask(downloadManager, url, file.getAbsolutePath(), new ArticleDownloadListener(this, media, isSelfArticle, 1), 2);
							downloadManager.executor.execute(task);
							break;
						}
						case 3: { 
							DownloadManager.getInstance().downloadInBackground(url, file.getAbsolutePath(), new ArticleDownloadListener(this, media, isSelfArticle, 2));
							break;
						}
					}
				}
				catch (Exception e) {
					// A failure to start one download is logged, and the loop continues with the
					// next item.
					Logger.log("error", "下载文件时发生异常: " + url, e);
				}
			}
		}
	}

	public final void releaseMediaPlayer() {
		if (mediaPlayer != null) {
			// stop() is called only while playing, and release() always follows.
			if (playing) {
				mediaPlayer.stop();
			}

			mediaPlayer.release();
			mediaPlayer = null;
		}

		playing = false;
		currentPath = null;

		if (playButton != null) {
			playButton.setImageResource(R.mipmap.play);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		if (timeText != null) {
			String defaultTime = "00:00";
			timeText.setText(defaultTime);
		}

		// Dropping these view references makes any still-queued updatePlaybackProgress return
		// early. Clearing both handlers cancels the pending progress task as well.
		seekBar = null;
		timeText = null;
		playButton = null;
		handler.removeCallbacksAndMessages(null);
		if (albumHandler != null) {
			albumHandler.removeCallbacksAndMessages(null);
		}
	}

	public final void updatePlaybackProgress() {
		if (mediaPlayer == null || !playing || seekBar == null) {
			return;
		}
		// Converts milliseconds to mm:ss. For example, 125,400 ms gives 125400/60000 = 2 minutes
		// and 5400/1000 = 5 seconds, shown as 02:05.
		int currentPosition = mediaPlayer.getCurrentPosition();
		seekBar.setProgress(currentPosition);
		if (timeText != null) {
			int minutes = currentPosition / 60000;
			int seconds = currentPosition % 60000 / 1000;
			timeText.setText(String.format("%02d:%02d", minutes, seconds));
		}
		// Reschedules itself through ArticlePreviewLoadTask code 3 every 100 ms. The loop ends
		// once the player, the playing flag or the seek bar fails the guard above.
		handler.postDelayed(new ArticlePreviewLoadTask(this, 3), 100);
	}

	public final void refreshItems() {
		if (items == null || adapter == null) {
			return;
		}
		// Iterates backwards so removals do not shift indices still to be visited. This drops the
		// old header and every Feedback row before they are rebuilt.
		for (int i = items.size() - 1; i >= 0; i--) {
			Object item = (Object) items.get(i);
			if (item instanceof Dimension || item instanceof Feedback) {
				items.remove(i);
			}
		}
		int count = localItems.size();
		int count2 = remoteItems.size();
		// The header is added only when either list is non-empty. For example, with 3 local and 2
		// remote items, Dimension(3, 2) is appended, followed by the 2 remote items.
		if (0 < count || 0 < count2) {
			items.add(new Dimension(count, count2));
		}
		if (!remoteItems.isEmpty()) {
			items.addAll(remoteItems);
		}
		adapter.notifyDataSetChanged();
	}

	public final void updateLikeState() {
		if (selfLayout == null) {
			return;
		}
		// The like count is the size of localItems; at zero, a liked state shows the literal liked
		// label instead of a number.
		int likeCount = localItems.size();
		// Owners and invited users update the menu icon and text, while others update the
		// standalone like button, matching which layout onCreate made visible.
		if (selfLayout.getVisibility() == View.VISIBLE) {
			if (liked) {
				likeIcon.setSelected(true);
				likeText.setText(0 < likeCount ? CommonUtils.concatWithInt("", likeCount, "") : "已赞");
				likeText.setTextColor(ColorUtils.getThemeColor());
			} else {
				likeIcon.setSelected(false);
				likeText.setText("点赞");
				likeText.setTextColor(0xFF333333);
			}
		} else {
			if (liked) {
				likeButton.setSelected(true);
				likeCountText.setText(0 < likeCount ? CommonUtils.concatWithInt("", likeCount, "") : "已赞");
				likeCountText.setTextColor(ColorUtils.getThemeColor());
			} else {
				likeButton.setSelected(false);
				likeCountText.setText("点赞");
				likeCountText.setTextColor(0xFF333333);
			}
		}
	}

	/**
	 * Adjusts only the Dimension header with fine-grained notifications instead of rebuilding the
	 * list. The first header is replaced in place, or removed when both counts are zero.
	 */
	public final void updateHeader() {
		if (items == null || adapter == null) {
			return;
		}
		int dimensionIndex = -1;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i) instanceof Dimension) {
				dimensionIndex = i;
				break;
			}
		}
		int count = localItems.size();
		int count2 = remoteItems.size();
		if (dimensionIndex != -1) {
			if (0 < count || 0 < count2) {
				items.set(dimensionIndex, new Dimension(count, count2));
				adapter.notifyItemChanged(dimensionIndex);
			} else {
				items.remove(dimensionIndex);
				adapter.notifyItemRemoved(dimensionIndex);
			}
		} else if (0 < count || 0 < count2) {
			// Without a header, a new one goes just before the first Feedback row, or at the end
			// if there is none, keeping it above the feedback entries.
			int feedbackIndex = items.size();
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i) instanceof Feedback) {
					feedbackIndex = i;
					break;
				}
			}
			items.add(feedbackIndex, new Dimension(count, count2));
			adapter.notifyItemInserted(feedbackIndex);
		}
	}
}
