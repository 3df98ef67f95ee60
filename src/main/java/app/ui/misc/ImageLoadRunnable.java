/*
 * Shows a loaded bitmap in an article image preview, or a broken-image drawable when the bitmap is
 * null, hiding the progress view either way.
 */
package app.ui.misc;

import android.graphics.Bitmap;
import android.view.View;

import com.obvetro.memoir.R;

/**
 * 图片加载完成后更新预览
 */
public final class ImageLoadRunnable implements Runnable {

    public final ArticleImportCallback holder;
    public final Bitmap bitmap;

    public ImageLoadRunnable(ArticleImportCallback holder, Bitmap bitmap) {
        this.holder = holder;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        Object tagObj = holder.host.imageView.getTag();
        if (!(tagObj instanceof ImageLoadThread)) {
            return;
        }
        // The image view's tag must be a load thread for the same localId as the holder's current
        // data. A view whose tag now points at another item ignores this late result.
        ImageLoadThread tag = (ImageLoadThread) tagObj;
        // 确保回调图片就是要显示的图片
        if (tag == null || tag.data.localId != holder.host.data.localId) {
            return;
        }
        if (bitmap != null) {
            View progress = holder.host.progress;
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
            holder.host.imageView.setImageBitmap(bitmap);
            holder.host.imageView.setVisibility(View.VISIBLE);
        } else {
            View progress = holder.host.progress;
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
            holder.host.imageView.setImageResource(R.drawable.articleedit_broken);
            holder.host.imageView.setVisibility(View.VISIBLE);
        }
    }
}
