/*
 * Touches views only inside run, so it must be posted to the thread that owns them. For any kind
 * but 8, run changes nothing.
 */
package runner;

import android.graphics.Bitmap;
import android.support.v4.media.i_2;
import android.widget.ImageView;

import com.obvetro.memoir.ui.PlayVidActivity;

/**
 * Posted to the UI thread once a preview bitmap is decoded. Kind 8: the bitmap, already turned by
 * its EXIF rotation, becomes the cover of PlayVidActivity's player (i_2 kind 27 holds the
 * activity and the cover ImageView).
 */
public final class PreviewTask implements Runnable {
    public final i_2 owner;
    public final Bitmap bitmap;
    public final int rotation;
    public final int kind;

    public PreviewTask(i_2 owner, Bitmap bitmap, int rotation, int kind) {
        this.owner = owner;
        this.bitmap = bitmap;
        this.rotation = rotation;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 8) {
            // The owner's fields are cast to the activity and the ImageView; a holder that carries
            // anything else throws ClassCastException here.
            PlayVidActivity activity = (PlayVidActivity) owner.c;
            ImageView cover = (ImageView) owner.b;
            // The scale type is set before the bitmap, so the first draw already fits the whole
            // picture inside the view.
            cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
            cover.setImageBitmap(bitmap);
            // The player may be gone if the screen closed while the bitmap was decoding.
            if (activity.videoPlayer != null) {
                activity.videoPlayer.setThumbImageView(cover);
            }
        }
    }
}
