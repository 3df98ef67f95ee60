/*
 * Applies a crop rectangle once the crop view has been laid out. It writes the four stored edges
 * into the CropHandle values and then redraws the view.
 */
package app.ui.misc;

import android.view.ViewTreeObserver;

import app.crop.CropHandle;

import com.obvetro.widget.cropper.CropImageView;

public final class CropBoundsListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final float bottom;
    public final float left;
    public final CropImageView view;
    public final float right;
    public final float top;

    public CropBoundsListener(CropImageView view, float left, float top, float right, float bottom) {
        this.view = view;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public final void onGlobalLayout() {
        CropImageView cropImageView = this.view;
        // Removing the listener first makes this a one-shot callback; otherwise every later layout
        // pass would reset the edges to these values.
        cropImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        CropHandle.LEFT.value = this.left;
        CropHandle.TOP.value = this.top;
        CropHandle.RIGHT.value = this.right;
        CropHandle.BOTTOM.value = this.bottom;
        cropImageView.invalidate();
    }
}
