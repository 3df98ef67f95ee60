/*
 * Handles a chosen menu entry for one media block in the article editor. The listener holds the
 * activity, the block, its adapter position and an actionType. actionType 0 matches the id against
 * the image entries, and any other value matches it against the video entries. Delete clears the
 * block's media in memory and in the database, redraws the row and asks the activity to sync the
 * block. Replace hands off to the activity's picker, and view opens a viewer activity.
 */
package app.ui.misc;

import android.content.ContentValues;
import android.content.Intent;

import app.dialog.SelectionCallback;
import app.model.MediaItem;
import app.writing.WritingDao;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.ArticleEditActivity;
import com.obvetro.memoir.ui.ImagePreviewActivity;
import com.obvetro.memoir.ui.VideoPlayerActivity;

public final class ArticleEditMenuListener implements SelectionCallback {
    public final int actionType;
    public final ArticleEditActivity activity;
    public final MediaItem item;
    public final int position;

    public ArticleEditMenuListener(ArticleEditActivity activity, MediaItem item, int position, int actionType) {
        this.activity = activity;
        this.item = item;
        this.position = position;
        this.actionType = actionType;
    }

    @Override
    public final void onSelect(int id) {
        ArticleEditActivity act = this.activity;
        int pos = this.position;
        MediaItem menuItem = this.item;
        // An id that matches none of the entries in its branch does nothing.
        if (this.actionType == 0) {
            if (id == R.string.articleedit_delete_image) {
                WritingDao dao = new WritingDao(act);
                dao.openDatabase();

                // The in-memory item is cleared first so that notifyItemChanged redraws the row
                // without media. The same syncTime is written as the row's updateTime, so both
                // carry one timestamp.
                menuItem.syncTime = System.currentTimeMillis();
                menuItem.path = "";
                menuItem.url = "";
                menuItem.version = 0;

                ContentValues values = new ContentValues();
                values.put("url", "");
                values.put("path", "");
                values.put("pushed", 0);
                values.put("updateTime", menuItem.syncTime);
                // The update targets the block's localId for the current userId. contentChanged
                // marks the article as edited on the activity.
                dao.updateContent(menuItem.localId, values, act.userId);
                act.contentChanged = true;
                dao.close();
                act.adapter.notifyItemChanged(pos);
                act.syncItem(menuItem);
                return;
            }
            if (id == R.string.articleedit_replace_image) {
                act.pickImage(menuItem, pos);
                return;
            }
            if (id == R.string.articleedit_view_image) {
                Intent intent = new Intent(act, ImagePreviewActivity.class);
                intent.putExtra("image_path", menuItem.path);
                act.startActivity(intent);
            }
            return;
        }
        if (id == R.string.articleedit_delete_video) {
            WritingDao dao = new WritingDao(act);
            dao.openDatabase();

            menuItem.syncTime = System.currentTimeMillis();
            menuItem.path = "";
            menuItem.url = "";
            menuItem.version = 0;

            ContentValues values = new ContentValues();
            values.put("url", "");
            values.put("path", "");
            values.put("pushed", 0);
            values.put("updateTime", menuItem.syncTime);
            dao.updateContent(menuItem.localId, values, act.userId);
            dao.close();
            act.contentChanged = true;
            act.adapter.notifyItemChanged(pos);
            act.syncItem(menuItem);
            return;
        }
        if (id == R.string.articleedit_replace_video) {
            // pickVideo takes no arguments, so the block and its position are left on the activity
            // first. pickImage, by contrast, receives them directly.
            act.pendingItem = menuItem;
            act.pendingIndex = pos;
            act.pickVideo();
            return;
        }
        if (id == R.string.articleedit_view_video) {
            Intent intent = new Intent(act, VideoPlayerActivity.class);
            intent.putExtra("path", menuItem.path);
            act.startActivity(intent);
        }
    }
}
