/*
 * Drives Home's two outline tabs under Robolectric. Tab 0 is the reference outline and tab 1 is my
 * outline. Each test logs in by SMS from the "mine" tab, edits the outline through taps and input
 * dialogs, and then checks the result twice: in the local database through WritingDao, and on the
 * server through the user-outlines/query call. The app asks for SyncService starts but does not
 * run them, so sync() drains the recorded starts and runs them on one ServiceController. Each step
 * follows the same order: act on the UI, assert the local rows, call sync(), then wait for the
 * server to agree.
 */
package com.obvetro.memoir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import app.common.AppSettings;
import app.model.Outline;
import app.writing.WritingDao;
import com.obvetro.memoir.service.SyncService;
import com.obvetro.memoir.ui.HomeActivity;
import com.obvetro.memoir.ui.HomeFragment;
import com.obvetro.memoir.ui.LauncherActivity;
import com.obvetro.memoir.ui.OutlineFragment;
import com.obvetro.memoir.ui.OutlineReferFragment;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Home, the reference outline and my outline, each edit kept locally and synced to the server. */
public class HomeJobsTest extends AppTestBase {
	/**
	 * One controller serves the whole test, so every start command reaches the same SyncService
	 * instance; it is built lazily from the first start intent.
	 */
	private ServiceController<SyncService> sync;
	/**
	 * Count of start commands delivered so far, also used as each command's startId, so the ids
	 * run 1, 2, 3 and so on.
	 */
	private int syncStarts;

	static HomeFragment homeFragment(HomeActivity home) {
		return (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.child1);
	}

	/** Taps the "mine" tab as a guest, logs in through the SMS login it opens; returns the user id. */
	static long login(HomeFragment hf, String phone) throws Exception {
		// Tab index 1 is my outline; tapped by a guest, it opens the login screen whose phone
		// login is clicked next.
		hf.pagerSlider.getTabsContainer().getChildAt(1).performClick();
		Activity wx = next();
		click(wx.getWindow().getDecorView(), R.id.tv_loginPhone);
		login(next(), phone);
		// The id is read once the login returns. The wait then makes sure the fragment shows that
		// same id before callers act on the "mine" tab.
		String id = AppSettings.getInstance().getStringSetting("KEY_STR_USERID");
		waitUntil("Home to take the user", () -> id.equals(hf.userIdText));
		// parseLong throws if the setting is empty or not a number, which fails the test.
		return Long.parseLong(id);
	}

	static OutlineFragment mine(HomeFragment hf) {
		// Skips the tap when page 1 is already current; otherwise it switches and idles so the
		// pager settles before the fragment is fetched.
		if (hf.viewPager.getCurrentItem() != 1) {
			hf.pagerSlider.getTabsContainer().getChildAt(1).performClick();
			idle(300);
		}
		return (OutlineFragment) hf.outlinePagerAdapter.getFragment(1);
	}

	/** Types into the shown InputDialog and confirms it. */
	static void input(String text) {
		// The dialog is found by the input field it holds, so any dialog with et_input will do.
		Dialog d = dialogWith(R.id.et_input);
		((EditText) d.findViewById(R.id.et_input)).setText(text);
		click(d.getWindow().getDecorView(), R.id.tv_ok);
		idle(300);
	}

	/** The shown row of a list whose text has the title. */
	static View row(RecyclerView list, String title) {
		// Measures and lays the list out at a fixed 1080x1800 so its visible rows are bound before
		// they are searched; rows that fall outside that area cannot be found.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1800);
		for (int i = 0; i < list.getChildCount(); i++) {
			for (String line : visibleText(list.getChildAt(i)).split("\n")) {
				// A row matches on a line equal to the title or ending in a space plus the title,
				// so a shown "第一章 童年" matches the title "童年".
				if (line.equals(title) || line.endsWith(" " + title)) {
					return list.getChildAt(i);
				}
			}
		}
		// The failure message dumps the list's whole visible text so the rows that were there can
		// be seen.
		throw new AssertionError("no row " + title + " in\n" + visibleText(list));
	}

