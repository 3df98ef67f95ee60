/*
 * Runs SyncService jobs the way the app's screens start them, by an integer type in the start
 * Intent, and checks the outcome on both sides: rows in the local WritingDao database, records
 * from the test server's query endpoints, and the broadcasts a job sends when it ends. Static
 * helpers seed local rows with pushed 0, start one job and block until the service's executor has
 * reached it, and read server outlines and contents back; ProfileJobsTest shares them. The profile
 * tests instead fire the Me page's refresh listener and poll until its syncing flag drops, then
 * read the banner, the status icon and the failure dialog. Tests that point MemoirApiClient at an
 * unreachable port restore the real port in finally, so a failing assertion cannot leave later
 * tests without a server.
 */
package com.obvetro.memoir;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.common.MemoirApiClient;
import app.writing.WritingDao;
import com.obvetro.memoir.service.SyncService;
import com.obvetro.memoir.ui.HomeActivity;
import com.obvetro.memoir.ui.ProfileFragment;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The sync service against the server stand-in, and the profile's full sync. */
public class SyncJobsTest extends AppTestBase {

	// ---- helpers, also used by ProfileJobsTest ----

	/** Waits until the SyncService (one, as the system keeps one while it runs) has run all it was given. */
	static void finishSync() throws Exception {
		// runServices comes first so that a service just asked for by startService is created and
		// entered in services before its executor is looked up; the get() on the empty task then
		// blocks this thread until that executor has run it.
		runServices();
		if (services.containsKey(SyncService.class)) {
			((SyncService) services.get(SyncService.class).get()).executor.submit(() -> { }).get();
		}
		// The closing idle lets whatever the job handed back to the main thread run before callers
		// assert on broadcasts or views.
		idle(200);
	}

	/**
	 * Parent id 0 is the top level, as the tests use it; each entry is read for title, id and
	 * parentId.
	 */
	static JSONArray serverOutlines(long userId, long parentId) throws Exception {
		return postForArray("user-outlines/query", new JSONObject().put("userId", userId).put("parentId", parentId));
	}

	/**
	 * Writes a chapter row straight into the local database with pushed 0, so a type 1 job will
	 * upload it; isArticle is 1 for an article and 0 for a folder, and the local id the dao
	 * returns is handed back.
	 */
	static long insertChapter(long userId, long parentId, String name, long order, boolean article) {
		ContentValues values = new ContentValues();
		values.put("userId", userId);
		values.put("name", name);
		values.put("orderNum", order);
		values.put("parentId", parentId);
		values.put("createTime", System.currentTimeMillis());
		values.put("updateTime", System.currentTimeMillis());
		values.put("pushed", 0);
		values.put("isArticle", article ? 1 : 0);
		return dao(d -> d.insertChapter(values));
	}

	/**
	 * One content row under a local article; orderNum is fixed at 1, and path is null for text and
	 * the file's path for a picture.
	 */
	static long insertContent(long userId, long articleId, String type, String txt, String path) {
		ContentValues values = new ContentValues();
		values.put("userId", userId);
		values.put("parentId", articleId);
		values.put("orderNum", 1);
		values.put("type", type);
		values.put("txt", txt);
		values.put("path", path);
		values.put("createTime", System.currentTimeMillis());
		values.put("updateTime", System.currentTimeMillis());
		values.put("pushed", 0);
		return dao(d -> d.insertContent(values));
	}

	/**
	 * Each call opens its own WritingDao and closes it in finally even if work throws, so no
	 * handle stays open across a sync job; a nested call, as in articleMovedIntoNewFoldersFollows,
	 * holds two handles at once.
	 */
	static <T> T dao(java.util.function.Function<WritingDao, T> work) {
		WritingDao dao = new WritingDao(RuntimeEnvironment.getApplication());
		dao.openDatabase();
		try {
			return work.apply(dao);
		} finally {
			dao.close();
		}
	}

	/** Starts a SyncService job as the app's screens do, and lets it finish. */
	static void sync(int type, long userId, String idName, long id) throws Exception {
		// idName names the single id a job needs (chapterId, contentId or parentId here); pass
		// null for jobs that need none, as types 1, 3 and 4 do.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SyncService.class);
		intent.putExtra("type", type);
		intent.putExtra("userId", userId);
		if (idName != null) {
			intent.putExtra(idName, id);
		}
		// Starting the service is not enough under Robolectric to run the job; finishSync runs it
		// and waits, so callers can assert as soon as sync returns.
		RuntimeEnvironment.getApplication().startService(intent);
		finishSync();
	}

