/*
 * Runs on a worker thread to build the small preview of one selected album item. It then posts the
 * preview to the UI thread together with this loader, so the row update can read the adapter,
 * holder and position stored here. Videos take a decoded frame. Pictures are sampled to a 64dp
 * square and turned by their EXIF angle.
 */
package androidx.appcompat.widget;

import android.graphics.Bitmap;

import androidx.recyclerview.widget.RecyclerView;

import app.model.MediaInfo;
import app.ui.misc.SelectedMediaAdapter;
import app.ui.misc.ViewUtils;

/**
 * Loads the thumbnail of one selected album item off the main thread (a video's first frame, or
 * the picture turned upright and sampled to the 64dp cell) and hands it to the row (kind 10),
 * which shows it only if it still holds that position.
 */
public final class SelectedThumbnailLoader implements Runnable {
    public final SelectedMediaAdapter adapter;
    public final MediaInfo item;
    public final RecyclerView.ViewHolder holder;
    public final int position;
    public final int kind;

    public SelectedThumbnailLoader(SelectedMediaAdapter adapter, MediaInfo item, RecyclerView.ViewHolder holder, int position, int kind) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public void run() {
        Bitmap bitmap;
        // selected 表示这一项是视频
        if (item.selected) {
            bitmap = ViewUtils.getVideoFrame(item.path);
        } else {
            int size = ViewUtils.dp2px(64.0f);
            // title holds the edited copy once the picture editor has saved one
            String picture = item.title == null || item.title.isEmpty() ? item.path : item.title;
            bitmap = ViewUtils.decodeSampledBitmap(size, size, picture);
            // The angle is read from the same file that was decoded, so an edited copy is turned
            // by its own EXIF data and not by the source's.
            bitmap = ViewUtils.rotateBitmap(bitmap, ViewUtils.getExifRotation(picture));
        }
        adapter.activity.runOnUiThread(new android.support.v4.media.i_2(this, 10, bitmap));
    }
}
