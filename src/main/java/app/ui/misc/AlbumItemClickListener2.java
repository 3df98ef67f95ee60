/*
 * Opens the album preview for a tapped grid cell, but only after checking that the media file
 * behind it can be read. The click is mapped to an adapter position. The MediaInfo at that index
 * is probed for its size, and AlbumPreviewActivity starts only if the probe succeeds. The full
 * media list reaches the preview through AlbumPreviewCache. The selection, the clicked position
 * and the caller's limits travel as intent extras.
 */
package app.ui.misc;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.common.AlbumPreviewCache;
import app.dialog.ToastHelper;
import app.model.MediaInfo;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.AlbumActivity;
import com.obvetro.memoir.ui.AlbumPreviewActivity;

import java.io.File;
import java.lang.ref.WeakReference;

public final class AlbumItemClickListener2 implements View.OnClickListener {
    public final AlbumAdapter holder;

    public AlbumItemClickListener2(AlbumAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        AlbumAdapter adapter = holder;
        int position = adapter.activity.recyclerView.getChildAdapterPosition(v);

        // getChildAdapterPosition returns a negative value for a view that is no longer bound to
        // an item, so such clicks are dropped.
        if (position < 0) {
            return;
        }
        AlbumActivity act = adapter.activity;
        MediaInfo item = (MediaInfo) act.mediaItems.get(position);
        String path = item.path;
        File file = new File(path);
        // A missing or zero-length file skips to the toasts at the end, where the selected flag
        // picks the video or the image message.
        if (file.exists() && file.length() > 0) {
            // The selected flag sends the path to the video probe; otherwise the path is probed as
            // an image. A negative width or height from either probe means the media could not be
            // read, so the click ends with a toast.
            if (item.selected) {
                String videoInfo = ViewUtils.getVideoInfo(path);
                int width = ViewUtils.getVideoWidth(videoInfo);
                int height = ViewUtils.getVideoHeight(videoInfo);
                if (width < 0 || height < 0) {
                    ToastHelper.showToast(act.getString(R.string.album_vid_not_found));
                    return;
                }
            } else {
                String imageInfo = ViewUtils.getImageInfo(path);
                int width = ViewUtils.getImageWidth(imageInfo);
                int height = ViewUtils.getImageHeight(imageInfo);
                if (width < 0 || height < 0) {
                    ToastHelper.showToast(act.getString(R.string.album_pic_not_found));
                    return;
                }
            }
            Intent src = act.getIntent();
            Intent intent = new Intent(act, AlbumPreviewActivity.class);
            
            // Hand the media list to the preview through a weak reference cache
            app.common.AlbumPreviewCache cache = app.common.AlbumPreviewCache.getInstance();
            // Only a WeakReference goes into the cache, so the cache alone does not keep the list
            // alive. The preview reads the list back under WEAK_MEDIA_INFOS_KEY instead of
            // receiving it in the intent.
            cache.cache.put(AlbumPreviewActivity.WEAK_MEDIA_INFOS_KEY, new WeakReference<>(act.mediaItems));
            
            // Pass selected items and the clicked position
            intent.putExtra("EXTRA_MEDIA_LIST_SEL", act.SELECTION_MEDIAS);
            intent.putExtra("EXTRA_INT_POSITION", position);
            intent.putExtra(AlbumPreviewActivity.TYPE_EXTRA_KEY, src.getStringExtra(AlbumPreviewActivity.TYPE_EXTRA_KEY));

            // Pass configuration parameters
            intent.putExtra("rightTopText", src.getStringExtra("rightTopText"));

            // Each limit is copied only when the launching intent carried it, so the preview sees
            // an extra as absent exactly when the caller left it out.
            if (src.hasExtra("EXTRA_INT_VIDEO")) {
                int videoLimit = src.getIntExtra("EXTRA_INT_VIDEO", 0);
                intent.putExtra("EXTRA_INT_VIDEO", videoLimit);
            }
            if (src.hasExtra("EXTRA_INT_PIC")) {
                int picLimit = src.getIntExtra("EXTRA_INT_PIC", 0);
                intent.putExtra("EXTRA_INT_PIC", picLimit);
            }
            if (src.hasExtra("EXTRA_INT_PIC_VIDEO")) {
                int totalLimit = src.getIntExtra("EXTRA_INT_PIC_VIDEO", 0);
                intent.putExtra("EXTRA_INT_PIC_VIDEO", totalLimit);
            }
            if (src.hasExtra("EXTRA_LON_MAX_DUR")) {
                long maxDuration = src.getLongExtra("EXTRA_LON_MAX_DUR", 1000 * 60 * 60);
                intent.putExtra("EXTRA_LON_MAX_DUR", maxDuration);
            }

            // The preview's result comes back under request code 1. The zero transition ids turn
            // off the switch animation.
            act.startActivityForResult(intent, 1);
            act.overridePendingTransition(0, 0);
            return;
        }
        if (item.selected) {
            ToastHelper.showToast(act.getString(R.string.album_vid_not_found));
        } else {
            ToastHelper.showToast(act.getString(R.string.album_pic_not_found));
        }
    }
}