	/** Runs the SyncService starts the app asked for, as the system would; each folder sync must succeed. */
	private void sync() {
		int before = syncStarts;
		// startSyncs both drains and runs the starts, so this wait delivers the commands itself;
		// it needs at least one new start since the snapshot.
		waitUntil("a sync start", () -> startSyncs() > before);
		idle(1500);
		// A second drain after idling runs any starts that were asked for while the first batch
		// ran.
		startSyncs();
		idle(1500);
		// getBroadcastIntents keeps every broadcast sent so far, so a failed sync from an earlier
		// call also fails every later call.
		for (Intent over : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (SyncService.actionSyncOver.equals(over.getAction())) {
				// An empty failReason counts as success; a missing extra gives null and fails the
				// assert too.
				assertEquals("", over.getStringExtra("failReason"));
			}
		}
	}

	private int startSyncs() {
		Intent intent;
		// getNextStartedService removes each recorded start as it returns it, so the loop ends
		// once every pending start has been seen.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// Starts of other services are used up here and dropped.
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(SyncService.class.getName())) {
				if (sync == null) {
					sync = Robolectric.buildService(SyncService.class, intent).create();
				}
				// The pre-increment gives each command a new startId before it runs.
				sync.withIntent(intent).startCommand(0, ++syncStarts);
			}
		}
		return syncStarts;
	}

	/** The local children of a local folder, in order. */
	static List<Outline> local(long parent, long userId) {
		// Each call opens its own DAO and closes it after one query.
		WritingDao dao = new WritingDao(RuntimeEnvironment.getApplication());
		dao.openDatabase();
		ArrayList<Outline> rows = dao.queryChildChapters(parent, userId);
		dao.close();
		return rows;
	}

	/** The server's outline rows of a user under a server parent id, by position. */
	static List<JSONObject> remote(long userId, long parentId) {
		try {
			// parentId is a server id, with 0 for the top level. Local children, by contrast, are
			// looked up by local id.
			JSONArray list = postForArray("user-outlines/query", new JSONObject().put("userId", userId).put("parentId", parentId));
			List<JSONObject> rows = new ArrayList<>();
			for (int i = 0; i < list.length(); i++) {
				rows.add(list.getJSONObject(i));
			}
			// Rows are sorted by position; optLong gives 0 when the field is missing, so such rows
			// come first.
			rows.sort((a, b) -> Long.compare(a.optLong("position"), b.optLong("position")));
			return rows;
		} catch (Exception e) {
			// Checked exceptions are rethrown as AssertionError so the waitUntil lambdas can call
			// this method.
			throw new AssertionError(e);
		}
	}

	static String remoteTitles(long userId, long parentId) {
		StringBuilder out = new StringBuilder();
		for (JSONObject o : remote(userId, parentId)) {
			// Joins the titles with bare commas, e.g. "甲,乙", and returns an empty string when
			// there are no rows.
			out.append(out.length() == 0 ? "" : ",").append(o.optString("title"));
		}
		return out.toString();
	}

	/** A chapter from Home's "+", an article from its row "+", rename, delete; each reaches the server. */
	@Test
	public void chapterAndArticleCreatedRenamedDeleted() throws Exception {
		HomeActivity home = home();
		HomeFragment hf = homeFragment(home);
		long me = login(hf, "13800005001");
		OutlineFragment of = mine(hf);
		// A newly logged-in user starts with an empty outline.
		assertTrue(of.emptyState.isShown());

		click(hf.getView(), R.id.iv_add);
		input("童年");
		// The local row exists at once, before any sync runs.
		assertEquals("童年", titles(local(0, me)));
		sync();
		waitUntil("the chapter on the server", () -> remoteTitles(me, 0).equals("童年"));
		// The chapter's server id is kept because server children are queried by server parent id,
		// while local children use local ids.
		long chapter = remote(me, 0).get(0).optLong("id");

		row(of.chapterList, "童年").findViewById(R.id.iv_add).performClick();
		input("第一次上学");
		// The chapter's local id, which differs from its server id, is used to read its local
		// children.
		long chapterLocal = local(0, me).get(0).localId;
		assertEquals("第一次上学", titles(local(chapterLocal, me)));
		sync();
		waitUntil("the article on the server", () -> remoteTitles(me, chapter).equals("第一次上学"));
		// isArticle is 1 on the server row for an entry added through a chapter row's "+".
		assertEquals(1, remote(me, chapter).get(0).optInt("isArticle"));

		// iv_select turns on selection mode, iv_gou ticks a row, and the rename or delete item
		// then acts on the ticked rows.
		click(hf.getView(), R.id.iv_select);
		row(of.chapterList, "童年").findViewById(R.id.iv_gou).performClick();
		click(home.getWindow().getDecorView(), R.id.ll_rename_chapter);
		input("童年时光");
		assertEquals("童年时光", titles(local(0, me)));
		sync();
		waitUntil("the new name on the server", () -> remoteTitles(me, 0).equals("童年时光"));

		click(hf.getView(), R.id.iv_select);
		row(of.chapterList, "童年时光").findViewById(R.id.iv_gou).performClick();
		click(home.getWindow().getDecorView(), R.id.ll_delete_chapter);
		click(dialogWith(R.id.tv_message).getWindow().getDecorView(), R.id.tv_ok);
		assertEquals("", titles(local(0, me)));
		sync();
		// Both the chapter and its article must be gone from the server, so a delete has to carry
		// the children with it.
		waitUntil("the chapter gone from the server", () -> remoteTitles(me, 0).isEmpty() && remoteTitles(me, chapter).isEmpty());
		assertTrue(of.items.isEmpty());
	}

	/** A hot topic on Home opens the reference outline at the chapter it names. */
	@Test
	public void hotTopicLocatesItsReferenceChapter() throws Exception {
		HomeFragment hf = homeFragment(home());
		OutlineReferFragment refer = (OutlineReferFragment) hf.outlinePagerAdapter.getFragment(0);
		// The templates load asynchronously; the hot topic is only tapped once they are listed.
		waitUntil("the templates", () -> !refer.visibleChapters.isEmpty());
		hf.hotTopicsView.getChildAt(3).performClick();
		idle(600);
		// selectedPosition indexes visibleChapters; the fourth hot topic must select the chapter
		// with local id 30 and this title.
		Outline selected = (Outline) refer.visibleChapters.get(refer.chapterAdapter.selectedPosition);
		assertEquals(30, selected.localId);
		assertEquals("难忘的事", selected.title);
	}

	/** The reference page lists the templates; "+" on one adds it to my outline, marks it and syncs it. */
	@Test
	public void referenceChapterAddedToMine() throws Exception {
		HomeActivity home = home();
		HomeFragment hf = homeFragment(home);
		long me = login(hf, "13800005002");
		// Login leaves the pager on tab 1, so tab 0 is tapped to return to the reference outline.
		hf.pagerSlider.getTabsContainer().getChildAt(0).performClick();
		idle(300);
		OutlineReferFragment refer = (OutlineReferFragment) hf.outlinePagerAdapter.getFragment(0);
		waitUntil("the templates", () -> !refer.visibleChapters.isEmpty());
		Outline template = (Outline) refer.visibleChapters.get(0);
		android.widget.TextView title = row(refer.chapterList, template.title).findViewById(R.id.tv_chapter_title);
		assertEquals("第一章 童年", title.getText().toString());
		// A template not yet in my outline shows its title in this first colour.
		assertEquals(0xFF888888, title.getCurrentTextColor());

		row(refer.chapterList, template.title).findViewById(R.id.iv_add).performClick();
		click(dialogWith(R.id.tv_message).getWindow().getDecorView(), R.id.tv_ok);
		List<Outline> mine = local(0, me);
		assertEquals(template.title, titles(mine));
		// The copy keeps its template's local id as referenceId, and the server stores the same
		// value in referenceOutlineId.
		assertEquals(template.localId, mine.get(0).referenceId);
		// Adding a template switches the pager to my outline.
		assertEquals(1, hf.viewPager.getCurrentItem());
		sync();
		waitUntil("the chapter on the server", () -> remoteTitles(me, 0).equals(template.title));
		assertEquals(template.localId, remote(me, 0).get(0).optLong("referenceOutlineId"));

		hf.pagerSlider.getTabsContainer().getChildAt(0).performClick();
		idle(300);
		title = row(refer.chapterList, template.title).findViewById(R.id.tv_chapter_title);
		// After it is added, the same template row shows its title in the second colour.
		assertEquals(0xFF333333, title.getCurrentTextColor());

		// a second one: my outline lists it and opens it
		Outline second = (Outline) refer.visibleChapters.get(1);
		row(refer.chapterList, second.title).findViewById(R.id.iv_add).performClick();
		click(dialogWith(R.id.tv_message).getWindow().getDecorView(), R.id.tv_ok);
		OutlineFragment of = mine(hf);
		sync();
		// My outline must list the two added chapters in the order they were added.
		waitUntil("the second chapter in my outline", () -> titles(of.items).equals(template.title + "," + second.title));
		assertEquals(-1, of.lastChapterId);

		// two topics of a third chapter opened on the reference page: the first brings the chapter, opened; the second joins it open; each listed and scrolled to
		Outline third = (Outline) refer.visibleChapters.get(2);
		StringBuilder expected = new StringBuilder(template.title + "," + second.title + "," + third.title);
		// On pass 1 the third chapter's row is tapped so its topics follow it at visibleChapters
		// positions 3 and 4. The expected list then grows by one topic after each pass, to four
		// and then five titles.
		for (int i = 1; i <= 2; i++) {
			hf.pagerSlider.getTabsContainer().getChildAt(0).performClick();
			idle(300);
			if (i == 1) {
				row(refer.chapterList, third.title).performClick();
				idle(300);
			}
			Outline topic = (Outline) refer.visibleChapters.get(2 + i);
			row(refer.chapterList, topic.title).findViewById(R.id.iv_add).performClick();
			click(dialogWith(R.id.tv_message).getWindow().getDecorView(), R.id.tv_ok);
			expected.append(",").append(topic.title);
			sync();
			waitUntil("topic " + i + " in my outline", () -> titles(of.items).equals(expected.toString()) && of.lastChapterId == -1);
		}
	}

	/** A dragged chapter takes its new place; two articles merge into a new chapter; both sync. */
	@Test
	public void dragReordersAndMergeMakesChapter() throws Exception {
		HomeActivity home = home();
		HomeFragment hf = homeFragment(home);
		long me = login(hf, "13800005003");
		OutlineFragment of = mine(hf);
		for (String name : new String[] {"甲", "乙"}) {
			click(hf.getView(), R.id.iv_add);
			input(name);
		}
		sync();
		waitUntil("both chapters on the server", () -> remoteTitles(me, 0).equals("甲,乙"));

		// ItemTouchHelper's calls for a long-press drag of the first row below the second
		app.ui.misc.OutlineDragCallback drag = new app.ui.misc.OutlineDragCallback(of);
		RecyclerView.ViewHolder first = of.chapterList.getChildViewHolder(row(of.chapterList, "甲"));
		drag.onSelectedChanged(first, androidx.recyclerview.widget.ItemTouchHelper.ACTION_STATE_DRAG);
		assertTrue(drag.onMove(of.chapterList, first, of.chapterList.getChildViewHolder(row(of.chapterList, "乙"))));
		row(of.chapterList, "甲"); // the next frame lays the moved rows out
		drag.clearView(of.chapterList, first);
		idle(300);
		// The drop has been written locally, with 乙 now before 甲.
		assertEquals("乙,甲", titles(local(0, me)));
		// the next sync of the top level, here that of a new chapter, carries the new order
		click(hf.getView(), R.id.iv_add);
		input("丙");
		sync();
		waitUntil("the new order on the server", () -> remoteTitles(me, 0).equals("乙,甲,丙"));

		for (String name : new String[] {"文一", "文二"}) {
			row(of.chapterList, "乙").findViewById(R.id.iv_add).performClick();
			input(name);
		}
		sync();
		// After the move, 乙 is the first local row, and its local id reads its local children.
		long yi = local(0, me).get(0).localId;
		// Index 0 after the server rows are sorted by position is 乙's server id.
		long yiServer = remote(me, 0).get(0).optLong("id");
		waitUntil("the articles on the server", () -> remoteTitles(me, yiServer).equals("文一,文二"));
		// a chapter cannot be dropped among its own descendants; another chapter can
		RecyclerView.ViewHolder article = of.chapterList.getChildViewHolder(row(of.chapterList, "文一"));
		// The arguments are the list, the dragged holder and the target holder; a target among the
		// dragged chapter's own articles is refused.
		assertFalse(drag.canDropOver(of.chapterList, of.chapterList.getChildViewHolder(row(of.chapterList, "乙")), article));
		assertTrue(drag.canDropOver(of.chapterList, of.chapterList.getChildViewHolder(row(of.chapterList, "甲")), article));

		click(hf.getView(), R.id.iv_select);
		row(of.chapterList, "文一").findViewById(R.id.iv_gou).performClick();
		row(of.chapterList, "文二").findViewById(R.id.iv_gou).performClick();
		// The merge puts the two ticked articles under a new chapter, which takes their place
		// under 乙.
		click(home.getWindow().getDecorView(), R.id.ll_merge_chapter);
		input("合并");
		assertEquals("合并", titles(local(yi, me)));
		// The merged chapter's local children are the two articles, in their original order.
		assertEquals("文一,文二", titles(local(local(yi, me).get(0).localId, me)));
		sync();
		waitUntil("the merged chapter on the server", () -> remoteTitles(me, yiServer).equals("合并"));
		// The server mirrors the nesting, since the articles sit under the new chapter's server
		// id.
		assertEquals("文一,文二", remoteTitles(me, remote(me, yiServer).get(0).optLong("id")));
	}

	/** B accepts A's invitation, taps "mine" again, picks A and sees A's outline (phones in China: +86 after a log out). */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "zh-rCN")
	public void familyOutlineShownAfterSwitch() throws Exception {
		HomeActivity home = home();
		HomeFragment hf = homeFragment(home);
		long a = login(hf, "13800005011");
		mine(hf);
		click(hf.getView(), R.id.iv_add);
		input("甲的童年");
		sync();
		waitUntil("A's chapter on the server", () -> remoteTitles(a, 0).equals("甲的童年"));
		click(home.getWindow().getDecorView(), R.id.iv_invite);
		com.obvetro.memoir.ui.InviteActivity invite = (com.obvetro.memoir.ui.InviteActivity) next();
		click(invite.getWindow().getDecorView(), R.id.ll_phone_invite);
		((EditText) invite.phoneDialog.dialog.findViewById(R.id.et_write_phone)).setText("13800005012");
		click(invite.phoneDialog.dialog.getWindow().getDecorView(), R.id.btn_confirm);
		// The wait passes once any activity start is recorded after the invite is confirmed.
		waitUntil("the SMS screen", () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
		waitUntil("the invitation in the list", () -> invite.inviteItems.size() == 1);
		// MoreActivity is started directly, and its exit item logs A out before B logs in.
		Activity more = start(com.obvetro.memoir.ui.MoreActivity.class, new Intent());
		click(more.getWindow().getDecorView(), R.id.tv_exit);
		click(dialogWith(R.id.tv_message).getWindow().getDecorView(), R.id.tv_ok);
		waitUntil("the logout", () -> !AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED"));

		// Returns to tab 0 first, because login() taps tab 1 itself.
		hf.pagerSlider.getTabsContainer().getChildAt(0).performClick();
		long b = login(hf, "13800005012");
		Dialog[] question = new Dialog[1];
		// Each poll scans every dialog shown so far and keeps the one that is showing the
		// invitation question.
		waitUntil("the accept-or-refuse dialog", () -> {
			for (Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && visibleText(d.getWindow().getDecorView()).contains(home.getString(R.string.warning_invite_accept))) {
					question[0] = d;
				}
			}
			return question[0] != null;
		});
		click(question[0].getWindow().getDecorView(), R.id.tv_ok);
		// pendingList holds the outline B may now pick, which is A's.
		waitUntil("A among the outlines to pick", () -> hf.pendingList.size() == 1);
		OutlineFragment of = mine(hf);
		// Until an outline is picked, the "mine" fragment still shows B's own outline.
		assertEquals(String.valueOf(b), of.userId);

		hf.pagerSlider.getTabsContainer().getChildAt(1).performClick();
		// Tapping "mine" again opens a picker listing B's own outline and A's.
		ListView users = dialogWith(R.id.lv_menu).findViewById(R.id.lv_menu);
		assertEquals(2, users.getAdapter().getCount());
		// Row 1 names A by number with the +86 prefix, as the test runs with the zh-rCN qualifier.
		assertEquals(home.getString(R.string.home_outline_other, "+8613800005011"), ((android.widget.TextView) users.getAdapter().getView(1, null, users).findViewById(R.id.tv_menu)).getText().toString());
		users.performItemClick(users.getChildAt(1), 1, 1);
		idle(300);
		// The pick stores A's id in KEY_STR_USERID_MODIFY; B's own login id stays in
		// KEY_STR_USERID.
		assertEquals(String.valueOf(a), AppSettings.getInstance().getStringSetting("KEY_STR_USERID_MODIFY"));
		sync();
		waitUntil("A's outline on B's Home", () -> of.items.size() == 1 && ((Outline) of.items.get(0)).title.equals("甲的童年"));
		assertEquals(String.valueOf(a), of.userId);
		// A's rows are now stored locally under A's user id.
		assertEquals("甲的童年", titles(local(0, a)));
	}
}
