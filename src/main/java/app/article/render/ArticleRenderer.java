/*
 * Lays out an article into a list of pages and draws any one of them into a Bitmap. There are
 * cover pages (type 1), table-of-contents pages (type 2) and chapter content pages. layoutOutline
 * walks the chapter tree through WritingDao and appends contents pages. layoutChapters and
 * layoutChapter append content pages made of TextBlock and FrameRect items, measured with
 * StaticLayout through layoutTextFit, and linkOutlinePages then maps each contents entry to the
 * index of its chapter's first content page. renderPage draws one page; media missing from the
 * caches is loaded on a three-thread executor, and results reach the main thread through
 * ThumbnailDrawer or AudioDrawer tagged with the page's version number. width and height must be
 * set before layout, and bodyPaint's text size is changed by every layout and render step, so each
 * step sets it before measuring.
 */
package app.article.render;

import app.ui.misc.ViewUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import app.common.ColorUtils;
import app.common.CommonUtils;
import app.common.DownloadManager;
import app.common.Logger;
import app.common.MessageException;
import app.common.DateFormats;

import app.model.ArticleNode;
import app.model.MediaItem;
import app.model.MediaType;
import app.model.Outline;

import app.ui.misc.StringUtils;

import app.writing.WritingDao;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.OutlineFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import android.graphics.drawable.Drawable;

/**
 * 文章渲染器
 * 负责将文章内容排版并渲染成不同页面的缩略图
 */
public final class ArticleRenderer {

	/**
	 * Margin on each side of a page; layout subtracts it twice from width for the text width and
	 * twice from height, with OUTLINE_INDENT, for the usable content height.
	 */
	public static final int PAGE_PADDING = ViewUtils.dpToPxInt(10);
	/**
	 * Pixel value of 2.5dp, used as the gap in OUTLINE_INDENT and as the text size of page
	 * numbers.
	 */
	public final static float GAP_DP = ViewUtils.dpToPx(2.5f);
	// 页面底部预留高度
	public static final int OUTLINE_INDENT = (int) (ViewUtils.dpToPxInt(10) + GAP_DP);
	/**
	 * Text sizes are pixel values of small dp amounts; the int cast drops any fraction, and
	 * BODY_TEXT_SIZE and SUBTITLE_TEXT_SIZE come out equal.
	 */
	public static final int TITLE_TEXT_SIZE = (int) ViewUtils.dpToPx(3.7f);
	public static final int BODY_TEXT_SIZE = (int) ViewUtils.dpToPx(2.7f); // 正文
	public static final int SUBTITLE_TEXT_SIZE = (int) ViewUtils.dpToPx(2.7f);
	public static final int CONTENT_TEXT_SIZE = (int) ViewUtils.dpToPx(2.5f); // 目录使用的文字大小

	static {
		// 结果未被使用的尺寸换算
		ViewUtils.dpToPxInt(16.0f);
		ViewUtils.dpToPxInt(16.0f);
		ViewUtils.dpToPxInt(16.0f);
	}

	// 线程池（用于异步加载媒体资源）
	public final ExecutorService executor;

	// 上下文
	public final Context context;
	/**
	 * Passed to every child-chapter and content query, so only rows of this article are laid out.
	 */
	public final long articleId;

	/**
	 * 分页后的数据
	 */
	public final ArrayList<PageItem> pages = new ArrayList<>();

	public int selectedIndex = 0;

	/**
	 * 当前是否正在播放
	 */
	public boolean isPlaying = false;

	/**
	 * 当前播放进度（毫秒）
	 */
	public int playPosition = 0;

	/**
	 * 当前音频总时长（毫秒）
	 */
	public int audioDuration = 0;

	/**
	 * 当前播放的音频路径
	 */
	public String currentAudioPath;

    /** 页面版本号管理，用于避免冲突渲染，Map<页面索引, 版本号> */
    public final HashMap<Integer, Long> pageVersions = new HashMap<>();
    
    /** 版本号计数器 */
    public long versionCounter = 0;

	/**
	 * 图像、音频、视频资源缓存
	 */
    public final HashMap<Long, Bitmap> imageCache = new HashMap<>(); // key=资源ID, value=Bitmap
    /**
     * Durations are in milliseconds; drawAudio divides by 1000 for display and treats a missing or
     * non-positive entry as not yet known.
     */
    public final HashMap<Long, Long> durationCache = new HashMap<>(); // key=资源ID, value=duration（毫秒）
    /**
     * Video cover frames keyed by media id; drawVideo draws them with a dark circle and play
     * triangle on top.
     */
    public final HashMap<Long, Bitmap> videoCache = new HashMap<>(); // key=资源ID, value=Bitmap

    public BookPageHelper headerItem;

    public BookPageHelper footerItem;

    // 封面相关
    public Bitmap coverBitmap = null;
    /**
     * drawCoverPage draws the cover only when both coverBitmap and coverBackground are present and
     * not recycled; otherwise it starts a CoverLoader.
     */
    public Bitmap coverBackground = null;
    /**
     * Set after each cover draw to the photo's rectangle before the 7-degree tilt, in page pixels,
     * so it is a hit area close to but not exactly the drawn photo.
     */
    public RectF coverRect;
    /**
     * Compared with page.path; the cached cover is reused when the two match, including when both
     * are null.
     */
    public String coverPath = null;
    /**
     * Set before a CoverLoader is queued so repeated redraws queue at most one loader; this class
     * only ever sets it to true.
     */
    public boolean coverLoading = false;

    // 封面标题、作者的点击区域
    public RectF titleRect;
    /**
     * Hit area of the author line, from the text start to the end of its edit icon and from the
     * text's ascent to its descent.
     */
    public RectF authorRect;

	/**
	 * 正在下载的资源ID（防止重复下载）
	 */
	public final HashMap<Long, Boolean> downloadingIds = new HashMap<>();
	
	/**
	 * 下载失败的资源ID
	 */
	public final HashMap<Long, Boolean> failedIds = new HashMap<>();

    // 页面尺寸
    public int width;
    /**
     * Page size in pixels; layout reads both to compute wrap width and content height, so they
     * must be set before any layout call.
     */
    public int height;

	// 画笔
	public final TextPaint bodyPaint;
	public final TextPaint titlePaint;
	public final TextPaint captionPaint;
	public final TextPaint contentPaint;
	public final TextPaint headingPaint;
	public final Paint placeholderPaint;
	public final Paint borderPaint;
	public final Paint placeholderTextPaint;
	/**
	 * Left-aligned, so renderPage subtracts the measured text width from the right edge to
	 * right-align the number.
	 */
	public final Paint pageNumberPaint;

	/**
	 * Paints are created once here and shared by all layout and drawing calls; bodyPaint is
	 * mutated per block, the others keep these settings.
	 */
	public ArticleRenderer(Context context, long articleId) {
		this.context = context;
		this.articleId = articleId;

		// 初始化线程池；空闲一分钟的线程会结束，换下的渲染器不留下线程
		ThreadPoolExecutor pool = new ThreadPoolExecutor(3, 3, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		// Core and maximum size are both 3 over an unbounded queue, so at most three loads run at
		// once and further tasks wait in queue order.
		pool.allowCoreThreadTimeOut(true);
		executor = pool;

		// 初始化画笔
		bodyPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		bodyPaint.setColor(Color.BLACK);

		titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		titlePaint.setColor(Color.BLACK);
		titlePaint.setTextSize(TITLE_TEXT_SIZE);
		titlePaint.setFakeBoldText(true);
		titlePaint.setTextAlign(Paint.Align.CENTER);

		captionPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		captionPaint.setColor(Color.DKGRAY);
		captionPaint.setTextSize(BODY_TEXT_SIZE);

		contentPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		contentPaint.setColor(Color.BLACK);
		contentPaint.setTextSize(CONTENT_TEXT_SIZE);

		headingPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		headingPaint.setColor(Color.BLACK);
		headingPaint.setTextSize(SUBTITLE_TEXT_SIZE);
		headingPaint.setFakeBoldText(true);

		placeholderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		placeholderPaint.setColor(Color.GRAY);
		placeholderPaint.setTextSize(32);

		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setColor(Color.LTGRAY);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);

		placeholderTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		placeholderTextPaint.setColor(Color.GRAY);
		placeholderTextPaint.setTextSize(24);

		pageNumberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pageNumberPaint.setColor(Color.GRAY);
		pageNumberPaint.setTextSize(GAP_DP); // 小字体
		pageNumberPaint.setTextAlign(Paint.Align.LEFT);
	}