	/**
	 * Null when the server article has no content, which the deletion check relies on.
	 */
	static JSONObject serverContent(long articleId) throws Exception {
		JSONArray list = postForArray("article-contents/queryContent", new JSONObject().put("articleId", articleId));
		return list.length() == 0 ? null : list.getJSONObject(0);
	}

	/**
	 * Keeps the last match, since one test sends the same action from several jobs; null when none
	 * was sent.
	 */
	static Intent lastBroadcast(String action) {
		Intent found = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				found = i;
			}
		}
		return found;
	}

	// ---- tests ----

	/** Types 1, 7, 8 and 4: local work goes up, renames and edits follow, deletions remove it on the server. */
	@Test
	public void localWorkReachesTheServer() throws Exception {
		home();
		long userId = signIn("13800000002");
		// Lets any job started by signing in finish first, so it cannot run alongside the rows
		// seeded next.
		finishSync();
		long folder = insertChapter(userId, 0, "求学", 1, false);
		long article = insertChapter(userId, folder, "第一天上学", 1, true);
		long content = insertContent(userId, article, "TXT", "背着新书包", null);

		// Type 1 uploads every unpushed row; the article has to land under the folder's new server
		// id, which the query by that id checks.
		sync(1, userId, null, 0);
		JSONArray top = serverOutlines(userId, 0);
		assertEquals(1, top.length());
		assertEquals("求学", top.getJSONObject(0).getString("title"));
		JSONObject serverArticle = serverOutlines(userId, top.getJSONObject(0).getLong("id")).getJSONObject(0);
		assertEquals("第一天上学", serverArticle.getString("title"));
		assertEquals("背着新书包", serverContent(serverArticle.getLong("id")).getString("txt"));
		// The broadcast lists local chapter ids, folder before article.
		assertArrayEquals(new long[]{folder, article}, lastBroadcast(SyncService.actionQueryNonUploadOver).getLongArrayExtra("chapterIds"));

		// 重命名（type 7）与修改内容（type 8）
		ContentValues rename = new ContentValues();
		rename.put("name", "上学第一天");
		rename.put("pushed", 0);
		// Each local edit sets pushed back to 0 together with the new value before the job for
		// that one row runs.
		dao(d -> d.updateChapter(article, rename, userId));
		sync(7, userId, "chapterId", article);
		assertEquals("上学第一天", serverOutlines(userId, top.getJSONObject(0).getLong("id")).getJSONObject(0).getString("title"));

		ContentValues edit = new ContentValues();
		edit.put("txt", "背着妈妈缝的新书包");
		edit.put("pushed", 0);
		dao(d -> d.updateContent(content, edit, userId));
		sync(8, userId, "contentId", content);
		assertEquals("背着妈妈缝的新书包", serverContent(serverArticle.getLong("id")).getString("txt"));
		assertEquals(content, lastBroadcast(SyncService.actionModifyContentOver).getLongExtra("contentId", -1));

		// 删除（type 4）：先删内容，再删文章
		ContentValues deleted = new ContentValues();
		// Deleting here only flags rows with deleted 1; type 4 must remove the content and the
		// article on the server and then drop the flagged rows locally, so both deleted queries
		// end empty.
		deleted.put("deleted", 1);
		dao(d -> d.updateContent(content, deleted, userId));
		dao(d -> d.updateChapter(article, deleted, userId));
		sync(4, userId, null, 0);
		assertEquals(null, serverContent(serverArticle.getLong("id")));
		assertEquals(0, serverOutlines(userId, top.getJSONObject(0).getLong("id")).length());
		// The cast to int makes the call resolve to assertEquals(long, long); with an Integer it
		// would be ambiguous with the Object overload.
		assertEquals(0, (int) dao(d -> d.queryDeletedContents(userId).size() + d.queryDeletedChapters(userId).size()));
	}

	/** Type 3 uploads the file of a picture whose row is on the server without its file. */
	@Test
	public void pictureFileIsUploaded() throws Exception {
		home();
		long userId = signIn("13800000003");
		finishSync();
		long article = insertChapter(userId, 0, "全家福", 1, true);
		sync(1, userId, null, 0);
		long serverArticle = serverOutlines(userId, 0).getJSONObject(0).getLong("id");
		// The IMG content is created on the server with no url, and the local row is bound to it
		// through serverId below, so type 3 finds a row on both sides whose file exists only
		// locally.
		JSONObject created = post("article-contents/createContent", new JSONObject().put("userId", userId).put("articleId", serverArticle)
				.put("type", "IMG").put("position", 1));
		File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
		// A small 8x8 JPEG is enough to give the upload a non-empty file, which the length check
		// on the server copy confirms.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		long content = insertContent(userId, article, "IMG", "", picture.getPath());
		ContentValues bound = new ContentValues();
		bound.put("serverId", created.getLong("id"));
		dao(d -> d.updateContent(content, bound, userId));

		sync(3, userId, null, 0);
		String url = serverContent(serverArticle).getString("url");
		assertTrue(url, url.contains("/files/memoir/content/"));
		// The 7 skips the characters of /files/, so /files/memoir/content/a.jpg gives the stored
		// key memoir/content/a.jpg.
		assertTrue(server.getFile(url.substring(url.indexOf("/files/") + 7)).length > 0);
		// The job also writes the server url back into the local content row.
		assertEquals(url, dao(d -> d.findContentById(content, userId)).url);
		// actionOperationOver carries the local article id, not the content id.
		assertArrayEquals(new long[]{article}, lastBroadcast(SyncService.actionOperationOver).getLongArrayExtra("chapterIds"));
	}

	/** Type 2: a folder renamed on both sides keeps the local version as a conflict copy next to the server's. */
	@Test
	public void folderEditedOnBothSidesKeepsBoth() throws Exception {
		home();
		long userId = signIn("13800000004");
		finishSync();
		long folder = insertChapter(userId, 0, "工作", 1, false);
		sync(1, userId, null, 0);
		JSONObject onServer = serverOutlines(userId, 0).getJSONObject(0);
		// The 1.1 s pause puts the server edit clearly after the upload in time, so the job sees a
		// server change made since the last sync.
		Thread.sleep(1100);
		send("user-outlines/updateOutline", new JSONObject(onServer.toString()).put("title", "我的工作"));
		ContentValues rename = new ContentValues();
		rename.put("name", "第一份工作");
		rename.put("pushed", 0);
		dao(d -> d.updateChapter(folder, rename, userId));

		// Type 2 syncs the children of one parent, here the top level.
		sync(2, userId, "parentId", 0);
		// Neither rename is lost: the local one is kept under a name prefixed with 冲突 and the
		// server's stays, so each side then holds two folders.
		assertEquals("冲突 第一份工作,我的工作", titles(dao(d -> d.queryChildChapters(0, userId))));
		JSONArray top = serverOutlines(userId, 0);
		assertEquals(2, top.length());
		Intent over = lastBroadcast(SyncService.actionSyncOver);
		assertTrue(over.getBooleanExtra("hasChange", false));
		// A job without errors sends an empty failReason, not null.
		assertEquals("", over.getStringExtra("failReason"));
	}

	/** Type 2: an article another device moved into two new folders follows them down, the folders made in their chain. */
	@Test
	public void articleMovedIntoNewFoldersFollows() throws Exception {
		home();
		long userId = signIn("13800000007");
		finishSync();
		long folder = insertChapter(userId, 0, "工作", 1, false);
		long article = insertChapter(userId, folder, "第一天上班", 1, true);
		sync(1, userId, null, 0);
		JSONObject onServer = serverOutlines(userId, serverOutlines(userId, 0).getJSONObject(0).getLong("id")).getJSONObject(0);
		JSONObject family = post("user-outlines/createOutline", new JSONObject().put("userId", userId).put("parentId", 0)
				.put("title", "家庭").put("position", 2).put("isArticle", 0));
		JSONObject photos = post("user-outlines/createOutline", new JSONObject().put("userId", userId).put("parentId", family.getLong("id"))
				.put("title", "照片").put("position", 1).put("isArticle", 0));
		Thread.sleep(1100);
		// The article is moved on the server under 照片 inside 家庭, two folders the local side has
		// never seen.
		send("user-outlines/updateOutline", new JSONObject(onServer.toString()).put("parentId", photos.getLong("id")));

		// The job runs for the article's old local folder; it must create 家庭 and then 照片 locally,
		// parent before child, and re-parent the article, which the two lookups up the parent
		// chain check.
		sync(2, userId, "parentId", folder);
		app.model.Outline localPhotos = dao(d -> d.findChapterById(dao(d2 -> d2.findChapterById(article, userId)).parentId, userId));
		assertEquals("照片", localPhotos.title);
		assertEquals("家庭", dao(d -> d.findChapterById(localPhotos.parentId, userId)).title);
		assertEquals("", lastBroadcast(SyncService.actionSyncOver).getStringExtra("failReason"));
	}

	/** Type 6: an article's contents meet both ways; another device's edit and addition come down, a local addition goes up. */
	@Test
	public void articleContentsMeetBothWays() throws Exception {
		home();
		long userId = signIn("13800000006");
		finishSync();
		long article = insertChapter(userId, 0, "全家福", 1, true);
		insertContent(userId, article, "TXT", "第一段", null);
		sync(1, userId, null, 0);
		long serverArticle = serverOutlines(userId, 0).getJSONObject(0).getLong("id");
		JSONObject first = serverContent(serverArticle);
		Thread.sleep(1100);
		send("article-contents/updateContent", new JSONObject(first.toString()).put("txt", "第一段（改）"));
		send("article-contents/createContent", new JSONObject().put("userId", userId).put("articleId", serverArticle)
				.put("type", "TXT").put("txt", "第二段").put("position", 2));
		// The server now holds an edited first paragraph and a new second, and the local side an
		// unpushed third, so type 6 has work in each direction.
		insertContent(userId, article, "TXT", "第三段", null);

		sync(6, userId, "parentId", article);
		// A TreeSet sorts the texts so the check does not depend on row order; by character code
		// 第三段 sorts before 第二段.
		Set<String> local = new java.util.TreeSet<>();
		for (app.model.MediaItem m : dao(d -> d.queryContentsByParent(article, userId))) {
			local.add(m.txt);
		}
		assertEquals("[第一段（改）, 第三段, 第二段]", local.toString());
		JSONArray onServer = postForArray("article-contents/queryContent", new JSONObject().put("articleId", serverArticle));
		// Three contents on the server means the local 第三段 went up once and nothing was
		// duplicated.
		assertEquals(3, onServer.length());
		assertTrue(lastBroadcast(SyncService.actionSyncArticleOver).getBooleanExtra("hasChange", false));
		assertEquals(article, lastBroadcast(SyncService.actionModifyOver).getLongExtra("chapterId", -1));
	}

	/** Pull to refresh on Me walks the folders, then the articles, and brings another device's work down. */
	@Test
	public void profileFullSyncPullsAnotherDevicesOutline() throws Exception {
		HomeActivity home = home();
		long userId = signIn("13800000001");
		// The folder, article and content exist only on the server, as another device would leave
		// them, so the full sync must bring all three levels down.
		JSONObject folder = post("user-outlines/createOutline", new JSONObject().put("userId", userId).put("parentId", 0)
				.put("title", "童年").put("position", 1).put("isArticle", 0));
		JSONObject article = post("user-outlines/createOutline", new JSONObject().put("userId", userId).put("parentId", folder.getLong("id"))
				.put("title", "我的出生").put("position", 1).put("isArticle", 1));
		send("article-contents/createContent", new JSONObject().put("userId", userId).put("articleId", article.getLong("id"))
				.put("type", "TXT").put("txt", "那年冬天很冷").put("position", 1));

		ProfileFragment profile = openProfile(home);
		// Stages are sampled only when the poll runs, so the check asks for these texts to be
		// among those seen, not for an exact sequence.
		Set<String> stages = pullToSync(profile);
		assertTrue(stages.toString(), stages.contains("正在同步大纲: 根目录") && stages.contains("正在同步大纲: 童年")
				&& stages.contains("正在同步文章内容: 我的出生 (0/1)"));
		idle(1500);
		// After 1.5 s more the floating banner is gone and the icon shows the success drawable,
		// compared by the resource id it was created from.
		assertEquals(View.GONE, profile.llSyncStatusFloating.getVisibility());
		assertEquals(View.VISIBLE, profile.ivSyncStatus.getVisibility());
		assertEquals(R.drawable.profile_syn_suc1, shadowOf(profile.ivSyncStatus.getDrawable()).getCreatedFromResId());
		long localFolder = dao(d -> d.queryChildChapters(0, userId)).get(0).localId;
		ArrayList<app.model.Outline> articles = dao(d -> d.queryChildChapters(localFolder, userId));
		assertEquals("我的出生", titles(articles));
		assertEquals("那年冬天很冷", dao(d -> d.queryContentsByParent(articles.get(0).localId, userId)).get(0).txt);
	}

	/** Failure: with the server out of reach and the banner closed, the walk still ends and the status icon lists what failed. */
	@Test
	public void profileFullSyncShowsFailures() throws Exception {
		HomeActivity home = home();
		signIn("13800000005");
		ProfileFragment profile = openProfile(home);
		// Port 1 on localhost refuses connections, so every request fails with Connection refused;
		// finally restores the test server's port.
		MemoirApiClient.setServer("http://127.0.0.1:1");
		try {
			((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(profile.swipeRefresh, "mListener")).onRefresh();
			// Closing the banner must not stop the walk: syncing stays true and the loop below
			// waits for its end.
			click(profile.getView(), R.id.iv_sync_close);
			assertTrue(profile.syncing);
			waitUntil("the full sync", () -> {
				runServices();
				return !profile.syncing;
			});
		} finally {
			MemoirApiClient.setServer("http://127.0.0.1:" + server.getPort());
		}
		idle(1500);
		assertEquals(View.VISIBLE, profile.ivSyncStatus.getVisibility());
		assertEquals(R.drawable.profile_syn_fail1, shadowOf(profile.ivSyncStatus.getDrawable()).getCreatedFromResId());
		profile.ivSyncStatus.performClick();
		idle(300);
		String text = visibleText(latestDialog().getWindow().getDecorView());
		// The dialog names each failed step by kind and title, the root folder here, together with
		// the exception message.
		assertTrue(text, text.startsWith("同步失败") && text.contains("• [章节] 根目录") && text.contains("Connection refused"));
	}

	/** Failure of the articles, synced all at once: each failed article is listed under its own name. */
	@Test
	public void profileFullSyncNamesEachFailedArticle() throws Exception {
		HomeActivity home = home();
		long userId = signIn("13800000009");
		for (String title : new String[] {"拜师", "学艺"}) {
			send("user-outlines/createOutline", new JSONObject().put("userId", userId).put("parentId", 0)
					.put("title", title).put("position", 1).put("isArticle", 1));
		}
		ProfileFragment profile = openProfile(home);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(profile.swipeRefresh, "mListener")).onRefresh();
		waitUntil("the article stage", () -> {
			// The check comes before runServices so the poll does not run the article jobs before
			// the server is cut off.
			if (profile.pendingArticles.size() == 2) {
				return true;
			}
			runServices();
			return false;
		});
		// The server is cut only once both articles are queued, so the folder stage succeeds and
		// only the article stage fails.
		MemoirApiClient.setServer("http://127.0.0.1:1");
		try {
			waitUntil("the full sync", () -> {
				runServices();
				return !profile.syncing;
			});
		} finally {
			MemoirApiClient.setServer("http://127.0.0.1:" + server.getPort());
		}
		idle(1500);
		profile.ivSyncStatus.performClick();
		idle(300);
		String text = visibleText(latestDialog().getWindow().getDecorView());
		assertTrue(text, text.contains("• [文章内容] 拜师") && text.contains("• [文章内容] 学艺"));
	}

	static ProfileFragment openProfile(HomeActivity home) {
		// Clicking ll_wo puts ProfileFragment into child3, where it is looked up after half a
		// second of idling.
		click(home.getWindow().getDecorView(), R.id.ll_wo);
		idle(500);
		return (ProfileFragment) home.getSupportFragmentManager().findFragmentById(R.id.child3);
	}

	/** Pulls the Me page down and runs the sync it starts to its end; returns the banner texts seen. */
	static Set<String> pullToSync(ProfileFragment profile) {
		// A LinkedHashSet keeps each banner text once, in the order first seen.
		Set<String> stages = new LinkedHashSet<>();
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(profile.swipeRefresh, "mListener")).onRefresh();
		waitUntil("the full sync", () -> {
			runServices();
			stages.add(profile.tvSyncStatus.getText().toString());
			return !profile.syncing;
		});
		return stages;
	}
}
