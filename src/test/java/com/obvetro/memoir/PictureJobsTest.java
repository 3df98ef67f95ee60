package com.obvetro.memoir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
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
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The album picker, the picture editor, the media viewers and the book-cover crop, reached from the start. */
public class PictureJobsTest extends AppTestBase {

	@Before
	public void mediaStore() {
		installMediaStore();
	}

	/** The editor's insert menu opens the album; two of the phone's pictures picked become picture blocks. */
	@Test
	public void pickPicturesIntoArticle() throws Exception {
		File red = photo("DCIM/Camera", "red.png", Color.RED, 1000, 600, 100);
		File green = photo("DCIM/Camera", "green.png", Color.GREEN, 800, 800, 200);
		photo("Pictures/WeiXin", "blue.png", Color.BLUE, 600, 900, 300);
		welcome();
		long userId = userId();
		ArticleEditActivity editor = EditorJobsTest.openArticle(writtenArticle(userId, "老照片", false), userId);
		AlbumActivity album = EditorJobsTest.insertMenu(editor, R.id.ll_menu_image);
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
	 * A picture opened from the album grid is edited (a doodle stroke) in the picture editor, which saves it
	 * under album/; the edited copy, not the phone's original, becomes the article's picture block.
	 */
	@Test
	public void editedPictureIsTheOneInserted() throws Exception {
		File original = photo("DCIM/Camera", "green.png", Color.GREEN, 800, 600, 100);
		welcome();
		long userId = userId();
		ArticleEditActivity editor = EditorJobsTest.openArticle(writtenArticle(userId, "老照片", false), userId);
		AlbumActivity album = EditorJobsTest.insertMenu(editor, R.id.ll_menu_image);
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

	/** A picture block and a video block of an article open in the picture viewer and the video player. */
	@Test
	public void mediaBlocksOpenInViewers() throws Exception {
		welcome();
		long userId = userId();
		long article = writtenArticle(userId, "老照片", false);
		File picture = photo("DCIM/Camera", "green.png", Color.GREEN, 800, 600, 100);
		File video = new File(picture.getParentFile(), "river.mp4");
		java.nio.file.Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		EditorJobsTest.addBlock(userId, article, 2, "IMG", picture.getAbsolutePath(), null);
		EditorJobsTest.addBlock(userId, article, 3, "VIDEO", video.getAbsolutePath(), null);
		ArticleEditActivity editor = EditorJobsTest.openArticle(article, userId);

		EditorJobsTest.tapMedia(editor, 1);
		EditorJobsTest.chooseMenuRow(editor.getString(R.string.articleedit_view_image));
		ImagePreviewActivity viewer = (ImagePreviewActivity) next();
		waitUntil("the picture", () -> viewer.imageView.getDrawable() != null);
		Bitmap shown = ((android.graphics.drawable.BitmapDrawable) viewer.imageView.getDrawable()).getBitmap();
		assertEquals(4 / 3f, shown.getWidth() / (float) shown.getHeight(), 0.02f);
		assertEquals(Color.GREEN, shown.getPixel(5, 5));

		EditorJobsTest.tapMedia(editor, 2);
		EditorJobsTest.chooseMenuRow(editor.getString(R.string.articleedit_view_video));
		VideoPlayerActivity player = (VideoPlayerActivity) next();
		org.robolectric.shadows.ShadowVideoView screen = shadowOf(player.videoView);
		assertEquals(video.getAbsolutePath(), screen.getVideoURIString());
		screen.getOnPreparedListener().onPrepared(null);
		assertEquals(org.robolectric.shadows.ShadowVideoView.START, screen.getCurrentVideoState());
	}

	/**
	 * A tap on the book cover's photo opens the album (one picture); the picked picture goes through the cover crop (500:533)
	 * and the cropped file under cover/ becomes the user's cover photo.
	 */
	@Test
	public void bookCoverPhotoIsPickedAndCropped() throws Exception {
		photo("DCIM/Camera", "green.png", Color.GREEN, 1200, 900, 100);
		photo("DCIM/Camera", "red.png", Color.RED, 1200, 900, 200);
		HomeActivity home = home();
		click(home.getWindow().getDecorView(), R.id.ll_article);
		ArticleFragment book = BookJobsTest.bookFragment(home);
		long userId = login(home, R.id.btn_login, "13800005555");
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
	 * The album's rules: a sideways drag over the grid selects; the insert menu allows five pictures, a sixth is refused; the folder list shows each folder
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
		ArticleEditActivity editor = EditorJobsTest.openArticle(writtenArticle(userId, "老照片", false), userId);
		AlbumActivity album = EditorJobsTest.insertMenu(editor, R.id.ll_menu_image);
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

	/** The picture editor's crop: a picture turned a quarter in the editor's crop mode is saved in portrait. */
	@Test
	public void rotatedPictureIsSavedTurned() throws Exception {
		photo("DCIM/Camera", "green.png", Color.GREEN, 800, 600, 100);
		welcome();
		long userId = userId();
		ArticleEditActivity editor = EditorJobsTest.openArticle(writtenArticle(userId, "老照片", false), userId);
		AlbumActivity album = EditorJobsTest.insertMenu(editor, R.id.ll_menu_image);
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
	 * For videos: the album shows the phone's videos with their lengths; the preview refuses a video
	 * longer than the editor's 15 s, plays a short one, and the short one becomes the article's video block.
	 */
	@Test
	public void pickShortVideoIntoArticle() throws Exception {
		File shortOne = video("river.mp4", 12000, 100);
		video("wedding.mp4", 40000, 200);
		welcome();
		long userId = userId();
		ArticleEditActivity editor = EditorJobsTest.openArticle(writtenArticle(userId, "老照片", false), userId);
		AlbumActivity album = EditorJobsTest.insertMenu(editor, R.id.ll_menu_video);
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
		// a finger drawn past half a page and held still before it lets go: the preview settles on the next page, and back
		TextView counter = preview.findViewById(R.id.tv_dot);
		swipeAndRest(preview.pager, 0.8f, 0.2f);
		assertEquals(1, preview.pager.getCurrentItem());
		assertEquals("2/2", counter.getText().toString());
		swipeAndRest(preview.pager, 0.2f, 0.8f);
		assertEquals(0, preview.pager.getCurrentItem());
		assertEquals("1/2", counter.getText().toString());
		((app.ui.misc.AlbumPageViewHolder) preview.pager.findViewHolderForAdapterPosition(0)).playView.performClick();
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

	/** A sideways drag (from and to as fractions of the width) whose finger rests before it lifts: no fling. */
	private static void swipeAndRest(View v, float from, float to) {
		float y = v.getHeight() / 4f;
		float x0 = v.getWidth() * from;
		float x1 = v.getWidth() * to;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		for (int i = 1; i <= 20; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * Math.min(i, 10) / 10, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, x1, y, 0));
		idle(1000);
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
		return EditorJobsTest.pictureRow(file, width, height, ageSeconds);
	}

	/** A video filmed days ago in the phone's camera folder: its MediaStore row and what the decoder reads from it. */
	private static File video(String name, long millis, long ageSeconds) throws Exception {
		File file = EditorJobsTest.phoneVideo(name, millis, ageSeconds);
		org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
		org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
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

	/** An article of this user, written on this phone, with one text block. Returns its local id. */
	private static long writtenArticle(long userId, String title, boolean completed) {
		return BookJobsTest.localArticle(userId, title, "这是外婆家门口的老槐树。", null, completed);
	}
}
