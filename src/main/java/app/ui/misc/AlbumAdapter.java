/*
 * Binds the album activity's media list into a grid of square thumbnails. Each cell has a
 * selection badge and, for items flagged selected, a duration label. onCreateViewHolder wires two
 * click listeners per cell, and onBindViewHolder sizes the thumbnail and hands loading to
 * BitmapLoader unless the activity is in select mode. The badge helpers reshape the select
 * TextView between an empty circle, a numbered circle and a wider rounded badge. refreshBadge
 * updates a visible cell in place and otherwise falls back to a rebind, and clearSelection empties
 * the activity's selection list through it.
 */
package app.ui.misc;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.CouponCallback;
import app.common.BitmapLoader;
import app.common.StringUtils;
import app.common.DateFormats;
import app.model.MediaInfo;
import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.AlbumActivity;

public final class AlbumAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {
    public final AlbumActivity activity;
    /**
     * Thumbnail edge in pixels, fixed at construction. Example: if the screen is 1080 px wide and
     * dp2px(4) gives 12, the size is (1080 - 12) / 4 = 267.
     */
    public final int thumbSize;

    public AlbumAdapter(AlbumActivity albumActivity) {
        this.activity = albumActivity;
        // four columns across the screen width
        this.thumbSize = (int) ((ViewUtils.getScreenWidth() - ViewUtils.dp2px(4.0f)) / 4.0f);
    }

