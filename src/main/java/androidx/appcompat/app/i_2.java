/*
 * One object holds a list position, a kind and an untyped target, and serves three callback
 * interfaces. onClose handles kinds 5 and 7, onSubmit kind 6 and onSelect kind 8, and each casts
 * target for the kind it is registered under. onConfirm and onCancel are empty, so cancelling any
 * of these dialogs leaves everything as it was.
 */
package androidx.appcompat.app;

import android.content.ContentValues;
import android.content.Intent;

import app.dialog.DialogActionListener;
import app.dialog.OnCommentSubmitListener;
import app.dialog.SelectionCallback;
import app.model.MediaItem;
import app.model.Outline;
import app.ui.misc.ChapterAddClickListener;
import app.ui.misc.OutlineChapterAdapter;
import app.ui.misc.ReportMenuClickListener;
import app.writing.WritingDao;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.ArticleEditActivity;
import com.obvetro.memoir.ui.ImagePreviewActivity;
import com.obvetro.memoir.ui.OutlineFragment;
import com.obvetro.memoir.ui.ReportActivity;

/**
 * Answers of dialogs opened for one list position, picked by kind: 5 deletes an editor block, 6
 * adds an article under the sticky chapter, 7 adds the referenced chapter, 8 is the report
 * picture menu (view or remove).
 */
public final class i_2 implements DialogActionListener, OnCommentSubmitListener, SelectionCallback {
    /**
     * The index into whichever list the kind refers to: editor blocks, outline items or selected
     * report pictures.
     */
    public final int position;
    public final int kind;
    public final Object target;

    public i_2(int position, int kind, Object target) {
        this.position = position;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onClose() {
        // 5: the delete warning's OK; the block is marked deleted and unpushed, the blocks after it
        // are renumbered, and the next sync removes it on the server too.
        if (kind == 5) {
            ((ArticleEditActivity) target).deleteItem(position);
        } else if (kind == 7) {
            // 7: the confirm of adding a reference chapter.
            OutlineChapterAdapter.openChapter(((ChapterAddClickListener) target).holder, position, false);
        }
    }

    @Override
    public void onSubmit(String title) {
        // kind 6: the new article goes under the chapter shown in the sticky header.
        OutlineFragment fragment = (OutlineFragment) target;
        // The item at position must be an Outline; it becomes the new article's parent, and the
        // same position is passed along.
        fragment.addChild(title, (Outline) fragment.items.get(position), position);
    }

    @Override
    public void onSelect(int selection) {
        // kind 8
        ReportActivity activity = ((ReportMenuClickListener) target).owner.activity;
        // selection is the string resource id of the chosen menu item; any other id does nothing.
        if (selection == R.string.report_middlemenu_see) {
            Intent intent = new Intent(activity, ImagePreviewActivity.class);
            intent.putExtra("image_path", (String) activity.selectedPics.get(position));
            activity.startActivity(intent);
        } else if (selection == R.string.report_middlemenu_del) {
            // With an int argument, remove drops by index; the adapter is told afterwards, so the
            // grid shows the shorter list.
            activity.selectedPics.remove(position);
            activity.picAdapter.notifyDataSetChanged();
        }
    }
}
