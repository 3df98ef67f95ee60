/*
 * Background job that builds one preview bitmap for the AlbumPreviewAdapter's activity. It reads
 * the MediaInfo at position, grabs a frame for a video, or decodes a screen-sized sample of a
 * picture and rotates it by its EXIF angle. It then posts the bitmap, together with this runnable,
 * to the main thread.
 */
package app.core;

import android.graphics.Bitmap;

import androidx.recyclerview.widget.RecyclerView;

import app.model.MediaInfo;
import app.ui.misc.AlbumPreviewAdapter;
import app.ui.misc.ViewUtils;

/**
 * Kind 7: loads the full-screen preview of one album item off the main thread (a video's first
 * frame, or the picture turned upright and sampled to the screen) and hands it to the row, which
 * shows it only if it still holds that position.
 */
public final class TaskRunnable implements Runnable {
    public final AlbumPreviewAdapter adapter;
    public final int position;
    public final RecyclerView.ViewHolder holder;
    public final int kind;

    public TaskRunnable(AlbumPreviewAdapter adapter, int position, RecyclerView.ViewHolder holder, int kind) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void run() {
        // mediaList is read on this worker thread, so position must still be valid in that list
        // when run() starts.
        MediaInfo media = (MediaInfo) adapter.activity.mediaList.get(position);
        Bitmap bitmap;
        // selected 表示这一项是视频
        if (media.selected) {
            bitmap = ViewUtils.getVideoFrame(media.path);
        } else {
            // title holds the edited copy once the picture editor has saved one
            String picture = media.title == null || media.title.isEmpty() ? media.path : media.title;
            // Decoding is bounded by the screen size. The rotation comes afterwards and reads its
            // angle from the same file that was decoded, so an edited copy is rotated by its own
            // EXIF data.
            bitmap = ViewUtils.decodeSampledBitmap(ViewUtils.getScreenWidth(), ViewUtils.getScreenHeight(), picture);
            bitmap = ViewUtils.rotateBitmap(bitmap, ViewUtils.getExifRotation(picture));
        }
        adapter.activity.runOnUiThread(new android.support.v4.media.i_2(this, 11, bitmap));
    }
}
