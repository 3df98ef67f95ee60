/*
 * Handles the submitted text of a rename dialog for one outline entry. The database is written
 * first. Only if that succeeds are the in-memory Outline, the visible row and the home selection
 * state updated, the sync started and the edit broadcast. A failed write shows a failure toast and
 * leaves everything else as it was.
 */
package callbacks;

import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.common.AppUtils;
import app.common.SystemUtils;
import app.dialog.OnCommentSubmitListener;
import app.dialog.ToastHelper;
import app.model.Outline;
import app.writing.WritingDao;

import com.obvetro.memoir.R;
import com.obvetro.memoir.service.SyncService;
import com.obvetro.memoir.ui.HomeActivity;
import com.obvetro.memoir.ui.HomeFragment;
import com.obvetro.memoir.ui.OutlineFragment;

/**
 * Renames the one chosen chapter or article of the home outline: the row is written with
 * pushed = 0, the shown row takes the new title, selection ends, and SyncService type 7 pushes the
 * rename.
 */
public final class RenameChapterListener implements OnCommentSubmitListener {
    public final HomeActivity activity;
    public final String oldTitle;
    public final Outline outline;
    public final HomeFragment fragment;
    public final int action;

    public RenameChapterListener(HomeActivity activity, String oldTitle, Outline outline, HomeFragment fragment, int action) {
        this.activity = activity;
        this.oldTitle = oldTitle;
        this.outline = outline;
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void onSubmit(String title) {
        // An unchanged title needs no write.
        if (title.equals(oldTitle) || TextUtils.isEmpty(fragment.userIdText)) {
            return;
        }
        // The empty check above ensures userIdText has text before it is parsed; this id limits
        // both the update and the sync.
        long userId = Long.parseLong(fragment.userIdText);
        WritingDao dao = new WritingDao(activity);
        dao.openDatabase();
        ContentValues values = new ContentValues();
        values.put("name", title);
        values.put("updateTime", System.currentTimeMillis());
        // pushed = 0 flags the row for the sync started below.
        values.put("pushed", Integer.valueOf(0));
        // The row is matched by the outline's localId together with userId, and a false result is
        // treated as failure.
        boolean updated = dao.updateChapter(outline.localId, values, userId);
        // The database is closed before the result is checked, so both outcomes leave it closed.
        dao.close();
        if (!updated) {
            ToastHelper.showToast(activity.getString(R.string.home_rename_fail));
            return;
        }
        // Changed only after the write succeeds, so a failure keeps the old title in memory.
        outline.title = title;

        // selectMode 1 and updateSelectIcon take the home screen out of selection.
        fragment.selectMode = 1;
        fragment.updateSelectIcon();
        // Only the page the pager shows now is refreshed; if it is not an OutlineFragment, its
        // list and selection stay as they are, but the sync still runs.
        Fragment page = fragment.outlinePagerAdapter.getFragment(fragment.viewPager.getCurrentItem());
        if (page instanceof OutlineFragment) {
            OutlineFragment outlineFragment = (OutlineFragment) page;
            // Finds the first row with the same localId and redraws only that row.
            for (int i = 0; i < outlineFragment.items.size(); i++) {
                Outline item = (Outline) outlineFragment.items.get(i);
                if (item.localId == outline.localId) {
                    item.title = title;
                    outlineFragment.outlineAdapter.notifyItemChanged(i);
                    break;
                }
            }
            // The page's selection is cleared and it is put back in mode 1 before refreshing, and
            // then the listener gets the selected chapters after the reset.
            outlineFragment.selectedIds.clear();
            outlineFragment.mode = 1;
            outlineFragment.setMode(1);
            outlineFragment.refreshSelection();
            if (fragment.selectionListener != null) {
                fragment.selectionListener.updateSelectionViews(outlineFragment.getSelectedChapters());
            }
        }

        // Type 7 with userId and chapterId asks SyncService to push this chapter's new name.
        Intent intent = new Intent(activity, SyncService.class);
        intent.putExtra("type", 7);
        intent.putExtra("userId", userId);
        intent.putExtra("chapterId", outline.localId);
        AppUtils.startServiceSafely(activity, intent);
        // Receivers listening for ACTION_OUTLINE_EDIT learn that the outline changed.
        SystemUtils.sendAppBroadcast(new Intent(OutlineFragment.ACTION_OUTLINE_EDIT));
        ToastHelper.showToast(activity.getString(R.string.home_rename_suc));
    }
}
