/*
 * A single click listener shared by three kinds of views and selected by kind. Kind 0 opens a
 * video player for a media item, kind 1 forwards an edit-menu choice to the custom editor, and any
 * other kind inserts an emoji into the comment dialog's input. with holds the view holder and
 * onClick holds the item bound to it; each branch casts both, so they must match kind.
 */
package app.ui.misc;

import android.text.TextUtils;
import android.view.View;

import app.dialog.CommentDialog;
import app.dialog.EmojiViewHolder;
import app.dialog.IndexedItem;
import app.gesture.CustomEditHolder;
import app.gesture.CustomEditInsertData;
import app.model.MediaItem;
import com.obvetro.memoir.ui.VideoPlayerActivity;
import com.obvetro.memoir.widget.CustomEditView;

public final class ViewClickHandler implements View.OnClickListener {
    public final Object with;
    public final int kind;
    public final Object onClick;

    public ViewClickHandler(Object with, int kind, Object onClick) {
        this.kind = kind;
        this.with = with;
        this.onClick = onClick;
    }

    @Override
    public void onClick(View v) {

        switch (kind) {
            case 0: {
                {
                    VideoViewHolder holder = (VideoViewHolder) with;
                    ArticlePreviewAdapter adapter = holder.adapter;
                    MediaItem videoItem = (MediaItem) onClick;
                    // The click is ignored when there is no activity or the video path is empty.
                    if (adapter.activity != null && !TextUtils.isEmpty(videoItem.path)) {
                        String videoURI = videoItem.path;
                        VideoPlayerActivity.startActivity(adapter.activity, videoURI);
                    }
                    return;
                }
            }


            case 1: {
                {
                    CustomEditHolder holder = (CustomEditHolder) with;
                    CustomEditInsertData data = (CustomEditInsertData) onClick;
                    // Without a listener the menu click is ignored.
                    if (holder.listener != null) {
                        CustomEditView view = holder.listener.view;
                        CustomEditView.onMenuItemClick(view, data);
                    }
                    return;
                }
            }


            default: {
                {
                    EmojiViewHolder holder = (EmojiViewHolder) with;
                    IndexedItem item = (IndexedItem) onClick;
                    // index is a Unicode code point, and 0 or a negative value means no emoji.
                    // Character.toChars produces a surrogate pair above U+FFFF; for example,
                    // 0x1F600 becomes two chars.
                    int val = item.index;

                    String emoji = "";
                    if (val > 0) {
                        emoji = new String(Character.toChars(val));
                    }

                    if (!TextUtils.isEmpty(emoji)) {
                        CommentDialog dialog = holder.adapter.owner;
                        int start = dialog.commentInput.getSelectionStart();
                        int end = dialog.commentInput.getSelectionEnd();

                        // getSelectionStart and getSelectionEnd return -1 when the field has no
                        // cursor, so both fall back to the end and the emoji is appended.
                        if (start < 0) start = dialog.commentInput.length();
                        if (end < 0) end = dialog.commentInput.length();

                        // A collapsed cursor gets an insert, while a selected range is replaced by
                        // the emoji.
                        if (start == end) {
                            dialog.commentInput.getText().insert(start, emoji);
                        } else {
                            dialog.commentInput.getText().replace(start, end, emoji);
                        }
                    }
                    return;
                }

            }

        }

    }
}
