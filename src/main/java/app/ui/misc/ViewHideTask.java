/*
 * Changes views for a ThumbnailLoader. Mode 0 hides the loader's image and progress views and
 * shows holder.view, but only if the image view's tag still names a loader for the same item, so a
 * row recycled for another item is left alone. Other modes hide the loader's layout.
 */
package app.ui.misc;

import android.view.View;

public final class ViewHideTask implements Runnable {
    public final int mode;
    public final ThumbnailLoader holder;

    public ViewHideTask(ThumbnailLoader holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                Object tag = this.holder.image.getTag();
                if (tag instanceof ThumbnailLoader) {
                    ThumbnailLoader cached = (ThumbnailLoader) tag;
                    // Items are compared by reference: the tag must point to a loader holding this
                    // same object, not merely an equal one.
                    if (cached != null && cached.item == this.holder.item) {
                        this.holder.image.setVisibility(View.GONE);
                        this.holder.progress.setVisibility(View.GONE);
                        this.holder.view.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            default:
                this.holder.layout.setVisibility(View.GONE);
                break;
        }
    }
}
