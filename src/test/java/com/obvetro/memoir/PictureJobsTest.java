package com.obvetro.memoir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import app.common.AppSettings;
import app.writing.WritingDao;
import com.obvetro.memoir.ui.AlbumActivity;
import com.obvetro.memoir.ui.AlbumPreviewActivity;
import com.obvetro.memoir.ui.ArticleFragment;
import com.obvetro.memoir.ui.CropActivity;
import com.obvetro.memoir.ui.HomeActivity;
import com.obvetro.memoir.ui.ImagePreviewActivity;
import com.obvetro.memoir.ui.PictureEditActivity;
import com.obvetro.memoir.ui.VideoPlayerActivity;
import com.obvetro.memoir.ui.ArticleEditActivity;
import com.obvetro.memoir.ui.LauncherActivity;
import com.obvetro.memoir.ui.TransferActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

/** D8-D10, E7: the album picker, the picture editor, the media viewers and the book-cover crop, reached from the start. */
public class PictureJobsTest extends AppTestBase {

	/**
	 * The phone's MediaStore: rows of images and videos in an SQLite table each, answering the album's queries
	 * (selection, sort order and limit) as the system provider does.
	 */
	public static class MediaStoreStandIn extends ContentProvider {
		static SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			return true;
		}

		static String table(Uri uri) {
			return uri.getPathSegments().contains("video") ? "video" : "images";
		}

		@Override
		public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
			return db.query(table(uri), projection, args.getString(ContentResolverArgs.SELECTION), args.getStringArray(ContentResolverArgs.SELECTION_ARGS),
					null, null, args.getString(ContentResolverArgs.SORT), args.getString(ContentResolverArgs.LIMIT));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return db.query(table(uri), projection, selection, args, null, null, sort);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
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

	private static final class ContentResolverArgs {
		static final String SELECTION = android.content.ContentResolver.QUERY_ARG_SQL_SELECTION;
		static final String SELECTION_ARGS = android.content.ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS;
		static final String SORT = android.content.ContentResolver.QUERY_ARG_SQL_SORT_ORDER;
		static final String LIMIT = android.content.ContentResolver.QUERY_ARG_SQL_LIMIT;
	}

