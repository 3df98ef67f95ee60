/*
 * Keeps the open article editor in step with sync results from SyncService and with the editor's
 * own public-flag change. For a finished article sync it reloads the chapter's contents from
 * WritingDao and merges them into the activity's items, either by a full reset or by targeted
 * adapter notifications. For a public-flag change it reloads the chapter and refreshes the
 * visibility toggle, and for a finished content edit it refreshes that one item in place. Each
 * branch ignores broadcasts for another chapter or user and opens and closes its own DAO around
 * its query.
 */
package app.ui.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.common.Logger;
import app.model.ArticleNode;
import app.model.MediaItem;
import app.model.Outline;
import app.writing.WritingDao;

import com.obvetro.memoir.R;
import com.obvetro.memoir.service.SyncService;
import com.obvetro.memoir.ui.ArticleEditActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class ArticleEditSyncReceiver extends BroadcastReceiver {

    public final ArticleEditActivity activity;

    public ArticleEditSyncReceiver(ArticleEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // An intent without an action can match no branch, so it is dropped before any string
        // comparison.
        if (action == null) {
            return;
        }
        boolean isSyncArticleOver = SyncService.actionSyncArticleOver.equals(action);
        int index = 0;
        ArticleEditActivity articleEditActivity = this.activity;
        if (isSyncArticleOver) {
            // The progress bar is hidden for every article-sync broadcast before the chapter and
            // user checks, so a sync for another chapter still ends the spinner.
            View view = articleEditActivity.progressBar;
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            long parentId = intent.getLongExtra("parentId", -1L);
            intent.getStringExtra("failReason");
            long userId = intent.getLongExtra("userId", -1L);
            long chapterId = articleEditActivity.chapter.localId;
            if (parentId != chapterId || userId != articleEditActivity.userId) {
                return;
            }
            if (parentId == chapterId) {
                WritingDao dao = new WritingDao(articleEditActivity);
                dao.openDatabase();
                ArrayList<MediaItem> queryContentsByParent = dao.queryContentsByParent(articleEditActivity.chapter.localId, articleEditActivity.userId);
                dao.close();
                // Current items keyed by localId (boxed to Long); if two items share a localId,
                // the later one overwrites the earlier.
                HashMap hashMap = new HashMap();
                Iterator<MediaItem> it = articleEditActivity.items.iterator();
                while (it.hasNext()) {
                    MediaItem next = it.next();
                    hashMap.put(next.localId, next);
                }
                ArrayList matched = new ArrayList();
                ArrayList removed = new ArrayList();
                // Starts as a copy of every current item; each one matched by a fresh record is
                // taken out below, leaving only items no longer in the database.
                removed.addAll(articleEditActivity.items);
                Iterator<MediaItem> it2 = queryContentsByParent.iterator();
                int orderUnchanged = 1;
                while (it2.hasNext()) {
                    MediaItem fresh = it2.next();
                    long localId = fresh.localId;
                    if (hashMap.containsKey(localId)) {
                        MediaItem existing = (MediaItem) hashMap.get(localId);
                        removed.remove(existing);
                        matched.add(existing);
                        // A single matched item whose stored position differs from the fresh one
                        // is enough to force the full reload below.
                        if (existing.position != fresh.position) {
                            orderUnchanged = 0;
                        }
                    }
                }
                // Order changed, so the list is replaced wholesale: clearing and notifying first,
                // then adding and notifying again, gives the adapter an empty state in between.
                if (orderUnchanged == 0) {
                    if (!articleEditActivity.items.isEmpty()) {
                        articleEditActivity.items.clear();
                        articleEditActivity.adapter.notifyDataSetChanged();
                    }
                    articleEditActivity.items.addAll(queryContentsByParent);
                    articleEditActivity.adapter.notifyDataSetChanged();
                } else {
                    // Order kept, so stale items are removed one at a time; indexOf is evaluated
                    // after each earlier removal, so every notifyItemRemoved index matches the
                    // list at that moment.
                    Iterator it3 = removed.iterator();
                    while (it3.hasNext()) {
                        int indexOf = articleEditActivity.items.indexOf(it3.next());
                        if (indexOf >= 0) {
                            articleEditActivity.items.remove(indexOf);
                            articleEditActivity.adapter.notifyItemRemoved(indexOf);
                        }
                    }
                    // Walks the fresh list by index: known items are swapped for their fresh copy
                    // where they sit, new ones are inserted at the fresh index. Example: items [A,
                    // B] and fresh [A, C] with unchanged positions; B is removed leaving [A], then
                    // A is replaced at 0 and C inserted at 1, giving [A, C].
                    while (index < queryContentsByParent.size()) {
                        MediaItem fresh = queryContentsByParent.get(index);
                        if (hashMap.containsKey(fresh.localId)) {
                            MediaItem existing = (MediaItem) hashMap.get(fresh.localId);
                            int indexOf2 = articleEditActivity.items.indexOf(existing);
                            if (indexOf2 >= 0) {
                                articleEditActivity.items.set(indexOf2, fresh);
                                articleEditActivity.adapter.notifyItemChanged(indexOf2);
                            }
                        } else {
                            articleEditActivity.items.add(index, fresh);
                            articleEditActivity.adapter.notifyItemInserted(index);
                        }
                        index++;
                    }
                }
                // Runs after either merge path, so the empty-state view reflects the final item
                // count.
                articleEditActivity.updateEmptyView();
            }
        } else if (action.equals(ArticleEditActivity.ACTION_ARTICLE_PUBLIC_CHANGE)) {
            if (articleEditActivity.chapter == null) {
                return;
            }
            WritingDao dao = new WritingDao(articleEditActivity);
            dao.openDatabase();
            Outline outline = dao.findChapterById(articleEditActivity.chapter.localId, articleEditActivity.userId);
            dao.close();
            if (outline == null) {
                return;
            }
            // The reloaded record is used only when it is an ArticleNode; any other Outline kind
            // leaves the editor unchanged.
            if (!(outline instanceof ArticleNode)) {
                return;
            }
            articleEditActivity.chapter = (ArticleNode) outline;
            // publicFlag 1 means public for both the toggle and its label; any other value shows
            // private.
            articleEditActivity.eyeButton.setSelected(articleEditActivity.chapter.publicFlag == 1);
            articleEditActivity.eyeLabel.setText(articleEditActivity.chapter.publicFlag == 1 ? R.string.articleedit_public : R.string.articleedit_private);
            articleEditActivity.updateSaveTime();
        } else if (action.equals(SyncService.actionModifyContentOver)) {
            long contentId = intent.getLongExtra("contentId", -1L);
            long userId = intent.getLongExtra("userId", -1L);
            if (userId != articleEditActivity.userId) {
                return;
            }
            articleEditActivity.updateSaveTime();
            // Finds the first item with the edited contentId; copyFrom updates that object in
            // place, so the list keeps the same instance and only that row is rebound. With no
            // match nothing is reloaded, but the save time is still updated and the log line still
            // written.
            while (true) {
                if (index >= articleEditActivity.items.size()) {
                    break;
                }
                MediaItem item = (MediaItem) articleEditActivity.items.get(index);
                if (item.localId == contentId) {
                    WritingDao dao = new WritingDao(articleEditActivity);
                    dao.openDatabase();
                    item.copyFrom(dao.findContentById(contentId, userId));
                    dao.close();
                    articleEditActivity.adapter.notifyItemChanged(index);
                    break;
                }
                index++;
            }
            Logger.debug("sync", "Content同步完成: contentId=" + contentId + ", userId=" + userId);
        }
    }
}
