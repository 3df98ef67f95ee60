/*
 * Called when a sticker should register itself with the editor's crop region and become the
 * selected shape.
 */
package callback;

import app.doodle.sticker.BaseStickerView;
import app.doodle.sticker.CropRegion;
import app.doodle.sticker.StickerListener;

import com.obvetro.memoir.ui.PictureEditActivity;

/**
 * The picture editor's listener for its shape stickers: a touched shape becomes the selected one
 * (the only one showing its handles, the one the delete button removes).
 */
public final class EditViewListener implements StickerListener {
    public final PictureEditActivity activity;

    public EditViewListener(PictureEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void addAndRefresh(BaseStickerView view) {
        CropRegion cropRegion = activity.editView.cropRegion;
        // The contains check keeps a sticker from entering frames twice when addAndRefresh is
        // called again for it.
        if (!cropRegion.frames.contains(view)) {
            cropRegion.frames.add(view);
        }
        cropRegion.hideMenusExcept(view);
        // Redraws the edit view so the change in handles shows at once.
        activity.editView.invalidate();
    }
}