	/**
	 * 在主线程上执行封面绘制任务
	 */
	public static void drawCoverBitmap(float x, float y, float width, float height, int pageIndex,
	                                   long version, long taskId, Bitmap bitmap, Bitmap source,
	                                   ArticleRenderer renderer, boolean loaded) {
		// Wraps the cover bitmap result in a ThumbnailDrawer so it runs on the main thread, which
		// owns the views that show the page.
		ThumbnailDrawer runnable = new ThumbnailDrawer(x, y, width, height, pageIndex, taskId, version,
				bitmap, source, renderer, loaded);
		// On the main thread the task runs inline; from a worker it is posted, so it runs later,
		// after the current main-thread work.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// 当前就在主线程，直接执行，避免 Handler.post 的延迟
			runnable.run();
		} else {
			// A new Handler bound to the main looper is created per call; exceptions from post are
			// swallowed, so a failed post just drops the redraw.
			Handler handler = new Handler(Looper.getMainLooper());
			try {
                // 切换到主线程执行
				handler.post(runnable);
			} catch (Exception e) {
                // 忽略异常
			}
		}
	}

	/**
	 * 判断文字是否适合放到当前区域
	 *
	 * @param content      需要排版的文字
	 * @param startOffset  从content文本的该位置开始排版
	 * @param width        文本块宽度
	 * @param heightLimit  剩余区域的高度
	 * @param paint        文字画笔
	 * @return [放得下的文本结束位置, 已用高度]；内容为空时返回 {0, 0}，连第一行都放不下时返回 {startOffset, 0}
	 */
	public static int[] layoutTextFit(String content, int startOffset, int width, float heightLimit, TextPaint paint) {
		// Empty text, or a start at or past the end, yields {0, 0}; callers read an end of 0 as
		// nothing placed.
		if (TextUtils.isEmpty(content) || startOffset >= content.length()) return new int[]{0, 0};

		String subText = content.substring(startOffset);
		// Only the rest of the text from startOffset is laid out, with 1.5× line spacing, so line
		// offsets are relative and are shifted back by adding startOffset.
		StaticLayout sl = new StaticLayout(subText, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.5f, 0, false);
		int lineCount = sl.getLineCount();
		int totalLayoutHeight = sl.getHeight();

		// If even the first line is taller than the space left, nothing is placed and the caller
		// gets {startOffset, 0}, which leaves its end unchanged.
		if (lineCount == 0 || heightLimit < sl.getLineBottom(0)) {
			// 至少要能放下第一行
			return new int[]{startOffset, 0};
		}

		// 逐行判断放得下的最长子串
		for (int index = 0; index < lineCount; index++) {
			if (sl.getLineBottom(index) > heightLimit) {
				int endIndex = sl.getLineEnd(index - 1);
				return new int[]{endIndex + startOffset, sl.getLineBottom(index - 1)};
			}
		}

		// 如果整个子串都能放下，返回整个子串
		return new int[]{content.length(), totalLayoutHeight};
	}

	/**
	 * 按比例缩放到限定区域内
	 *
	 * @return {宽, 高}；原始尺寸无效时返回 null
	 */
	public static int[] fitSize(int srcWidth, int srcHeight, int maxWidth, int maxHeight) {
		// Keeps the aspect ratio and fits inside maxWidth by maxHeight; sizes of zero or below
		// return null.
		if (srcWidth > 0 && srcHeight > 0) {
			float ratio = (float) srcWidth / srcHeight;
			// Media wider than 3:2 is scaled from the height, others from the width, then clamped
			// by the other bound. Example: 400×200 into 300×100 gives ratio 2 and width 200, so
			// {200, 100}; 300×300 into 300×200 gives height 300 > 200, so {200, 200}.
			if (ratio > 1.5f) {
				int scaledWidth = (int) (maxHeight * ratio);
				if (scaledWidth > maxWidth) {
					maxHeight = (int) (maxWidth / ratio);
				} else {
					maxWidth = scaledWidth;
				}
			} else {
				int scaledHeight = (int) (maxWidth / ratio);
				if (scaledHeight > maxHeight) {
					maxWidth = (int) (maxHeight * ratio);
				} else {
					maxHeight = scaledHeight;
				}
			}
			return new int[]{maxWidth, maxHeight};
		}
		return null;
	}

	/**
	 * 创建指向右侧的三角形路径（视频播放标识）
	 */
	public static Path createTrianglePath(int left, int top, int size) {
		// Vertices are (left, top), (left + size, top + size/2) and (left, top + size); size/2 is
		// integer division.
		Path path = new Path();
		float x = left;
		path.moveTo(x, top);
		path.lineTo(left + size, size / 2 + top);
		path.lineTo(x, top + size);
		path.close();
		return path;
	}

	/**
	 * 绘制编辑笔图标
	 */
	public static void drawEditIcon(Canvas canvas, float x, float y, float size, int color) {
		// The tinted icon is scaled to a square of the given size and drawn with its top-left at
		// (x, y); any exception is logged and the icon is skipped.
		try {
			Bitmap icon = ViewUtils.getTintedBitmap(R.mipmap.articlepreviiew_edit, color);
			if (icon != null) {
				int iconSize = (int) size;
				Bitmap scaled = Bitmap.createScaledBitmap(icon, iconSize, iconSize, true);
				canvas.drawBitmap(scaled, x, y, null);
				// createScaledBitmap can return the source itself when the size already matches,
				// so the scaled copy is recycled only when it is a separate object, before the
				// source is recycled.
				if (scaled != icon) {
					scaled.recycle();
				}
				icon.recycle();
			}
		} catch (Exception e) {
			Logger.log("error", "绘制编辑笔图标失败", e);
		}
	}

	/**
	 * 以 (centerX, centerY) 为中心绘制暂停图标（两根竖条）
	 */
	public static void drawPauseIcon(Canvas canvas, float centerX, float centerY, float size, Paint paint) {
		// Each bar is 25% of size wide and size tall, with a 30% gap centred on centerX. Example:
		// size 40 gives bars from centerX - 16 to centerX - 6 and from centerX + 6 to centerX +
		// 16, corners rounded by 2.5.
		float barWidth = 0.25f * size;
		float halfGap = 0.3f * size / 2.0f;
		float leftBarRight = centerX - halfGap;
		float halfHeight = size / 2.0f;
		float top = centerY - halfHeight;
		float bottom = centerY + halfHeight;
		RectF leftBar = new RectF(leftBarRight - barWidth, top, leftBarRight, bottom);
		float radius = barWidth / 4.0f;
		canvas.drawRoundRect(leftBar, radius, radius, paint);
		float rightBarLeft = centerX + halfGap;
		canvas.drawRoundRect(new RectF(rightBarLeft, top, barWidth + rightBarLeft, bottom), radius, radius, paint);
	}

	/**
	 * 以 (centerX, centerY) 为中心绘制播放图标（三角形）
	 */
	public static void drawPlayIcon(Canvas canvas, float centerX, float centerY, float size, Paint paint) {
		// The triangle is size tall and shifted right by 15% of size. Example: size 40 puts its
		// left edge at centerX - 14 and its tip at centerX + 26.
		Path path = new Path();
		float offset = 0.15f * size;
		float half = size / 2.0f;
		float left = centerX - half + offset;
		path.moveTo(left, centerY - half);
		path.lineTo(left, centerY + half);
		path.lineTo(centerX + half + offset, centerY);
		path.close();
		canvas.drawPath(path, paint);
	}

	/**
	 * 递归收集章节及其子章节（最多10层）
	 */
	public void collectOutlines(WritingDao dao, ArrayList<Outline> outlines, ArrayList<Outline> result, int depth) {
		// Pre-order collection: each outline is added before its children, and calls at depth 10
		// or more add nothing, so deeper subtrees are dropped.
		if (depth >= 10) {
			return;
		}
		for (Outline outline : outlines) {
			result.add(outline);
			// A failing child query is logged and the loop moves on to the next sibling; the
			// outline itself stays in result.
			try {
				ArrayList<Outline> children = dao.queryChildChapters(outline.localId, articleId);
				if (!children.isEmpty()) {
					collectOutlines(dao, children, result, depth + 1);
				}
			} catch (Exception e) {
				Logger.log("error", "查询子章节失败", e);
			}
		}
	}

	/**
	 * 递归收集章节树，同时记录每个章节的层级和标题（最多10层）
	 */
	public void collectOutlineTree(WritingDao dao, ArrayList<Outline> allOutlines, Outline outline, int level,
	                               ArrayList<Outline> result, ArrayList<Integer> levels, ArrayList<String> titles) {
		// Each visited outline adds one entry to result, levels and titles together, so the three
		// lists stay index-aligned; at level 10 nothing is added and that subtree is skipped.
		if (level >= 10) {
			return;
		}
		result.add(outline);
		levels.add(Integer.valueOf(level));
		// The display title is built by OutlineFragment.chapterTitle from the outline and the full
		// outline list.
		titles.add(OutlineFragment.chapterTitle(outline, allOutlines));
		try {
			ArrayList<Outline> children = dao.queryChildChapters(outline.localId, articleId);
			for (Outline child : children) {
				collectOutlineTree(dao, allOutlines, child, level + 1, result, levels, titles);
			}
		} catch (Exception e) {
			Logger.log("error", "查询子章节失败", e);
		}
	}

	/**
	 * 下载音频到 .article 目录
	 */
	public void downloadAudio(MediaItem node, FrameRect frame, String url, String localPath, int pageIndex,
	                          long version, float x, float y, float width, float height) {
		// A localPath already under the .article directory is kept; any other path keeps only its
		// file name inside that directory. Example: /x/y/a.mp3 becomes <.article dir>/a.mp3.
		String dir = ViewUtils.getStorageDir(".article").getAbsolutePath();
		String savePath = !localPath.startsWith(dir) ? new File(dir, new File(localPath).getName()).getAbsolutePath() : localPath;
		// The callback carries the page index, version, frame and position so the finished
		// download can be tied back to this audio bar.
		DownloadManager.getInstance().download(url, savePath,
				new DownloadCallback(this, url, node, pageIndex, version, x, y, width, height, frame));
	}

	/**
	 * 绘制音频播放条
	 */
	public void drawAudio(Canvas canvas, FrameRect frame, MediaItem node, float x, float y, float width,
	                      float height, Bitmap bitmap, int pageIndex, long version) {
		String path = node.path;
		// Only the item whose path equals currentAudioPath shows progress and, while isPlaying is
		// set, the pause icon.
		boolean isCurrent = path != null && path.equals(currentAudioPath);
		boolean showPause = isCurrent && isPlaying;
		RectF rect = new RectF(x, y, x + width, y + height);
		Paint bgPaint = new Paint();
		bgPaint.setColor(Color.parseColor("#F5F5F5"));
		canvas.drawRect(rect, bgPaint);

		// 播放按钮
		float buttonSize = 0.7f * height;
		// The round button is 70% of the bar height and starts 8dp in from the left edge.
		float buttonX = ViewUtils.dpToPxInt(8.0f) + x;
		float buttonY = CommonUtils.divideOffset(height, buttonSize, 2.0f, y);
		Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setColor(ColorUtils.getThemeColor());
		float radius = buttonSize / 2.0f;
		float centerX = buttonX + radius;
		float centerY = buttonY + radius;
		canvas.drawCircle(centerX, centerY, radius, circlePaint);
		Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		iconPaint.setColor(Color.WHITE);
		iconPaint.setStyle(Paint.Style.FILL);
		if (showPause) {
			drawPauseIcon(canvas, centerX, centerY, 0.4f * buttonSize, iconPaint);
		} else {
			drawPlayIcon(canvas, centerX, centerY, 0.4f * buttonSize, iconPaint);
		}

		// 进度条
		float barX = buttonX + buttonSize + ViewUtils.dpToPxInt(12.0f);
		float barY = 0.35f * height + y;
		float barWidth = width - (barX - x) - ViewUtils.dpToPxInt(12.0f);
		float barHeight = ViewUtils.dpToPxInt(4.0f);
		Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		barPaint.setColor(Color.parseColor("#E0E0E0"));
		float barBottom = barY + barHeight;
		RectF barRect = new RectF(barX, barY, barX + barWidth, barBottom);
		float corner = barHeight / 2.0f;
		canvas.drawRoundRect(barRect, corner, corner, barPaint);
		// audioDuration belongs to the track that is playing, so other items get zero progress.
		// Example: position 30000 of 120000 fills a quarter of barWidth.
		int duration = audioDuration;
		if (duration > 0) {
			int position;
			float progress;
			if (isCurrent && (position = playPosition) > 0) {
				progress = (float) position / duration;
			} else {
				progress = 0.0f;
			}
			Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			progressPaint.setColor(ColorUtils.getThemeColor());
			canvas.drawRoundRect(new RectF(barX, barY, barWidth * progress + barX, barBottom), corner, corner, progressPaint);
		}

		// 时长文字
		barPaint.setTextSize(BODY_TEXT_SIZE * 0.75f);
		barPaint.setColor(Color.parseColor("#666666"));
		String timeText = "音频加载中...";
		// Each break jumps to drawText with the text chosen so far; falling out of the try,
		// including after an exception, reaches the "--:--" fallback unless a download is running,
		// in which case the loading text stays.
		timeBlock: {
			try {
				Long cachedDuration = durationCache.get(node.id);
				long current = 0L;
				// A known duration wins over all loading paths. Example: playPosition 65000 and a
				// cached 185000 give formatDuration(65) + " / " + formatDuration(185).
				if (cachedDuration != null && cachedDuration > 0L) {
					String currentPath = node.path;
					if (currentPath != null && currentPath.equals(currentAudioPath)) {
						int position = playPosition;
						if (position > 0) {
							current = position / 1000;
						}
					}
					timeText = DateFormats.formatDuration(current) + " / " + DateFormats.formatDuration(cachedDuration / 1000L);
					break timeBlock;
				}
				String localPath = node.path;
				String url = node.url;
				boolean downloading = isDownloading(node.id);
				// A non-empty local file gets a MediaLoader on the executor and the bar keeps the
				// loading text for this draw.
				if (!TextUtils.isEmpty(localPath) && !downloading) {
					File file = new File(localPath);
					if (file.exists() && file.length() > 0L) {
						// 本地文件存在，异步读取时长
						MediaLoader loader = new MediaLoader(this, node, pageIndex, version, frame, bitmap, x, y, width, height);
						executor.execute(loader);
						break timeBlock;
					}
				}
				// The id is marked as downloading before the download starts, so redraws in the
				// meantime skip both the loader and the download paths. Without a local path, a
				// millisecond timestamp names the new .mp3 file.
				if (!TextUtils.isEmpty(url) && !downloading) {
					if (TextUtils.isEmpty(localPath)) {
						String fileName = System.currentTimeMillis() + ".mp3";
						localPath = new File(ViewUtils.getStorageDir(".article"), fileName).getAbsolutePath();
					}
					downloadingIds.put(node.id, Boolean.TRUE);
					downloadAudio(node, frame, url, localPath, pageIndex, version, x, y, width, height);
					break timeBlock;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.log("error", "获取音频时长失败", e);
			}
			if (!isDownloading(node.id)) {
				timeText = "--:--";
			}
		}
		// The time text is drawn 16dp below the bottom of the progress track, left-aligned with
		// it.
		canvas.drawText(timeText, barX, barBottom + ViewUtils.dpToPxInt(16.0f), barPaint);
		canvas.drawRect(rect, borderPaint);
	}

	/**
	 * 绘制封面
	 *
	 * @param canvas 页面画布
	 * @param context 页面位图
	 * @param page 封面页数据
	 */
	public void drawCoverPage(Canvas canvas, Bitmap context, PageItem page) {
		// The cover is drawn only when this page's path matches the loaded cover's path and both
		// bitmaps are usable; any other case falls through to the one-time loader at the end.
		if (page.path != null && page.path.equals(coverPath) || page.path == null && coverPath == null) {
			if (coverBackground != null && !coverBackground.isRecycled() && coverBitmap != null && !coverBitmap.isRecycled()) {
				if (coverBitmap != null && !coverBitmap.isRecycled()) {
					try {
						// 照片宽度为页面宽度的63%
						int photoWidth = (int)(width * 0.63f);
						int photoHeight = (int) (photoWidth * coverBitmap.getHeight() * 1.0f / coverBitmap.getWidth());

						// 照片中心位置
						float PhotoOffsetX = width / 10f * 5.1f;
						float PhotoOffsetY = height / 10f * 5.1f;
						float photoX = PhotoOffsetX;
						float photoY = PhotoOffsetY;

						// save and restore keep the translate and rotate confined to the photo and
						// its icon, so everything drawn after restore is upright again.
						canvas.save();

						// 将原点移动到照片中心
						canvas.translate(photoX, photoY);

						// 逆时针倾斜7度
						canvas.rotate(-7);

						// 绘制照片，使用中心为原点的坐标系
						Rect srcRect = new Rect(0, 0, coverBitmap.getWidth(), coverBitmap.getHeight());
						RectF destRect = new RectF(-photoWidth / 2f, -photoHeight / 2f, photoWidth / 2f, photoHeight / 2f);
						canvas.drawBitmap(coverBitmap, srcRect, destRect, null);

						// 在照片右下角绘制刷新图标
						float size = ViewUtils.dpToPxInt(20);
						float margin = ViewUtils.dpToPxInt(5);
						// The icon is placed in the rotated photo's own coordinates, near its
						// lower-right corner at 92% of the half size less the icon size and
						// margin, so it tilts with the photo.
						float offsetX = photoWidth / 2f * 0.92f - size - margin;
						float offsetY = photoHeight / 2f * 0.92f - size - margin;
						try {
							int iconResource = R.drawable.genarticle_ic_refresh;
							int iconColor = Color.WHITE;
							Drawable icon = ViewUtils.getTintedDrawable(iconResource, iconColor);
							if (icon != null) {
								icon.setBounds((int)offsetX, (int)offsetY, (int)(offsetX + size), (int)(offsetY + size));
								icon.draw(canvas);
							}
						} catch (Exception e) {
							Logger.log("error", "绘制刷新图标失败", e);
						}

						canvas.restore();

						// 设置封面照片的点击区域
						coverRect = new RectF(
								PhotoOffsetX - photoWidth / 2f,
								PhotoOffsetY - photoHeight / 2f,
								PhotoOffsetX + photoWidth / 2f,
								PhotoOffsetY + photoHeight / 2f
						);

					} catch (Exception e) {
						Logger.log("error", "绘制封面照片失败", e);
					}
				}

				// The background bitmap is stretched over the whole page rectangle, ignoring its
				// aspect ratio.
				Rect srcRect = new Rect(0, 0, coverBackground.getWidth(), coverBackground.getHeight());
				Rect dstRect = new Rect(0, 0, width, height);

				canvas.drawBitmap(coverBackground, srcRect, dstRect, null);

				String labelText = page.label;
				if (TextUtils.isEmpty(labelText)) {
					labelText = "我的回忆录";
				}
				// 动态调整字体大小
				int labelLength = labelText.length();
				float adjustedLabelSize = 5; // 基础字体大小
				if (labelLength > 5) {
					int excessLength = Math.min(labelLength, 10) - 5;
					adjustedLabelSize = 5 - (excessLength * 0.1f);
				}

				// 创建动态字体大小的画笔
				TextPaint dynamicPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
				dynamicPaint.setTextSize(ViewUtils.dpToPx(adjustedLabelSize));
				dynamicPaint.setColor(Color.parseColor("#000000"));
				dynamicPaint.setFakeBoldText(true);

				// 对于长度超出十个字符的情况，使用省略号进行省略
				String displayText = labelText;
				// Titles of 11 or more characters show their first 9 characters plus "..."; a
				// 10-character title is shown whole.
				if (labelLength > 10) {
					displayText = labelText.substring(0, 9) + "...";
				}

				int iconSize = ViewUtils.dpToPxInt(20);
				int spacing = ViewUtils.dpToPxInt(8);

				// The baseline is at 15% of the page height and the text is centred; the edit icon
				// follows 8dp to its right with its bottom on the baseline.
				float textY = height * 0.15f;

				float textWidth = dynamicPaint.measureText(displayText);
				float totalWidth = textWidth;

				// 绘制水平居中的文字
				float textStartX = (width - totalWidth) / 2;
				canvas.drawText(displayText, textStartX, textY, dynamicPaint);

				// 绘制编辑图标在文字右侧
				float iconX = textStartX + textWidth + spacing;
				float iconY = textY - iconSize;
				// #333333 深灰色
				int iconColor = 0xFF333333;
				drawEditIcon(canvas, iconX, iconY, iconSize, iconColor);

				// The tap area spans from the text start to the icon's right edge and from the
				// text's ascent to its descent.
				titleRect =  new RectF(
						Math.min(textStartX, textStartX),
						textY + dynamicPaint.ascent(),
						Math.max(textStartX + textWidth, iconX + iconSize),
						textY + dynamicPaint.descent()
				);

				// 绘制作者信息
				String subtitleText = page.subtitle;
				if (TextUtils.isEmpty(subtitleText)) {
					subtitleText = "作者：--";
				} else {
					subtitleText = StringUtils.concat("作者：" , subtitleText);
				}

				// 创建作者信息画笔 - 使用灰色调
				TextPaint subtitlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
				subtitlePaint.setTextSize(ViewUtils.dpToPx(3));
				subtitlePaint.setColor(Color.parseColor("#666666")); // 深灰色

				// 计算作者信息位置：靠近右下角
				float shrinkSize = ViewUtils.dpToPxInt(12);
				float margin = ViewUtils.dpToPxInt(6);
				float rightMargin =  PAGE_PADDING;
				// The author line is capped at half the page width and ellipsized at the end if
				// longer. It is then right-aligned: startX = width - PAGE_PADDING - (text width +
				// 6dp + 12dp icon).
				float availableWidth = width / 2f;
				float textWidthSub = subtitlePaint.measureText(subtitleText);
				if (textWidthSub > availableWidth) {
					subtitleText = TextUtils.ellipsize(subtitleText, subtitlePaint, availableWidth, TextUtils.TruncateAt.END).toString();
					textWidthSub = subtitlePaint.measureText(subtitleText);
				}
				float contentWidth = textWidthSub + margin + shrinkSize;
				float startX = width - rightMargin - contentWidth;
				float pageHeight = height;
				// The author baseline sits at 90% of the page height.
				float baselineY = pageHeight - 0.1f * pageHeight; // 靠近底部

				// 绘制作者信息文字
				canvas.drawText(subtitleText, startX, baselineY, subtitlePaint);

				float shrinkStartX = startX + textWidthSub + margin;
				float shrinkY = baselineY - shrinkSize;
				int lightGray = 0xFF666666; // 灰色，与文字色调一致
				drawEditIcon(canvas, shrinkStartX, shrinkY, shrinkSize, lightGray);

				authorRect = new RectF(
						startX,
						baselineY + subtitlePaint.ascent(),
						shrinkStartX + shrinkSize,
						baselineY + subtitlePaint.descent()
				);

				// Returning here skips the loader below, since the cover was drawn from the cached
				// bitmaps.
				return;
			}
		}

		// 封面资源未就绪，异步加载（只触发一次）
		if (!coverLoading) {
			// The flag is set before queuing so a second draw arriving before the loader finishes
			// does not queue another.
			coverLoading = true;
			executor.execute(new CoverLoader(this, page, context));
		}
	}

	/**
	 * 绘制图片
	 */
	public void drawImage(Canvas canvas, FrameRect frame, MediaItem node, float x, float y, float width,
	                      float height, Bitmap bitmap, int pageIndex, long version) {
		// A cache hit is drawn scaled into the frame with a border. A miss queues a loader, unless
		// the id is marked as downloading, and draws a placeholder that reads "failed" once the id
		// is in failedIds.
		Bitmap cached = imageCache.get(node.id);
		if (cached != null && !cached.isRecycled()) {
			Rect src = new Rect(0, 0, cached.getWidth(), cached.getHeight());
			RectF dst = new RectF(x, y, x + width, y + height);
			canvas.drawBitmap(cached, src, dst, null);
			canvas.drawRect(dst, borderPaint);
		} else {
			if (!isDownloading(node.id)) {
				// The loader carries pageIndex and version, the same pair pageVersions tracks,
				// plus the last argument: 0 here and 1 in drawVideo.
				MediaLoader loader = new MediaLoader(this, node, bitmap, x, y, width, height, pageIndex, version, frame, 0);
				executor.execute(loader);
				isDownloading(node.id);
			}
			String failedText = getFailedText(node);
			drawPlaceholder(canvas, TextUtils.isEmpty(failedText) ? "图片加载中..." : failedText, (int) x, (int) y,
					(int) width, (int) height);
		}
	}

    /**
	 * 渲染页面到Bitmap的核心方法
	 *
	 * @param bitmap    要渲染的位图
	 * @param pageIndex 页面索引
	 */
	public void renderPage(Bitmap bitmap, int pageIndex) {

		// An index outside pages draws nothing, leaves the bitmap untouched and does not bump any
		// version.
		if (pageIndex >= 0 && pageIndex < pages.size()) {
			// 增加页面版本号，便于后续渲染判断版本是否过期
			long version = ++versionCounter;
			pageVersions.put(pageIndex, version);

			// 绘制页面
			PageItem page = pages.get(pageIndex);
			// The caller's bitmap is the drawing surface and is cleared to white before any page
			// content.
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);

			// 绘制文本块
			if (page.type == 1) {
                // 首页 绘制封面内容
				drawCoverPage(canvas, bitmap, page);
			} else if (page.type == 2) {
				// 目录页，绘制目录文本，已关联页面的条目加下划线
				if (page.items != null && !page.items.isEmpty()) {
					// Filled by linkOutlinePages with keys that are entry positions within
					// page.chapters; an entry is underlined when it has a linked content page.
					HashMap<Integer, Integer> cacheMap = page.cache;
					for (Object item : page.items) {
						if (item instanceof TextBlock) {
							TextBlock textBlock = (TextBlock) item;

							// bodyPaint is shared with layout, so size and bold are set again for
							// every block before it is laid out.
							bodyPaint.setTextSize(textBlock.textSize); // 设置字体大小（px）
							bodyPaint.setFakeBoldText(textBlock.bold);

							String text = textBlock.text;
							boolean shouldUnderline = cacheMap != null && cacheMap.containsKey(textBlock.outlineIndex);
							if (shouldUnderline) {
								bodyPaint.setUnderlineText(true);
							}

							// 设置内容并布局
							StaticLayout layout = new StaticLayout(text, bodyPaint, textBlock.width,
									textBlock.alignment, textBlock.spacing, 0, false);
							canvas.save();
							canvas.translate(textBlock.x, textBlock.y);
							layout.draw(canvas);
							canvas.restore();

							if (shouldUnderline) {
								// Underline is switched off again so the shared paint does not
								// carry it into the next block or page.
								bodyPaint.setUnderlineText(false);
							}
						}
					}

				}
			} else {
				// 章节内容页，绘制文本和多媒体
				if (page.items != null && !page.items.isEmpty()) {
					List<MediaItem> items = page.children;
					for (Object item : page.items) {
						if (item instanceof TextBlock) {
							TextBlock textBlock = (TextBlock) item;

							bodyPaint.setTextSize(textBlock.textSize); // 设置字体大小（px）
							bodyPaint.setFakeBoldText(textBlock.bold);

							StaticLayout layout = new StaticLayout(
									textBlock.text,
									bodyPaint,
									textBlock.width,
									textBlock.alignment,
									textBlock.spacing,
									0,
									false
							);
							canvas.save();
							canvas.translate(textBlock.x, textBlock.y);
							layout.draw(canvas);
							canvas.restore();

						} else if (item instanceof FrameRect) {
							FrameRect frameRect = (FrameRect) item;
							try {
								// frameRect.childIndex points into page.children, which holds the nodes
								// of this page in the order layoutChapter added them.
								MediaItem mediaItem = items.get(frameRect.childIndex);
								float left = frameRect.left;
								float top = frameRect.top;
								float width = frameRect.width;
								float height = frameRect.height;

								// 按类型绘制图片、视频或音频
								MediaType type = mediaItem.type;
								// Only IMG, VIDEO and AUDIO items are drawn; a frame of any other
								// type leaves its area white.
								if (type == MediaType.IMG) {
									drawImage(canvas, frameRect, mediaItem, left, top, width, height, bitmap, pageIndex, version);
								} else if (type == MediaType.VIDEO) {
									drawVideo(canvas, frameRect, mediaItem, left, top, width, height, bitmap, pageIndex, version);
								} else if (type == MediaType.AUDIO) {
									drawAudio(canvas, frameRect, mediaItem, left, top, width, height, bitmap, pageIndex, version);
								}
							} catch (Exception e) {
								e.printStackTrace();
								Logger.log("error", "媒体绘制错误", e);
							}
						}
					}
				}
			}

			// 封面页不绘制页码；非目录页的页码加下划线
			if (page.type != 1) {
				// Contents pages get a plain page number; content pages get an underlined number
				// and the arrow drawn below.
				pageNumberPaint.setUnderlineText(page.type != 2);
                // 绘制页码
				String pageNumberText = String.valueOf(pageIndex);
				float textWidth = pageNumberPaint.measureText(pageNumberText);
				pageNumberPaint.getTextSize();
				// The number is right-aligned PAGE_PADDING from the bitmap's right edge, with its
				// baseline PAGE_PADDING above the bottom.
				float textX = bitmap.getWidth() - PAGE_PADDING - textWidth;
				float textY = bitmap.getHeight() - PAGE_PADDING;
				canvas.drawText(pageNumberText, textX, textY, pageNumberPaint);

				// 目录页不显示"向上"箭头
				if (page.type != 2) {
					// 绘制向上箭头在页码左侧
					float arrowSize = pageNumberPaint.getTextSize() * 1.2f; // 箭头大小稍大一点
					// The arrow is 1.2 times the number's text size wide, sits 5dp left of the
					// number, and its top reference arrowY is one text size above the baseline.
					float arrowX = textX - arrowSize - ViewUtils.dpToPxInt(5);
					float arrowY = textY - pageNumberPaint.getTextSize() / 2 - pageNumberPaint.getTextSize() / 2; // 调整箭头垂直位置

					try {
						Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
						arrowPaint.setColor(Color.GRAY);
						arrowPaint.setStyle(Paint.Style.STROKE);
						arrowPaint.setStrokeWidth(ViewUtils.dpToPxInt(2));

                        // 绘制箭头顶部横线
						canvas.drawLine(arrowX, arrowY + ViewUtils.dpToPxInt(2), arrowX + arrowSize, arrowY + ViewUtils.dpToPxInt(2), arrowPaint);

						// 绘制向上箭头的折线
						Path arrowPath = new Path();
						arrowPath.moveTo(arrowX, arrowY + pageNumberPaint.getTextSize()); // 左下角
						arrowPath.lineTo(arrowX + arrowSize / 2, arrowY + ViewUtils.dpToPxInt(2) + ViewUtils.dpToPxInt(3.9f)); // 顶部中点
						arrowPath.lineTo(arrowX + arrowSize, arrowY + pageNumberPaint.getTextSize()); // 右下角
						canvas.drawPath(arrowPath, arrowPaint);
					} catch (Exception e) {
						Logger.log("error", "绘制向上箭头失败", e);
					}
				}
			}
		}
	}

	/**
	 * 绘制资源占位框及提示文字
	 */
	public void drawPlaceholder(Canvas canvas, String text, int left, int top, int width, int height) {
		// The fill is gray at alpha 50 of 255, then the border; the text is placed horizontally
		// through CommonUtils.divideOffset with its baseline at the vertical middle.
		Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bgPaint.setColor(Color.argb(50, 158, 158, 158));
		Rect rect = new Rect(left, top, left + width, top + height);
		canvas.drawRect(rect, bgPaint);
		canvas.drawRect(rect, borderPaint);
		canvas.drawText(text, CommonUtils.divideOffset(width, placeholderTextPaint.measureText(text), 2.0f, left),
				height / 2 + top, placeholderTextPaint);
	}

	/**
	 * 绘制视频封面及播放标识
	 */
	public void drawVideo(Canvas canvas, FrameRect frame, MediaItem node, float x, float y, float width,
	                      float height, Bitmap bitmap, int pageIndex, long version) {
		// Same cache-or-placeholder flow as drawImage, using videoCache and loader argument 1.
		Bitmap cached = videoCache.get(node.id);
		if (cached != null && !cached.isRecycled()) {
			Rect src = new Rect(0, 0, cached.getWidth(), cached.getHeight());
			RectF dst = new RectF(x, y, x + width, y + height);
			canvas.drawBitmap(cached, src, dst, null);
			float centerX = width / 2.0f + x;
			float centerY = height / 2.0f + y;
			Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			overlayPaint.setColor(Color.argb(200, 0, 0, 0));
			// The overlay is a 30px circle at the frame centre; the 36px triangle starts 18px left
			// of and above the centre, so its tip lands 18px right of it.
			canvas.drawCircle(centerX, centerY, 30.0f, overlayPaint);
			Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			iconPaint.setColor(Color.WHITE);
			canvas.drawPath(createTrianglePath((int) (centerX - 18.0f), (int) (centerY - 18.0f), 36), iconPaint);
			canvas.drawRect(dst, borderPaint);
		} else {
			if (!isDownloading(node.id)) {
				MediaLoader loader = new MediaLoader(this, node, bitmap, x, y, width, height, pageIndex, version, frame, 1);
				executor.execute(loader);
				isDownloading(node.id);
			}
			String failedText = getFailedText(node);
			drawPlaceholder(canvas, TextUtils.isEmpty(failedText) ? "视频加载中..." : failedText, (int) x, (int) y,
					(int) width, (int) height);
		}
	}

	/**
	 * 排版一个章节的标题和内容，生成的页面追加到 pages
	 */
	public void layoutChapter(Outline outline, ArrayList<Outline> allOutlines, ArrayList<MediaItem> nodes,
	                          ArrayList<String> titles) throws MessageException {
		Outline current = outline;
		ArticleNode contentOutline;
		// Only an ArticleNode is passed to PageItem.create as the page's chapter; any other
		// outline type gives null.
		if (outline instanceof ArticleNode) {
			contentOutline = (ArticleNode) outline;
		} else {
			contentOutline = null;
		}

		// 查找列出该章节的目录页
		int outlinePage = -1;
		// Contents pages are expected to run contiguously from index 1, so the scan stops at the
		// first other page type. outlinePage stays -1 when no contents page lists this chapter.
		for (int i = 1; i < pages.size(); i++) {
			PageItem page = pages.get(i);
			if (page.type != 2) {
				break;
			}
			if (page.chapters != null) {
				boolean found = false;
				for (Outline item : page.chapters) {
					if (item.localId == outline.localId) {
						found = true;
						break;
					}
				}
				if (found) {
					outlinePage = i;
					break;
				}
			}
		}

		// Example: height 800, PAGE_PADDING 20 and OUTLINE_INDENT 25 leave 800 - 40 - 25 = 735 px
		// of content height.
		int pageMargin = PAGE_PADDING * 2;
		int contentHeight = height - pageMargin - OUTLINE_INDENT;

		// 从当前章节向上查找所有父章节
		ArrayList<Outline> path = new ArrayList<>();
		// bookId is followed as the parent id, and 0 marks the top; path ends up ordered root
		// first, and a parent missing from allOutlines ends the walk early.
		while (current != null) {
			path.add(0, current);
			long parentId = current.bookId;
			if (parentId == 0L) {
				break;
			}
			Outline parent = null;
			for (Outline item : allOutlines) {
				if (item.localId == parentId) {
					parent = item;
					break;
				}
			}
			current = parent;
		}

		// 未出现过的各级标题，层级越深字号越小
		ArrayList<String> headings = new ArrayList<>();
		ArrayList<Float> headingSizes = new ArrayList<>();
		int bodySize = BODY_TEXT_SIZE;
		for (int level = 0; level < path.size(); level++) {
			String title = OutlineFragment.chapterTitle(path.get(level), allOutlines);
			// titles is shared across all chapters, so a heading already emitted, such as a shared
			// parent chapter, is not repeated.
			if (!titles.contains(title)) {
				titles.add(title);
				headings.add(title);
				float base = bodySize;
				double scaled = base * 1.3f;
				double factor = Math.pow(0.84f, level);
				// Size = max(1.05 × base, 1.3 × base × 0.84^level). Example with base 10: level 0
				// gives 13, level 1 gives 10.92, level 2 would give 9.17 and so takes the 10.5
				// floor.
				headingSizes.add(Float.valueOf((float) Math.max(1.05f * base, factor * scaled)));
			}
		}

		float left = PAGE_PADDING;
		float fullHeight = contentHeight;
		float remaining;
		float y;
		// The first block starts PAGE_PADDING plus the first heading size down, and that heading
		// size is taken off the remaining height.
		if (headingSizes.size() > 0) {
			y = headingSizes.get(0) + left;
			remaining = fullHeight - headingSizes.get(0);
		} else {
			y = left;
			remaining = fullHeight;
		}

		ArrayList<Object> blocks = new ArrayList<>();
		for (int i = 0; i < headings.size(); i++) {
			String heading = headings.get(i);
			int textWidth = width - pageMargin;
			bodyPaint.setTextSize(headingSizes.get(i));
			int[] fit = layoutTextFit(heading, 0, textWidth, remaining, bodyPaint);
			int end = fit[0];
			if (end > 0) {
				TextBlock block = new TextBlock(left, y, bodyPaint.getTextSize(), 1.5f, -1,
						heading.substring(0, end), Layout.Alignment.ALIGN_NORMAL, textWidth);
				block.bold = true;
				blocks.add(block);
				// Each block advances y by its used height plus one text size, leaving a line of
				// space before the next block.
				remaining -= bodyPaint.getTextSize() + fit[1];
				y = bodyPaint.getTextSize() + fit[1] + y;
			}
			// 标题放不下，换页继续
			while (end < heading.length()) {
				ArrayList<MediaItem> pageNodes = new ArrayList<>();
				ArrayList<Object> pageBlocks = new ArrayList<>(blocks);
				pages.size();
				pages.add(PageItem.create(contentOutline, pageNodes, pageBlocks, outlinePage));
				blocks.clear();
				float pageRemaining = fullHeight - bodyPaint.getTextSize();
				float top = bodyPaint.getTextSize() + left;
				int[] next = layoutTextFit(heading, end, textWidth, pageRemaining, captionPaint);
				TextBlock block = new TextBlock(left, top, bodyPaint.getTextSize(), 1.5f, -1,
						heading.substring(end, next[0]), Layout.Alignment.ALIGN_NORMAL, textWidth);
				block.bold = true;
				blocks.add(block);
				end = next[0];
				remaining = pageRemaining - (bodyPaint.getTextSize() + next[1]);
				y = top + (bodyPaint.getTextSize() + next[1]);
			}
		}

		// The body size is restored after the headings. Without any new heading, one line of space
		// is added at the top instead.
		bodyPaint.setTextSize(bodySize);
		if (headingSizes.size() <= 0) {
			remaining -= bodyPaint.getTextSize();
			y += bodyPaint.getTextSize();
		}

		ArrayList<MediaItem> pageNodes = new ArrayList<>();
		int textWidth = width - pageMargin;
		// 当前页内容的起止偏移，未记录时不能换页
		Integer startOffset = null;
		Integer endOffset = null;
		for (int i = 0; i < nodes.size(); i++) {
			MediaItem node = nodes.get(i);
			MediaType type = node.type;
			if (type != MediaType.TXT) {
				// Image and video frames are capped at half of this height, which leaves room for
				// the body text below the media.
				int mediaMaxHeight = height - pageMargin - OUTLINE_INDENT - bodySize - ViewUtils.dpToPxInt(10.0f);
				int ordinal = node.type.ordinal();
				// {left, width, height}
				int[] frame;
				// Ordinal 0 gets a full-width frame 120px tall, and ordinals 2 and 3 are sized
				// from the file's pixel size. Any other ordinal gets no frame, so only its text is
				// laid out.
				if (ordinal == 0) {
					frame = new int[]{PAGE_PADDING, width - pageMargin, 120};
				} else if (ordinal == 2) {
					String imagePath = ViewUtils.getImagePath(node.path);
					if (!TextUtils.isEmpty(imagePath)) {
						int imageWidth = ViewUtils.getImageWidth(imagePath);
						int imageHeight = ViewUtils.getImageHeight(imagePath);
						int maxWidth = width - pageMargin;
						int[] size = fitSize(imageWidth, imageHeight, maxWidth, (int) (mediaMaxHeight / 2.0f));
						int fitWidth = size[0];
						// The frame is centred in the text width. Example: maxWidth 600 and
						// fitWidth 400 put it at left + 100.
						frame = new int[]{(int) ((maxWidth - fitWidth) / 2.0f + left), fitWidth, size[1]};
					} else {
						frame = new int[]{PAGE_PADDING, width - pageMargin, (int) (mediaMaxHeight / 2.0f)};
					}
				} else if (ordinal == 3) {
					String videoPath = ViewUtils.getVideoPath(node.path);
					if (!TextUtils.isEmpty(videoPath)) {
						int videoWidth = ViewUtils.getVideoWidth(videoPath);
						int videoHeight = ViewUtils.getVideoHeight(videoPath);
						int maxWidth = width - pageMargin;
						int[] size = fitSize(videoWidth, videoHeight, maxWidth, (int) (mediaMaxHeight / 2.0f));
						int fitWidth = size[0];
						frame = new int[]{(int) ((maxWidth - fitWidth) / 2.0f + left), fitWidth, size[1]};
					} else {
						frame = new int[]{PAGE_PADDING, width - pageMargin, (int) (mediaMaxHeight / 2.0f)};
					}
				} else {
					frame = null;
				}
				// A frame is placed only when the node has a local path or a URL; otherwise only
				// its text is laid out.
				if (frame != null && (!TextUtils.isEmpty(node.path) || !TextUtils.isEmpty(node.url))) {
					int gap = ViewUtils.dpToPxInt(10.0f);
					// A frame taller than the space left closes the current page. This needs
					// something already placed on it, otherwise startOffset or endOffset is null
					// and a MessageException is thrown.
					if (frame[2] > remaining) {
						// 放不下，换页
						if (startOffset == null || endOffset == null) {
							throw new MessageException("占位异常:" + startOffset + "," + endOffset);
						}
						ArrayList<MediaItem> nodeCopy = new ArrayList<>(pageNodes);
						ArrayList<Object> blockCopy = new ArrayList<>(blocks);
						pages.size();
						pages.add(PageItem.create(contentOutline, nodeCopy, blockCopy, outlinePage));
						pageNodes.clear();
						pageNodes.add(node);
						blocks.clear();
						// On the new page the frame's top is PAGE_PADDING, and the next item
						// starts below it after a 10dp gap.
						blocks.add(new FrameRect(pageNodes.indexOf(node), frame[0], left, frame[1], frame[2]));
						y = PAGE_PADDING + frame[2] + gap;
						remaining = fullHeight - y;
						startOffset = -1;
						endOffset = -1;
					} else {
						if (!pageNodes.contains(node)) {
							pageNodes.add(node);
						}
						blocks.add(new FrameRect(pageNodes.indexOf(node), frame[0], y, frame[1], frame[2]));
						float used = frame[2] + gap;
						y += used;
						remaining -= used;
						if (startOffset == null) {
							startOffset = -1;
						}
						// -1 in the offsets marks that a media frame was placed, which is enough
						// to allow a later page break.
						endOffset = -1;
					}
				}
			}

			// 多媒体的说明文字不超过两行时居中
			String text = node.getTextOrEmpty();
			Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
			if (type != MediaType.TXT) {
				if (new StaticLayout(text, bodyPaint, textWidth, alignment, 1.5f, 0, false).getLineCount() <= 2) {
					alignment = Layout.Alignment.ALIGN_CENTER;
				}
			}
			int[] fit = layoutTextFit(text, 0, textWidth, remaining, bodyPaint);
			int end = fit[0];
			// Offsets are recorded only once some text has been placed; an end of 0 leaves them
			// unchanged.
			if (startOffset == null && end != 0) {
				startOffset = 0;
			}
			if (end != 0) {
				endOffset = end;
			}
			if (end > 0) {
				if (!pageNodes.contains(node)) {
					pageNodes.add(node);
				}
				float textSize = bodyPaint.getTextSize();
				// The block's index is the node's position in pageNodes, which becomes
				// page.children and is what renderPage reads the node from.
				int index = pageNodes.indexOf(node);
				pageNodes.indexOf(node);
				blocks.add(new TextBlock(left, y, textSize, 1.5f, index, text.substring(0, end), alignment, textWidth));
				remaining -= bodyPaint.getTextSize() + fit[1];
				y = bodyPaint.getTextSize() + fit[1] + y;
			}
			// 文本放不下，换页继续
			while (end < text.length()) {
				if (startOffset == null || endOffset == null) {
					throw new MessageException("占位异常:" + startOffset + "," + endOffset);
				}
				ArrayList<MediaItem> nodeCopy = new ArrayList<>(pageNodes);
				ArrayList<Object> blockCopy = new ArrayList<>(blocks);
				pages.size();
				pages.add(PageItem.create(contentOutline, nodeCopy, blockCopy, outlinePage));
				pageNodes.clear();
				pageNodes.add(node);
				blocks.clear();
				float pageRemaining = fullHeight - bodyPaint.getTextSize();
				float top = bodyPaint.getTextSize() + left;
				startOffset = end;
				int[] next = layoutTextFit(text, end, textWidth, pageRemaining, captionPaint);
				int index = pageNodes.indexOf(node);
				float textSize = bodyPaint.getTextSize();
				blocks.add(new TextBlock(left, top, textSize, 1.5f, index, text.substring(end, next[0]), alignment, textWidth));
				end = next[0];
				endOffset = end;
				remaining = pageRemaining - (bodyPaint.getTextSize() + next[1]);
				y = bodyPaint.getTextSize() + next[1] + top;
			}
		}

		// The last open page is appended only if it holds at least one node; blocks is handed over
		// without a copy because nothing uses it afterwards.
		if (pageNodes.size() > 0) {
			if (startOffset == null || endOffset == null) {
				throw new MessageException("占位异常:" + startOffset + "," + endOffset);
			}
			ArrayList<MediaItem> nodeCopy = new ArrayList<>(pageNodes);
			pages.size();
			pages.add(PageItem.create(contentOutline, nodeCopy, blocks, outlinePage));
		}
	}

	/**
	 * 排版目录页，生成的页面追加到 pages
	 *
	 * @return 章节的最大层级
	 */
	public int layoutOutline(WritingDao dao, ArrayList<Outline> chapters, ArrayList<Outline> catalogChapters) throws MessageException {
		// 查找所有章节，记录章节的层级和标题
		ArrayList<Outline> levels = new ArrayList<>();
		// indexes receives each entry's depth from collectOutlineTree, index-aligned with levels
		// and titles.
		ArrayList<Integer> indexes = new ArrayList<>();
		ArrayList<String> titles = new ArrayList<>();
		for (Outline chapter : chapters) {
			collectOutlineTree(dao, catalogChapters, chapter, 0, levels, indexes, titles);
		}
		// 没有章节时不生成目录页
		if (levels.isEmpty()) return 0;

		// Example: height 800, PAGE_PADDING 20 and OUTLINE_INDENT 25 give a content height of 735
		// px.
		int contentHeight = height - PAGE_PADDING * 2 - OUTLINE_INDENT;

		float left = PAGE_PADDING;
		float startY = PAGE_PADDING;

		// The heading is measured at TITLE_TEXT_SIZE with 0.5 spacing and centred across the
		// content width. The first entry starts three title sizes below the top padding.
		bodyPaint.setTextSize(TITLE_TEXT_SIZE);
		// 第一行
		startY += bodyPaint.getTextSize();
		float fullHeight = contentHeight;
		int maxContentHeight = (int) (contentHeight - bodyPaint.getTextSize());

		// 第一行添加标题
		TextBlock textBlock = new TextBlock(left, startY, bodyPaint.getTextSize(), 0.5f, -1,
				"目录", Layout.Alignment.ALIGN_CENTER, width - PAGE_PADDING * 2);
		textBlock.bold = true;
		startY += bodyPaint.getTextSize() * 2;
		maxContentHeight -= bodyPaint.getTextSize() * 2;

		// 存储当前页使用到的章节
		ArrayList<Outline> curChapters = new ArrayList<>();
		ArrayList<Integer> curLevels = new ArrayList<>();
		ArrayList<String> curTitles = new ArrayList<>();
		ArrayList<Object> curObjects = new ArrayList<>();
		curObjects.add(textBlock);

		// Entries are measured and drawn at CONTENT_TEXT_SIZE; every TextBlock records this size.
		bodyPaint.setTextSize(CONTENT_TEXT_SIZE);

		// 记录排版进度，未记录时不能换页
		Integer startID = null;
		Integer endID = null;

		int maxLevel = 0;

		// 遍历所有的章节
		for (int i = 0; i < levels.size(); i++) {
			Outline textChapter = levels.get(i);
			String title = titles.get(i);

			// 根据层级获取缩进值
			Integer level = indexes.get(i);
			int levelValue = level;
			if (maxLevel < levelValue) {
				maxLevel = levelValue;
			}
			// Indentation is the depth times the width of two spaces, and the wrap width shrinks
			// by the same amount. Example: depth 2 with a 12px double space indents by 24px.
			float spaceWidth = bodyPaint.measureText("  ");
			float start = levelValue * spaceWidth;
			String titleText = title;
			int titleWidth = width - PAGE_PADDING * 2 - (int) start;

			int[] titleLayoutResult = layoutTextFit(titleText, 0, titleWidth, maxContentHeight, bodyPaint);
			int titleStart = titleLayoutResult[0];
			if (startID == null && titleStart != 0) {
				startID = 0;
			}
			if (titleStart != 0) {
                // 添加到当前页
				int key = curChapters.size();
				curChapters.size();
                textBlock = new TextBlock(left + start, startY, bodyPaint.getTextSize(), 1.5f, key,
						titleText.substring(0, titleStart), Layout.Alignment.ALIGN_NORMAL, titleWidth);
				curObjects.add(textBlock);
				endID = titleStart;
				// 移动指针
				maxContentHeight -= titleLayoutResult[1] + bodyPaint.getTextSize() * 1;
				startY += (titleLayoutResult[1] + bodyPaint.getTextSize() * 1);
				if (!curChapters.contains(textChapter)) {
					curChapters.add(textChapter);
					curLevels.add(level);
					curTitles.add(titleText);
				}
			}
			// 如果未排完，强制换页
			while (titleStart < titleText.length()) {
				if (startID == null || endID == null) {
					throw new MessageException("占位异常:" + startID + "," + endID);
				}
				// 生成当前目录页
				ArrayList<Outline> list = new ArrayList<>(curChapters);
				new ArrayList<>(curLevels);
				new ArrayList<>(curTitles);
				ArrayList<Object> objects = new ArrayList<>(curObjects);
				pages.size();
				PageItem outlinePage = new PageItem(2);
				outlinePage.chapters = list;
				outlinePage.items = objects;
				pages.add(outlinePage);
				// 清空当前页
				curChapters.clear();
				curLevels.clear();
				curTitles.clear();
				curObjects.clear();

				// 添加到新页
                curChapters.add(textChapter);
				curLevels.add(level);
				curTitles.add(titleText);
				startID = titleStart;
				endID = titleStart;

				// The continuation starts PAGE_PADDING plus one text size from the top, with that
				// line's height taken from the full content height.
				int pageHeight = (int) (fullHeight - bodyPaint.getTextSize());
				float top = bodyPaint.getTextSize() + left;
				float remaining = pageHeight;
				titleLayoutResult = layoutTextFit(titleText, titleStart, titleWidth, remaining, bodyPaint);
				int index = curChapters.indexOf(textChapter);
				curChapters.indexOf(textChapter);
                textBlock = new TextBlock(left + start, top, bodyPaint.getTextSize(), 1.5f, index,
						titleText.substring(titleStart, titleLayoutResult[0]), Layout.Alignment.ALIGN_NORMAL, titleWidth);
				curObjects.add(textBlock);
				titleStart = titleLayoutResult[0];

				// 移动指针
				maxContentHeight = (int) (remaining - (bodyPaint.getTextSize() * 1.0f + titleLayoutResult[1]));
				startY = top + (bodyPaint.getTextSize() * 1.0f + titleLayoutResult[1]);
			}
		}

		// The final partly filled contents page is appended; the return value is the deepest level
		// seen across all entries.
		if (curChapters.size() > 0) {
			if (startID == null || endID == null) {
				throw new MessageException("占位异常:" + startID + "," + endID);
			}
			ArrayList<Outline> list = new ArrayList<>(curChapters);
			new ArrayList<>(curLevels);
			new ArrayList<>(curTitles);
			ArrayList<Object> objects = new ArrayList<>(curObjects);
			pages.size();
			PageItem outlinePage = new PageItem(2);
			outlinePage.chapters = list;
			outlinePage.items = objects;
			pages.add(outlinePage);
		}
		return maxLevel;
	}

	/**
	 * 递归排版各章节内容（最多10层）
	 */
	public void layoutChapters(WritingDao dao, ArrayList<Outline> outlines, ArrayList<Outline> allOutlines,
	                           ArrayList<String> titles, int depth, int maxLevel) {
		// ArticleNode outlines are laid out from their content rows; other outlines are containers
		// whose children are visited, up to depth 10.
		for (Outline outline : outlines) {
			boolean hasContent = outline instanceof ArticleNode;
			long id = articleId;
			if (hasContent) {
				try {
					ArrayList<MediaItem> nodes = dao.queryContentsByParent(outline.localId, id);
					if (nodes.size() > 0) {
						layoutChapter(outline, allOutlines, nodes, titles);
					}
				} catch (Exception e) {
					// Any failure, including a MessageException from layoutChapter, is logged and
					// layout moves on to the next outline; pages already appended for that chapter
					// stay.
					Logger.log("error", "查询章节内容失败: " + outline.title, e);
				}
			}
			if (!hasContent && depth < 10) {
				try {
					ArrayList<Outline> children = dao.queryChildChapters(outline.localId, id);
					if (!children.isEmpty()) {
						layoutChapters(dao, children, allOutlines, titles, depth + 1, maxLevel);
					}
				} catch (Exception e) {
					Logger.log("error", "查询子章节失败: " + outline.title, e);
				}
			}
		}
	}

	/**
	 * 资源加载失败时返回提示文字，否则返回 null
	 */
	public String getFailedText(MediaItem node) {
		// Anything other than video or audio is labelled as an image.
		MediaType type = node.type;
		String name = type == MediaType.VIDEO ? "视频" : type == MediaType.AUDIO ? "音频" : "图片";
		if (failedIds.containsKey(node.id)) {
			return name.concat("加载失败");
		}
		return null;
	}

	/**
	 * Pages never rendered report 0; real versions start at 1 because the counter is incremented
	 * before use.
	 */
	public long getPageVersion(int pageIndex) {
		HashMap<Integer, Long> versions = pageVersions;
		if (versions.containsKey(pageIndex)) {
			return versions.get(pageIndex);
		}
		return 0L;
	}

	/**
	 * An id that is absent or mapped to FALSE counts as not downloading.
	 */
	public boolean isDownloading(long id) {
		Boolean downloading = downloadingIds.get(id);
		return downloading != null && downloading;
	}

	/**
	 * 为目录页的每个条目记录对应章节内容页的索引
	 */
	public void linkOutlinePages() {
		// Must run after all pages are laid out. Each contents entry maps to the first type-3 page
		// whose entry has the same localId; for example entry 0 of chapter A maps to 4 if A's
		// first page is at index 4.
		for (int pageIndex = 1; pageIndex < pages.size(); pageIndex++) {
			PageItem page = pages.get(pageIndex);
			if (page.type != 2) {
				break;
			}
			HashMap<Integer, Integer> map = new HashMap<>();
			List<Outline> chapters = page.chapters;
			if (chapters != null) {
				for (int i = 0; i < chapters.size(); i++) {
					Outline chapter = chapters.get(i);
					int target = -1;
					for (int j = 0; j < pages.size(); j++) {
						PageItem candidate = pages.get(j);
						if (candidate.type == 3) {
							Outline owner = candidate.entry;
							if (owner != null && owner.localId == chapter.localId) {
								target = j;
								break;
							}
						}
					}
					// Chapters without a content page get no key, so renderPage draws them without
					// underline.
					if (target >= 0) {
						map.put(i, target);
					}
				}
			}
			page.cache = map;
		}
	}

	/**
	 * 在主线程上执行媒体图片的绘制任务
	 */
	public void postMediaBitmap(MediaItem node, Bitmap bitmap, int pageIndex, long version, float x, float y,
	                            float width, float height) {
		// Same main-thread dispatch as drawCoverBitmap, here for a loaded media bitmap handed to
		// AudioDrawer.
		AudioDrawer runnable = new AudioDrawer(this, pageIndex, version, bitmap, node, x, y, width, height);
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			Handler handler = new Handler(Looper.getMainLooper());
			try {
				handler.post(runnable);
			} catch (Exception e) {
				// 忽略异常
			}
		}
	}
}
