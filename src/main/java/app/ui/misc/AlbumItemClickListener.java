/*
 * Handles a tap on an album grid cell. It finds the tapped cell's adapter position and media
 * entry, checks the per-mode selection limits of the owning AlbumActivity, then toggles the entry
 * in the activity's shared SELECTION_MEDIAS list. The list order is the selection order, and each
 * entry's selectCount holds its 1-based place in that list. The removal path depends on that
 * match, and the adapter's badge refresh shows the number.
 */
package app.ui.misc;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.common.AppUtils;
import app.dialog.ToastHelper;
import app.model.MediaInfo;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.AlbumActivity;

public final class AlbumItemClickListener implements View.OnClickListener {
    public final AlbumAdapter adapter;

    public AlbumItemClickListener(AlbumAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // The click may come from a child of the cell, so the cell root is found by id before the
        // RecyclerView is asked for its position.
        View parentView = AppUtils.findParentViewById(view, R.id.rl_parent);
        if (parentView == null) {
            return;
        }
        this.adapter.activity.recyclerView.getClass();
        int position = this.adapter.activity.recyclerView.getChildAdapterPosition(parentView);
        // A negative position means the cell is not bound to an adapter item, so the tap is
        // ignored.
        if (position < 0) {
            return;
        }
        AlbumActivity activity = this.adapter.activity;
        MediaInfo mediaItem = (MediaInfo) activity.mediaItems.get(position);
        AlbumViewHolder holder = (AlbumViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(position);
        mediaItem.getClass();
        // Limits apply only when adding; a tap on an entry that is already selected goes straight
        // to deselection.
        if (!activity.SELECTION_MEDIAS.contains(mediaItem)) {
            // In mode 3 the selection may not mix entries whose selected flag is true with ones
            // whose flag is false; the existing comments read true as video and false as image.
            if (activity.previewType == 3) {
                boolean isVideoSelect = false;
                boolean isImageSelect = false;
                if (activity.SELECTION_MEDIAS.size() > 0) {
                    for (int i = 0; i < activity.SELECTION_MEDIAS.size(); i++) {
                        if (((MediaInfo) activity.SELECTION_MEDIAS.get(i)).selected) {
                            // 有选择视频
                            isVideoSelect = true;
                            break;
                        }
                    }
                    for (int i2 = 0; i2 < activity.SELECTION_MEDIAS.size(); i2++) {
                        if (!((MediaInfo) activity.SELECTION_MEDIAS.get(i2)).selected) {
                            // 有选择图片
                            isImageSelect = true;
                            break;
                        }
                    }
                }
                // Reject the tap when the new entry's kind differs from a kind already in the
                // selection.
                if ((isVideoSelect && !mediaItem.selected) || (isImageSelect && mediaItem.selected)) {
                    ToastHelper.showToast(activity.getString(R.string.album_cannot_bot_sel));
                    return;
                }
                // At the limit, a limit of 1 clears the old choice so the new tap replaces it:
                // with videoLimit 1 and one chosen, 1 + 1 > 1 drops the old one. Any larger limit,
                // such as 9 with 9 chosen, shows a toast and stops.
                if (mediaItem.selected && activity.SELECTION_MEDIAS.size() + 1 > activity.videoLimit) {
                    if (activity.videoLimit != 1) {
                        ToastHelper.showToast(activity.getString(R.string.album_max_video_num, String.valueOf(activity.videoLimit)));
                        return;
                    }
                    AlbumAdapter.clearSelection(this.adapter);
                }
                if (!mediaItem.selected && activity.SELECTION_MEDIAS.size() + 1 > activity.picLimit) {
                    if (activity.picLimit != 1) {
                        ToastHelper.showToast(activity.getString(R.string.album_max_pic_num, String.valueOf(activity.picLimit)));
                        return;
                    }
                    AlbumAdapter.clearSelection(this.adapter);
                }
            } else if (activity.previewType == 1) {
                if (mediaItem.selected && activity.SELECTION_MEDIAS.size() + 1 > activity.videoLimit) {
                    if (activity.videoLimit != 1) {
                        ToastHelper.showToast(activity.getString(R.string.album_max_video_num, String.valueOf(activity.videoLimit)));
                        return;
                    }
                    AlbumAdapter.clearSelection(this.adapter);
                }
                if (!mediaItem.selected && activity.SELECTION_MEDIAS.size() + 1 > activity.picLimit) {
                    if (activity.picLimit != 1) {
                        ToastHelper.showToast(activity.getString(R.string.album_max_pic_num, String.valueOf(activity.picLimit)));
                        return;
                    }
                    AlbumAdapter.clearSelection(this.adapter);
                }
            } else if (activity.previewType == 2) {
                if (activity.SELECTION_MEDIAS.size() + 1 > activity.picVideoLimit) {
                    if (activity.picVideoLimit != 1) {
                        ToastHelper.showToast(activity.getString(R.string.album_max_num, String.valueOf(activity.picVideoLimit)));
                        return;
                    }
                    AlbumAdapter.clearSelection(this.adapter);
                }
            }
        }
        // The cell's selected state is flipped first and then mirrored into SELECTION_MEDIAS; the
        // contains checks keep duplicates out of the list.
        view.setSelected(!view.isSelected());
        if (view.isSelected()) {
            if (!activity.SELECTION_MEDIAS.contains(mediaItem)) {
                // New entries go to the end, so their 1-based order is the size before adding plus
                // one.
                mediaItem.selectCount = activity.SELECTION_MEDIAS.size() + 1;
                activity.SELECTION_MEDIAS.add(mediaItem);
                this.adapter.refreshBadge(position);
            }
        } else if (activity.SELECTION_MEDIAS.contains(mediaItem)) {
            // Used as a 0-based index, the 1-based selectCount points at the entry just after this
            // one, and each later entry moves up one place. For example, removing B from [A1, B2,
            // C3] starts at index 2 and turns C's 3 into 2.
            int i3 = mediaItem.selectCount;
            while (i3 < activity.SELECTION_MEDIAS.size()) {
                MediaInfo mediaInfo = (MediaInfo) activity.SELECTION_MEDIAS.get(i3);
                mediaInfo.selectCount--;
                this.adapter.refreshBadge(activity.mediaItems.indexOf(mediaInfo));
                i3++;
            }
            // -1 marks the entry as unordered before it leaves the list.
            mediaItem.selectCount = -1;
            activity.SELECTION_MEDIAS.remove(mediaItem);
            this.adapter.refreshBadge(position);
        }
        activity.selectCountView.setText(String.valueOf(activity.SELECTION_MEDIAS.size()));
    }
}
