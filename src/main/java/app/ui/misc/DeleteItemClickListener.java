/*
 * Handles the delete button on an article edit row. It climbs to the row's root view, maps that
 * view to an adapter position and names the row's media type in a confirmation prompt. The removal
 * itself is left to the dialog's listener, which is given the position and the activity.
 */
package app.ui.misc;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.ArticleEditActivity;
import app.common.AppUtils;
import app.dialog.WarningDialog;
import app.model.MediaItem;

/**
 * 删除项目点击监听器
 */
public final class DeleteItemClickListener implements View.OnClickListener {

    public final ArticleItemHolder owner;

    public DeleteItemClickListener(ArticleItemHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The click is logged before any checks, so taps that resolve to no row are still
        // recorded.
        ViewUtils.logEvent(0x18, "CLICK");

        // The button sits inside the row, and climbing to rl_parent gives the view that
        // RecyclerView knows as its child.
        View innerView = AppUtils.findParentViewById(v, R.id.rl_parent);

        if (innerView == null) {
            return;
        }

        ArticleItemHolder husk = owner;
        husk.adapter.activity.recyclerView.getClass();

        int index = husk.adapter.activity.recyclerView.getChildAdapterPosition(innerView);

        // A negative position, such as RecyclerView.NO_POSITION while the row is being laid out or
        // removed, ends the tap without a dialog.
        if (index < 0) {
            return;
        }

        ArticleEditActivity activity = husk.adapter.activity;

        int currentPos = index;
        if (currentPos < 0) {
            activity.getClass();
        } else if (currentPos < activity.items.size()) {
            String typeName;
            // The ordinal picks the label put into the prompt: 0 audio, 1 text, 2 video, 3
            // picture, and any other value a generic content word.
            switch (((MediaItem) activity.items.get(currentPos)).type.ordinal()) {
                case 0:
                    typeName = activity.getString(R.string.articleedit_audio);
                    break;
                case 1:
                    typeName = activity.getString(R.string.articleedit_txt);
                    break;
                case 2:
                    typeName = activity.getString(R.string.articleedit_video);
                    break;
                case 3:
                    typeName = activity.getString(R.string.articleedit_pic);
                    break;
                default:
                    typeName = activity.getString(R.string.articleedit_content);
                    break;
            }
            WarningDialog dialog = new WarningDialog(activity, "", activity.getString(R.string.articleedit_del_hint, typeName), activity.getString(R.string.warning_ok), activity.getString(R.string.warning_cancel));
            dialog.listener = new androidx.appcompat.app.i_2(currentPos, 5, activity);
            dialog.show();
            dialog.setMessageGravity(true);
        }
    }
}
