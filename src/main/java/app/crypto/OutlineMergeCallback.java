/*
 * Merges selected outline chapters into a newly created chapter. onSubmit receives the new
 * chapter's name and inserts it under parentId, at the position of the first item after sorting.
 * It moves every item under the new chapter, numbered from 1, and renumbers the old parent's
 * remaining children. It then patches the list of the current OutlineFragment page and starts two
 * SyncService runs. The kind field records which constructor built the object; onSubmit reads the
 * fields in the kind-1 layout, while toString formats kind 0 as a federation-token description.
 */
package app.crypto;

import app.common.SystemUtils;
import app.dialog.OnCommentSubmitListener;
import app.dialog.ToastHelper;
import app.model.Outline;
import app.model.SyncTask;
import app.ui.misc.ActionListener;
import app.ui.misc.ChapterComparator;
import app.ui.misc.ViewUtils;
import app.writing.WritingDao;

import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.obvetro.memoir.R;
import com.obvetro.memoir.service.SyncService;
import com.obvetro.memoir.ui.HomeActivity;
import com.obvetro.memoir.ui.HomeFragment;
import com.obvetro.memoir.ui.OutlineFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class OutlineMergeCallback implements OnCommentSubmitListener {
	/**
	 * Set to 0, 1 or 2 by the constructor used; in the shown code only toString branches on it.
	 */
	public final int kind;
	public final Object activity;
	public final Object list;
	public final Object fragment;
    public final long parentId;

    @Override
    public final void onSubmit(final String s) {
        final HomeActivity homeActivity = (HomeActivity) this.activity;
        final List items = (List) this.list;
        final long parentId = this.parentId;
        final HomeFragment homeFragment = (HomeFragment) this.fragment;
        homeActivity.getClass();
        // The user id text must parse as a long, otherwise NumberFormatException ends the merge
        // before anything is written.
        final long userId = Long.parseLong(homeFragment.userIdText);
        // Sorting happens before item 0 is read, so both the new chapter's orderNum and
        // oldParentId come from the first item in ChapterComparator order. An empty list throws at
        // get(0).
        Collections.sort(items, new ChapterComparator(1, homeActivity));
        final long position = ((Outline) items.get(0)).position;
        final WritingDao writingDao = new WritingDao(homeActivity);
        writingDao.openDatabase();
        final ContentValues contentValues = new ContentValues();
        contentValues.put("userId", Long.valueOf(userId));
        contentValues.put("name", s);
        contentValues.put("orderNum", Long.valueOf(position));
        contentValues.put("parentId", Long.valueOf(parentId));
        final long currentTimeMillis = System.currentTimeMillis();
        contentValues.put("createTime", Long.valueOf(currentTimeMillis));
        contentValues.put("updateTime", Long.valueOf(currentTimeMillis));
        contentValues.put("pushed", Integer.valueOf(0));
        contentValues.put("isArticle", Integer.valueOf(0));
        contentValues.put("isPublic", Integer.valueOf(1));
        contentValues.put("deleted", Integer.valueOf(0));
        // The new row is written with pushed 0, isArticle 0, isPublic 1, deleted 0 and equal
        // create and update times. Its returned id becomes the parent of the moved items.
        final long insertChapter = writingDao.insertChapter(contentValues);
        writingDao.close();
        ViewUtils.recordEvent(14, "SUC");
        // A negative id is taken as a failed insert: only the failure toast is shown and no item
        // is moved.
        if (insertChapter < 0L) {
            ToastHelper.showToast(homeActivity.getString(R.string.home_merge_fail));
        } else {
            final long oldParentId = ((Outline) items.get(0)).parentId;
            final ArrayList changed = new ArrayList<>();
            final WritingDao writingDao2 = new WritingDao(homeActivity);
            writingDao2.openDatabase();
            // Move the merged items under the new chapter, numbered from 1
            int n2 = 1;
            // Each moved item is changed both in memory and in the database, so the same objects
            // can later be reinserted into the fragment list with matching values. For example,
            // three items get orderNum 1, 2 and 3.
            for (final Outline outline : (List<Outline>) items) {
                outline.parentId = insertChapter;
                outline.position = n2;
                final long currentTimeMillis2 = outline.lastSync = System.currentTimeMillis();
                outline.version = 0;
                final ContentValues contentValues2 = new ContentValues();
                contentValues2.put("parentId", Long.valueOf(insertChapter));
                contentValues2.put("orderNum", Integer.valueOf(n2));
                contentValues2.put("pushed", Integer.valueOf(0));
                contentValues2.put("updateTime", Long.valueOf(currentTimeMillis2));
                writingDao2.updateChapter(outline.localId, contentValues2, userId);
                n2++;
            }
            // Renumber the remaining children of the old parent
            int n3 = 1;
            // Assigns 1, 2, 3 and so on in the order the query returns parentId's children, now
            // including the new chapter, and records only rows whose stored position differs.
            // Returned positions 1, 2, 3, 5 become 1, 2, 3, 4, and only the last row is recorded.
            for (final Outline outline2 : (ArrayList<Outline>) writingDao2.queryChildChapters(parentId, userId)) {
                final long oldPosition = outline2.position;
                final long index = n3;
                if (oldPosition != index) {
                    outline2.position = index;
                    changed.add(outline2);
                }
                n3++;
            }
            // Only the renumbered rows are written back, each with pushed reset to 0 and a fresh
            // updateTime.
            for (final Outline next : (ArrayList<Outline>) changed) {
                final ContentValues contentValues3 = new ContentValues();
                contentValues3.put("orderNum", Long.valueOf(next.position));
                contentValues3.put("pushed", Integer.valueOf(0));
                contentValues3.put("updateTime", Long.valueOf(System.currentTimeMillis()));
                writingDao2.updateChapter(next.localId, contentValues3, userId);
            }
            writingDao2.close();
            if (!items.isEmpty()) {
                homeFragment.selectMode = 1;
                homeFragment.updateSelectIcon();
                // Only the page currently shown in the pager is patched in place; other pages are
                // not touched here.
                final int currentItem = homeFragment.viewPager.getCurrentItem();
                final Fragment page = homeFragment.outlinePagerAdapter.getFragment(currentItem);
                if (page instanceof OutlineFragment) {
                    final OutlineFragment outlineFragment = (OutlineFragment) page;
                    if (!items.isEmpty() && !TextUtils.isEmpty(outlineFragment.userId)) {
                        final long fragmentUserId = Long.parseLong(outlineFragment.userId);
                        final WritingDao writingDao3 = new WritingDao(outlineFragment.getContext());
                        writingDao3.openDatabase();
                        final Outline findChapterById = writingDao3.findChapterById(insertChapter, fragmentUserId);
                        writingDao3.close();
                        if (findChapterById != null) {
                            int n6 = 0;
                            ArrayList outlines;
                            int j;
                            // Find the row just after the old parent
                            while (true) {
                                outlines = outlineFragment.items;
                                if (n6 >= outlines.size()) {
                                    j = -1;
                                    break;
                                }
                                if (((Outline) outlines.get(n6)).localId == oldParentId) {
                                    j = n6 + 1;
                                    break;
                                }
                                n6++;
                            }
                            // j stays -1 when the old parent row is not in the displayed list, and
                            // then the view is left unchanged.
                            if (j >= 0) {
                                int k2 = j;
                                // Walks the old parent's direct children that follow it and stops
                                // at the first sibling whose position is at least the new
                                // chapter's. For a sibling with visible false, k2 jumps past the
                                // rows collectChildren gathers from k2 + 1, so the insert does not
                                // land among them.
                                for (; k2 < outlines.size(); k2++) {
                                    final Outline outline3 = (Outline) outlines.get(k2);
                                    if (outline3.parentId != oldParentId) {
                                        break;
                                    }
                                    if (!outline3.visible) {
                                        final ArrayList children = new ArrayList<>();
                                        outlineFragment.outlineAdapter.collectChildren(children, outline3.localId, k2 + 1);
                                        k2 += children.size();
                                    }
                                    if (outline3.position >= findChapterById.position) {
                                        j = k2;
                                        break;
                                    }
                                }
                                // Whether the loop breaks or runs out, the insert index is where
                                // it stopped. That is the list end if every following row was a
                                // lower-ranked sibling.
                                j = k2;
                                findChapterById.visible = false;
                                outlines.add(j, findChapterById);
                                outlineFragment.outlineAdapter.notifyItemInserted(j);
                                // Removes each moved item's old row by localId, notifying with the
                                // index it had before removal. At most one row per item is
                                // removed.
                                for (final Outline next2 : (List<Outline>) items) {
                                    for (int l = 0; l < outlines.size(); l++) {
                                        final Outline outline4 = (Outline) outlines.get(l);
                                        if (outline4.localId == next2.localId) {
                                            outlines.remove(outline4);
                                            outlineFragment.outlineAdapter.notifyItemRemoved(l);
                                            break;
                                        }
                                    }
                                }
                                // The moved items are reinserted as one block right after the new
                                // chapter, in sorted order and with the positions set above.
                                final int m = outlines.indexOf(findChapterById) + 1;
                                outlines.addAll(m, items);
                                outlineFragment.outlineAdapter.notifyItemRangeInserted(m, items.size());
                                // Copies the renumbered positions into every displayed row with
                                // the same localId, so the view matches the database.
                                for (int n8 = 0; n8 < changed.size(); n8++) {
                                    final Outline outline5 = (Outline) changed.get(n8);
                                    for (int n9 = 0; n9 < outlines.size(); n9++) {
                                        final Outline outline6 = (Outline) outlines.get(n9);
                                        if (outline6.localId == outline5.localId) {
                                            outline6.position = outline5.position;
                                            outlineFragment.outlineAdapter.notifyItemChanged(n9);
                                        }
                                    }
                                }
                                // Clears the selection, sets mode 1 and broadcasts
                                // ACTION_OUTLINE_EDIT, all after the list has been patched.
                                outlineFragment.selectedIds.clear();
                                outlineFragment.mode = 1;
                                outlineFragment.setMode(1);
                                outlineFragment.refreshSelection();
                                SystemUtils.sendAppBroadcast(new Intent(OutlineFragment.ACTION_OUTLINE_EDIT));
                            }
                        }
                    }
                    // Runs whenever the current page is an OutlineFragment, even if the list patch
                    // was skipped.
                    final ActionListener selectionListener = homeFragment.selectionListener;
                    if (selectionListener != null) {
                        selectionListener.updateSelectionViews(outlineFragment.getSelectedChapters());
                    }
                }
            }
            // Two type-2 sync requests are started, one for the old parent and one for the new
            // chapter, since the children of both changed.
            final Intent intent = new Intent(homeActivity, SyncService.class);
            intent.putExtra("type", 2);
            intent.putExtra("userId", userId);
            intent.putExtra("parentId", parentId);
            homeActivity.startService(intent);
            final Intent intent2 = new Intent(homeActivity, SyncService.class);
            intent2.putExtra("type", 2);
            intent2.putExtra("userId", userId);
            intent2.putExtra("parentId", insertChapter);
            homeActivity.startService(intent2);
            ToastHelper.showToast(homeActivity.getString(R.string.home_merge_suc));
        }
    }

    @Override
    public final String toString() {
        // Kind 0 prints list, fragment, activity and parentId as tempAk, tempSk, securityToken and
        // expiration; other kinds use Object.toString.
        switch (this.kind) {
            case 0: {
                final StringBuilder sb = new StringBuilder("OSSFederationToken [tempAk=");
                sb.append((String)this.list);
                sb.append(", tempSk=");
                sb.append((String)this.fragment);
                sb.append(", securityToken=");
                sb.append((String)this.activity);
                sb.append(", expiration=");
                sb.append(this.parentId);
                sb.append("]");
                return sb.toString();
            }
            default:
                return super.toString();
        }
    }
    
    /**
     * Kind 0 stores three strings, with the expiration slot parentId fixed at Long.MAX_VALUE.
     */
    public OutlineMergeCallback(final String o0, final String o2, final String o3) {
        this.kind = 0;
        this.list = o0;
        this.fragment = o2;
        this.activity = o3;
        this.parentId = Long.MAX_VALUE;
    }
    
    /**
     * Kind 1 holds the activity, the selected items, the merge's parent id and the home fragment,
     * which is the layout onSubmit casts to.
     */
    public OutlineMergeCallback(final HomeActivity o0, final ArrayList o2, final long n, final HomeFragment o3) {
        this.kind = 1;
        this.activity = o0;
        this.list = o2;
        this.parentId = n;
        this.fragment = o3;
    }
    
    /**
     * Kind 2 stores a HomeFragment in activity, a SyncTask in list and a List in fragment.
     */
    public OutlineMergeCallback(final long n, final SyncTask o0, final HomeFragment o2, final List o3) {
        this.kind = 2;
        this.activity = o2;
        this.list = o0;
        this.fragment = o3;
        this.parentId = n;
    }
}