    @Override
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int i) {
        View inflate = this.activity.getLayoutInflater().inflate(R.layout.gridview_album_item, recyclerView, false);
        AlbumViewHolder albumViewHolder = new AlbumViewHolder(inflate);
        ViewUtils.setShadow(albumViewHolder.durationText, 2.2f);
        // The select area and the whole cell get separate listeners, so a tap on the select area
        // is handled apart from a tap on the rest of the cell.
        albumViewHolder.selectLayout.setOnClickListener(new AlbumItemClickListener(this));
        inflate.setOnClickListener(new AlbumItemClickListener2(this));
        return albumViewHolder;
    }

    /**
     * Restores the unselected look: an 18dp oval with no padding, filled and stroked 0.8dp in
     * fixed colors.
     */
    public static void resetBadge(TextView textView) {
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        layoutParams.width = ViewUtils.dp2px(18.0f);
        layoutParams.height = ViewUtils.dp2px(18.0f);
        textView.setPadding(0, 0, 0, 0);
        textView.setLayoutParams(layoutParams);
        int s = ViewUtils.dp2px(0.8f);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(285212672);
        gradientDrawable.setShape(1);
        gradientDrawable.setStroke(s, -197380);
        textView.setBackground(gradientDrawable);
    }

    /**
     * Counts 1 to 9 get a fixed 18dp circle. Zero, negative and larger counts take the
     * wrap-content branch, with 5dp side padding and a rounded background built from 10dp.
     */
    public static void showBadge(TextView textView, int i) {
        if (i <= 0 || i > 9) {
            // numbers with more than one digit get a wrap-content rounded badge
            int s = ViewUtils.dp2px(10.0f);
            ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
            layoutParams.width = -2;
            layoutParams.height = -2;
            textView.setLayoutParams(layoutParams);
            int s3 = ViewUtils.dp2px(5.0f);
            int i2 = ViewUtils.dp2px(0.0f);
            textView.setPadding(s3, i2, s3, i2);
            textView.setBackground(ViewUtils.roundRectDrawable(s, -1027503));
            return;
        }
        ViewGroup.LayoutParams layoutParams2 = textView.getLayoutParams();
        layoutParams2.width = ViewUtils.dp2px(18.0f);
        layoutParams2.height = ViewUtils.dp2px(18.0f);
        textView.setPadding(0, 0, 0, 0);
        textView.setLayoutParams(layoutParams2);
        textView.setBackground(ViewUtils.circleDrawable(-1027503));
    }

    @Override
    public final int getItemCount() {
        return this.activity.mediaItems.size();
    }

    @Override
    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder, int i) {
        AlbumViewHolder albumViewHolder = (AlbumViewHolder) viewHolder;
        AlbumActivity albumActivity = this.activity;
        MediaInfo mediaInfo = (MediaInfo) albumActivity.mediaItems.get(i);
        boolean selected = mediaInfo.selected;
        if (selected) {
            String str = mediaInfo.duration;
            // When the duration is in neither mm:ss nor hh:mm:ss form it must parse as an integer;
            // for example, 65400 becomes round(65.4) = 65 before formatting.
            if (!TextUtils.isEmpty(str)) {
                // a preformatted time is shown as it is, otherwise the value is milliseconds
                if (!StringUtils.matchesPattern("\\d{2}:\\d{2}", str) && !StringUtils.matchesPattern("\\d{2}:\\d{2}:\\d{2}", str)) {
                    str = DateFormats.formatDuration(Math.round(Integer.parseInt(str) * 1.0f / 1000.0f));
                }
                albumViewHolder.durationText.setText(str);
            } else {
                albumViewHolder.durationText.setText("00:00");
            }
            albumViewHolder.durationText.setVisibility(0);
        } else {
            albumViewHolder.durationText.setVisibility(8);
        }
        int i3 = mediaInfo.selectCount;
        // Only a positive selectCount shows a number; zero, or the -1 left by clearSelection,
        // resets the badge to empty.
        if (i3 > 0) {
            showBadge(albumViewHolder.selectText, i3);
            albumViewHolder.selectText.setText(String.valueOf(i3));
        } else {
            resetBadge(albumViewHolder.selectText);
            albumViewHolder.selectText.setText("");
        }
        albumViewHolder.selectText.setVisibility(0);
        View imageView = albumViewHolder.thumbnail;
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        int i4 = this.thumbSize;
        layoutParams.height = i4;
        layoutParams.width = i4;
        if (imageView.getTag() != null) {
            String tag = (String) imageView.getTag();
            BitmapLoader.getInstance().getClass();
        }
        String str3 = mediaInfo.path;
        imageView.setTag(str3);
        imageView.setBackgroundColor(285212672);
        // In select mode no image load is started, and the cell keeps only its placeholder
        // background.
        if (!albumActivity.isSelectMode) {
            BitmapLoader.getInstance().getClass();
            BitmapLoader instance = BitmapLoader.getInstance();
            int size = albumActivity.column;
            CouponCallback imageLoadCallback = new CouponCallback(this, imageView, 22);
            // Passed to BitmapLoader together with the item position; the requested size uses the
            // activity's column value for both sides.
            Object[] args = {albumActivity.touchY, albumActivity.recyclerView, i};
            instance.display(selected, str3, mediaInfo.width, mediaInfo.height, size, size, imageLoadCallback, args);
        }
    }

    /**
     * Redraws one cell's badge. A bound holder is updated directly, showing the count when the
     * item is in SELECTION_MEDIAS and the empty badge otherwise. When the position has no holder,
     * notifyItemChanged lets onBindViewHolder redraw it from selectCount later.
     */
    public final void refreshBadge(int i) {
        AlbumActivity albumActivity = this.activity;
        MediaInfo mediaInfo = (MediaInfo) albumActivity.mediaItems.get(i);
        AlbumViewHolder albumViewHolder = (AlbumViewHolder) albumActivity.recyclerView.findViewHolderForAdapterPosition(i);
        if (albumViewHolder != null) {
            boolean contains = albumActivity.SELECTION_MEDIAS.contains(mediaInfo);
            TextView textView = albumViewHolder.selectText;
            if (contains) {
                showBadge(textView, mediaInfo.selectCount);
                textView.setText(String.valueOf(mediaInfo.selectCount));
                return;
            }
            resetBadge(textView);
            textView.setText("");
            return;
        }
        notifyItemChanged(i);
    }

    /**
     * Empties the selection one item at a time. Each item's count is set to -1 before its badge is
     * refreshed, so both the in-place path and a later rebind show it unselected. The loop ends
     * because every pass removes one entry.
     */
    public static void clearSelection(AlbumAdapter albumAdapter) {
        while (albumAdapter.activity.SELECTION_MEDIAS.size() > 0) {
            MediaInfo mediaInfo = (MediaInfo) albumAdapter.activity.SELECTION_MEDIAS.get(0);
            mediaInfo.selectCount = -1;
            albumAdapter.activity.SELECTION_MEDIAS.remove(mediaInfo);
            albumAdapter.refreshBadge(albumAdapter.activity.mediaItems.indexOf(mediaInfo));
        }
    }
}