	@Before
	public void mediaStore() {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MediaStoreStandIn.db = SQLiteDatabase.create(null);
		MediaStoreStandIn.db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _size TEXT, mime_type TEXT, width INTEGER, height INTEGER, date_modified INTEGER)");
		MediaStoreStandIn.db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _size TEXT, mime_type TEXT, datetaken INTEGER, date_modified INTEGER, duration TEXT)");
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO,
				android.Manifest.permission.READ_EXTERNAL_STORAGE);
		services.clear();
	}

	/** D8: the editor's insert menu opens the album; two of the phone's pictures picked become picture blocks. */
	@Test
	public void pickPicturesIntoArticle() throws Exception {
		File red = photo("DCIM/Camera", "red.png", Color.RED, 1000, 600, 100);
		File green = photo("DCIM/Camera", "green.png", Color.GREEN, 800, 800, 200);
		photo("Pictures/WeiXin", "blue.png", Color.BLUE, 600, 900, 300);
		welcome();
		long userId = userId();
		ArticleEditActivity editor = openArticle(writtenArticle(userId, "老照片", false), userId);
		AlbumActivity album = insertFromAlbum(editor, R.id.ll_menu_image);
		waitUntil("the grid", () -> album.recyclerView.getChildCount() == 3);
		// newest first: red, green, blue
		selectCell(album, 1);
		selectCell(album, 0);
		assertEquals("2", album.selectCountView.getText().toString());
		click(album.getWindow().getDecorView(), R.id.tv_subTitle);
		returnResult(album, editor);
		List<String> paths = contentPaths(editor.chapter.localId, userId, "IMG");
		assertEquals(2, paths.size());
		// in the order they were picked: green, then red
		assertEquals(Color.GREEN, BitmapFactory.decodeFile(paths.get(0)).getPixel(10, 10));
		assertEquals(Color.RED, BitmapFactory.decodeFile(paths.get(1)).getPixel(10, 10));
		assertTrue(paths.get(0), !paths.get(0).equals(green.getAbsolutePath()) && !paths.get(1).equals(red.getAbsolutePath()));
	}

	/**
	 * D9: a picture opened from the album grid is edited (a doodle stroke) in the picture editor, which saves it
	 * under album/; the edited copy, not the phone's original, becomes the article's picture block.
	 */
	@Test
	public void editedPictureIsTheOneInserted() throws Exception {
		File original = photo("DCIM/Camera", "green.png", Color.GREEN, 800, 600, 100);
		welcome();
		long userId = userId();
		ArticleEditActivity editor = openArticle(writtenArticle(userId, "老照片", false), userId);
		AlbumActivity album = insertFromAlbum(editor, R.id.ll_menu_image);
		waitUntil("the grid", () -> album.recyclerView.getChildCount() == 1);
		album.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
		AlbumPreviewActivity preview = (AlbumPreviewActivity) next();
		click(preview.getWindow().getDecorView(), R.id.tv_crop);
		PictureEditActivity edit = (PictureEditActivity) next();
		waitUntil("the picture", () -> edit.editView.cropRegion.sourceBitmap != null);
		View canvas = edit.editView;
		drag(canvas, canvas.getWidth() * 0.2f, canvas.getHeight() * 0.4f, canvas.getWidth() * 0.8f, canvas.getHeight() * 0.6f);
		click(edit.getWindow().getDecorView(), R.id.iv_finish);
		String saved = shadowOf(edit).getResultIntent().getStringExtra("savePath");
		assertEquals("album", new File(saved).getParentFile().getName());
		returnResult(edit, preview);
		click(preview.getWindow().getDecorView(), R.id.tv_menu);
		returnResult(preview, album);
		returnResult(album, editor);
		List<String> paths = contentPaths(editor.chapter.localId, userId, "IMG");
		assertEquals(1, paths.size());
		assertEquals(0, penPixels(BitmapFactory.decodeFile(original.getAbsolutePath())));
		assertTrue(penPixels(BitmapFactory.decodeFile(paths.get(0))) > 100);
	}

	/** D10: a picture block and a video block of an article open in the picture viewer and the video player. */
	@Test
	public void mediaBlocksOpenInViewers() throws Exception {
		welcome();
		long userId = userId();
		long article = writtenArticle(userId, "老照片", false);
		File picture = photo("DCIM/Camera", "green.png", Color.GREEN, 800, 600, 100);
		File video = new File(picture.getParentFile(), "river.mp4");
		java.nio.file.Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		addBlock(userId, article, 2, "IMG", picture.getAbsolutePath());
		addBlock(userId, article, 3, "VIDEO", video.getAbsolutePath());
		ArticleEditActivity editor = openArticle(article, userId);

		tapBlock(editor, 1);
		chooseMenuRow(editor.getString(R.string.articleedit_view_image));
		ImagePreviewActivity viewer = (ImagePreviewActivity) next();
		waitUntil("the picture", () -> viewer.imageView.getDrawable() != null);
		Bitmap shown = ((android.graphics.drawable.BitmapDrawable) viewer.imageView.getDrawable()).getBitmap();
		assertEquals(4 / 3f, shown.getWidth() / (float) shown.getHeight(), 0.02f);
		assertEquals(Color.GREEN, shown.getPixel(5, 5));

		tapBlock(editor, 2);
		chooseMenuRow(editor.getString(R.string.articleedit_view_video));
		VideoPlayerActivity player = (VideoPlayerActivity) next();
		org.robolectric.shadows.ShadowVideoView screen = shadowOf(player.videoView);
		assertEquals(video.getAbsolutePath(), screen.getVideoURIString());
		screen.getOnPreparedListener().onPrepared(null);
		assertEquals(org.robolectric.shadows.ShadowVideoView.START, screen.getCurrentVideoState());
	}

	/**
	 * E7: a tap on the book cover's photo opens the album (one picture); the picked picture goes through the cover crop (500:533)
	 * and the cropped file under cover/ becomes the user's cover photo.
	 */
	@Test
	public void bookCoverPhotoIsPickedAndCropped() throws Exception {
		photo("DCIM/Camera", "green.png", Color.GREEN, 1200, 900, 100);
		photo("DCIM/Camera", "red.png", Color.RED, 1200, 900, 200);
		HomeActivity home = startHome();
		click(home.getWindow().getDecorView(), R.id.ll_article);
		ArticleFragment book = bookFragment(home);
		long userId = login(book, "13800005555");
		writtenArticle(userId, "老照片", true);
		runServices();
		book.loadPages(true);
		waitUntil("the cover", () -> screen(book.bookPageView) && book.bookPageView.bookLayout.coverRect != null);
		android.graphics.RectF photoArea = book.bookPageView.bookLayout.coverRect;
		app.article.render.PageSlot cover = book.bookPageView.flipper.visiblePages.get(0);
		assertEquals(0, cover.pageIndex);
		tapAt(book.bookPageView, photoArea.centerX(), cover.top + photoArea.centerY());

		AlbumActivity album = (AlbumActivity) next();
		waitUntil("the grid", () -> album.recyclerView.getChildCount() == 2);
		// one picture only: a second one picked takes the first one's place
		selectCell(album, 0);
		selectCell(album, 1);
		assertEquals("1", album.selectCountView.getText().toString());
		click(album.getWindow().getDecorView(), R.id.tv_subTitle);
		returnResult(album, home);
		CropActivity crop = (CropActivity) next();
		idle(500);
		click(crop.getWindow().getDecorView(), R.id.btn_ok);
		returnResult(crop, home);

		File saved = new File(AppSettings.getInstance().getCoverData(userId, "KEY_STR_COVER_PHOTO_PATH"));
		assertEquals("cover", saved.getParentFile().getName());
		assertTrue(saved.getName(), saved.getName().startsWith(userId + "-") && saved.getName().endsWith("_cover.jpg"));
		Bitmap cropped = BitmapFactory.decodeFile(saved.getAbsolutePath());
		assertEquals(500 / 533f, cropped.getWidth() / (float) cropped.getHeight(), 0.02f);
		int corner = cropped.getPixel(3, 3);
		assertTrue(Integer.toHexString(corner), Color.red(corner) > 200 && Color.green(corner) < 60);
	}

	/**
	 * D8's rules: a sideways drag over the grid selects; the insert menu allows five pictures, a sixth is refused; the folder list shows each folder
	 * with its count, and a folder picked shows only its pictures.
	 */
	@Test
	public void albumLimitsAndFolders() throws Exception {
		for (int i = 0; i < 6; i++) {
			photo("DCIM/Camera", "p" + i + ".png", Color.GREEN, 200, 200, 100 + i);
		}
		photo("Pictures/WeiXin", "w.png", Color.BLUE, 200, 200, 500);
		welcome();
		long userId = userId();
		ArticleEditActivity editor = openArticle(writtenArticle(userId, "老照片", false), userId);
		AlbumActivity album = insertFromAlbum(editor, R.id.ll_menu_image);
		waitUntil("the grid", () -> album.recyclerView.getChildCount() == 7);
		// a finger drawn sideways over the first row selects what it passes, and drawn back lets go again
		RecyclerView grid = album.recyclerView;
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cellX(grid, 0), cellY(grid, 0), 0));
		for (int cell : new int[] {0, 1, 2, 3, 2}) {
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, MotionEvent.ACTION_MOVE, cellX(grid, cell) + 20, cellY(grid, cell), 0));
		}
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, cellX(grid, 2) + 20, cellY(grid, 2), 0));
		idle(200);
		assertEquals("3", album.selectCountView.getText().toString());
		for (int i = 3; i < 6; i++) {
			selectCell(album, i);
		}
		assertEquals("5", album.selectCountView.getText().toString());
		assertEquals("最多只能选择5张图片", ((android.widget.TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString());

		click(album.getWindow().getDecorView(), R.id.ll_title);
		waitUntil("the folder list", () -> screen(album.getWindow().getDecorView()) && album.lvDirectories.isShown());
		String folders = visibleText(album.lvDirectories);
		assertTrue(folders, folders.contains("Camera\n6") && folders.contains("WeiXin\n1"));
		View weixin = album.lvDirectories.getChildAt(album.lvDirectories.getCount() - 1);
		assertEquals("WeiXin\n1\n", visibleText(weixin));
		weixin.performClick();
		idle(500);
		assertEquals("WeiXin", album.tvTitle.getText().toString());
		assertEquals(1, album.recyclerView.getAdapter().getItemCount());
	}

	/** D9's crop: a picture turned a quarter in the editor's crop mode is saved in portrait. */
	@Test
	public void rotatedPictureIsSavedTurned() throws Exception {
		photo("DCIM/Camera", "green.png", Color.GREEN, 800, 600, 100);
		welcome();
		long userId = userId();
		ArticleEditActivity editor = openArticle(writtenArticle(userId, "老照片", false), userId);
		AlbumActivity album = insertFromAlbum(editor, R.id.ll_menu_image);
		waitUntil("the grid", () -> album.recyclerView.getChildCount() == 1);
		album.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
		AlbumPreviewActivity preview = (AlbumPreviewActivity) next();
		click(preview.getWindow().getDecorView(), R.id.tv_crop);
		PictureEditActivity edit = (PictureEditActivity) next();
		waitUntil("the picture", () -> edit.editView.cropRegion.sourceBitmap != null);
		View root = edit.getWindow().getDecorView();
		click(root, R.id.iv_clip);
		click(root, R.id.iv_clip_rotate);
		idle(500);
		click(root, R.id.tv_clip_done);
		idle(500);
		click(root, R.id.iv_finish);
		Bitmap saved = BitmapFactory.decodeFile(shadowOf(edit).getResultIntent().getStringExtra("savePath"));
		assertEquals(600 / 800f, saved.getWidth() / (float) saved.getHeight(), 0.02f);
	}

	/**
	 * D8 and D10 for videos: the album shows the phone's videos with their lengths; the preview refuses a video
	 * longer than the editor's 15 s, plays a short one, and the short one becomes the article's video block.
	 */
	@Test
	public void pickShortVideoIntoArticle() throws Exception {
		File shortOne = video("river.mp4", 12000, 100);
		video("wedding.mp4", 40000, 200);
		welcome();
		long userId = userId();
		ArticleEditActivity editor = openArticle(writtenArticle(userId, "老照片", false), userId);
		AlbumActivity album = insertFromAlbum(editor, R.id.ll_menu_video);
		waitUntil("the grid", () -> album.recyclerView.getChildCount() == 2);
		assertTrue(visibleText(album.recyclerView.getChildAt(0)).contains("00:12"));
		assertTrue(visibleText(album.recyclerView.getChildAt(1)).contains("00:40"));

		album.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
		AlbumPreviewActivity tooLong = (AlbumPreviewActivity) next();
		click(tooLong.getWindow().getDecorView(), R.id.tv_menu);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(tooLong).getResultCode());
		returnResult(tooLong, album);
		assertTrue(!album.isFinishing() && album.SELECTION_MEDIAS.isEmpty());

		album.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
		AlbumPreviewActivity preview = (AlbumPreviewActivity) next();
		idle(500);
		((app.ui.misc.AlbumViewHolder2) preview.pager.findViewHolderForAdapterPosition(0)).playView.performClick();
		VideoPlayerActivity player = (VideoPlayerActivity) next();
		assertEquals(shortOne.getAbsolutePath(), shadowOf(player.videoView).getVideoURIString());
		click(preview.getWindow().getDecorView(), R.id.tv_menu);
		returnResult(preview, album);
		returnResult(album, editor);
		List<String> paths = contentPaths(editor.chapter.localId, userId, "VIDEO");
		assertEquals(1, paths.size());
		assertEquals(shortOne.length(), new File(paths.get(0)).length());
	}

	// ---------------------------------------------------------------- helpers

	/** Pixels of the picture editor's default pen colour (0xFFFF5151): the original pictures hold none. */
	private static int penPixels(Bitmap bitmap) {
		int count = 0;
		for (int y = 0; y < bitmap.getHeight(); y += 2) {
			for (int x = 0; x < bitmap.getWidth(); x += 2) {
				int c = bitmap.getPixel(x, y);
				if (Color.red(c) > 200 && Color.green(c) < 150) {
					count++;
				}
			}
		}
		return count;
	}

	private static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
		idle(100);
	}

	/** What the display does with the view: draws it (Robolectric has no screen to draw on). */
	private static boolean screen(View v) {
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
		return true;
	}

	private static void tapAt(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(200);
	}

	/** Taps the media of the editor's block at position. */
	private static void tapBlock(ArticleEditActivity editor, int position) {
		editor.recyclerView.scrollToPosition(position);
		idle(200);
		editor.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ll_content_preview).performClick();
		idle(200);
	}

	/** Taps the row of the open menu dialog that reads text. */
	private static void chooseMenuRow(String text) {
		android.widget.ListView menu = latestDialog().findViewById(R.id.lv_menu);
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (visibleText(menu.getChildAt(i)).contains(text)) {
				menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
				idle(200);
				return;
			}
		}
		throw new AssertionError("no " + text + " in " + visibleText(menu));
	}

	private static void addBlock(long userId, long article, int order, String type, String path) {
		WritingDao dao = new WritingDao(RuntimeEnvironment.getApplication());
		dao.openDatabase();
		ContentValues block = new ContentValues();
		block.put("userId", userId);
		block.put("parentId", article);
		block.put("orderNum", order);
		block.put("type", type);
		block.put("path", path);
		block.put("serverId", -1);
		block.put("createTime", System.currentTimeMillis());
		block.put("updateTime", System.currentTimeMillis());
		block.put("pushed", 0);
		block.put("deleted", 0);
		dao.insertContent(block);
		dao.close();
	}

	private HomeActivity startHome() throws Exception {
		Activity welcome = welcome();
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
	private static long login(ArticleFragment book, String phone) throws Exception {
		click(book.getView(), R.id.btn_login);
		Activity wx = next();
		click(wx.getWindow().getDecorView(), R.id.tv_loginPhone);
		Activity login = next();
		((android.widget.EditText) login.findViewById(R.id.et_input)).setText(phone);
		click(login.getWindow().getDecorView(), R.id.tv_achieveCode);
		waitUntil("an SMS code", () -> server.getSmsCode(phone) != null);
		((android.widget.EditText) login.findViewById(R.id.et_put_identify)).setText(server.getSmsCode(phone));
		if (!login.findViewById(R.id.iv_agree).isSelected()) {
			click(login.getWindow().getDecorView(), R.id.ll_agreement);
		}
		click(login.getWindow().getDecorView(), R.id.btn_next);
		waitUntil("login", () -> AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED"));
		idle(500);
		return userId();
	}

	/** A picture taken days ago in the phone's public folder dir, and its MediaStore row. */
	private static File photo(String dir, String name, int color, int width, int height, long ageSeconds) throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), dir);
		folder.mkdirs();
		File file = new File(folder, name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(color);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 5f, paint);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ContentValues row = new ContentValues();
		row.put("_data", file.getAbsolutePath());
		row.put("_size", String.valueOf(file.length()));
		row.put("mime_type", "image/png");
		row.put("width", width);
		row.put("height", height);
		row.put("date_modified", System.currentTimeMillis() / 1000 - ageSeconds);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		return file;
	}

	/** A video filmed days ago in the phone's camera folder: its MediaStore row and what the decoder reads from it. */
	private static File video(String name, long millis, long ageSeconds) throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		folder.mkdirs();
		File file = new File(folder, name);
		java.nio.file.Files.write(file.toPath(), (name + " frames").getBytes());
		org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
		org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
		org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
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

	private static float cellX(RecyclerView grid, int position) {
		View cell = grid.getLayoutManager().findViewByPosition(position);
		return cell.getX() + cell.getWidth() / 3f;
	}

	private static float cellY(RecyclerView grid, int position) {
		View cell = grid.getLayoutManager().findViewByPosition(position);
		return cell.getY() + cell.getHeight() / 2f;
	}

	/** The editor's add button, a row of its insert menu, and the album the row opens. */
	private static AlbumActivity insertFromAlbum(ArticleEditActivity editor, int menuRow) throws Exception {
		click(editor.getWindow().getDecorView(), R.id.ll_edit);
		editor.contentMenu.getContentView().findViewById(menuRow).performClick();
		return (AlbumActivity) next();
	}

	/** Taps the round select mark in the corner of the grid cell at position. */
	private static void selectCell(AlbumActivity album, int position) {
		RecyclerView.ViewHolder cell = album.recyclerView.findViewHolderForAdapterPosition(position);
		cell.itemView.findViewById(R.id.rl_select).performClick();
		idle(100);
	}

	/** The files of an article's blocks of one type, in block order. */
	private static List<String> contentPaths(long article, long userId, String type) {
		WritingDao dao = new WritingDao(RuntimeEnvironment.getApplication());
		dao.openDatabase();
		List<String> paths = new ArrayList<>();
		try (Cursor c = ((SQLiteDatabase) dao.db).rawQuery("SELECT path FROM content WHERE parentId=? AND userId=? AND type=? AND deleted=0 ORDER BY orderNum",
				new String[] {String.valueOf(article), String.valueOf(userId), type})) {
			while (c.moveToNext()) {
				paths.add(c.getString(0));
			}
		} finally {
			dao.close();
		}
		return paths;
	}

	private static long userId() {
		return Long.parseLong(AppSettings.getInstance().getStringSetting("KEY_STR_USERID"));
	}

	/** From the start to the welcome screen; the guest account exists by then. */
	private static Activity welcome() throws Exception {
		start(LauncherActivity.class, new Intent());
		Dialog consent = latestDialog();
		if (consent != null && consent.isShowing()) {
			consent.findViewById(R.id.tv_btn).performClick();
		}
		return next();
	}

	/** An article of this user, written on this phone, with one text block. Returns its local id. */
	private static long writtenArticle(long userId, String title, boolean completed) {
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
		chapter.put("deleted", 0);
		long chapterId = dao.insertChapter(chapter);
		ContentValues article = new ContentValues(chapter);
		article.put("name", title);
		article.put("parentId", chapterId);
		article.put("isArticle", 1);
		article.put("isCompleted", completed ? 1 : 0);
		long articleId = dao.insertChapter(article);
		ContentValues block = new ContentValues();
		block.put("userId", userId);
		block.put("parentId", articleId);
		block.put("orderNum", 1);
		block.put("type", "TXT");
		block.put("txt", "这是外婆家门口的老槐树。");
		block.put("serverId", -1);
		block.put("createTime", now);
		block.put("updateTime", now);
		block.put("pushed", 0);
		block.put("deleted", 0);
		dao.insertContent(block);
		dao.close();
		return articleId;
	}

	/** The article tap in the outline, the sync the loading screen waits for, and the editor it routes to. */
	private static ArticleEditActivity openArticle(long article, long userId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransferActivity.class);
		intent.putExtra("EXTRA_LON_CHAPTERID", article);
		intent.putExtra("EXTRA_LON_USERID", userId);
		intent.putExtra("EXTRA_BOL_ISINVITER", false);
		start(TransferActivity.class, intent);
		runServices();
		ArticleEditActivity editor = (ArticleEditActivity) next();
		runServices();
		idle(500);
		return editor;
	}

	/** Hands a finished screen's result to the screen that started it for a result, as the system does. */
	private static void returnResult(Activity child, Activity caller) {
		assertTrue(child.isFinishing());
		ShadowActivity shadow = shadowOf(child);
		shadowOf(caller).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		idle(300);
	}

	private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

	/** Runs the services the app started, as the system would: one instance per service class. */
	private static void runServices() throws Exception {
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
}
