/*
 * Finishes a crop by saving the on-screen crop, then redoing the crop on a larger decode of the
 * source file and reporting the result to the caller. The crop rectangle is mapped from display
 * coordinates to the decoded bitmap, and then to the original image width. The activity then
 * returns RESULT_OK with the saved path and that rectangle.
 */
package app.ui.misc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;

import app.common.MessageException;
import app.dialog.ToastHelper;
import app.model.CropRect;
import com.obvetro.memoir.ui.CropActivity;
import com.obvetro.widget.cropper.CropImageView;

import java.util.ArrayList;

public final class CropConfirmListener implements View.OnClickListener {
    public final CropActivity activity;
    public final CropImageView cropView;
    public final String sourcePath;
    public final Bitmap sourceBitmap;

    public CropConfirmListener(CropActivity cropActivity, CropImageView cropImageView, String str, Bitmap bitmap) {
        this.activity = cropActivity;
        this.cropView = cropImageView;
        this.sourcePath = str;
        this.sourceBitmap = bitmap;
    }

    @Override
    public void onClick(View view) {
        Bitmap croppedImage = this.cropView.getCroppedImage();
        if (croppedImage == null) {
            ToastHelper.showToast("crop error");
            return;
        }
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        // A quality-50 copy is written first; it stays at savePath if the full-resolution crop
        // below throws.
        ViewUtils.saveBitmap(compressFormat, 50, croppedImage, this.activity.savePath);
        ArrayList arrayList = new ArrayList<>();
        Bitmap bitmap = ViewUtils.decodeScaledBitmap(this.sourcePath, 3000, 4000, arrayList);
        // One ratio taken from the widths is used for both axes, so both bitmaps must keep the
        // source aspect ratio. Example: a displayed width of 1000 and a decoded width of 3000 give
        // 3, so a left edge of 100 becomes 300.
        RectF croppedRange = this.cropView.getCroppedRange();
        // scale from the displayed bitmap to the decoded bitmap
        float width = (((float) bitmap.getWidth()) * 1.0f) / ((float) this.sourceBitmap.getWidth());
        float f = croppedRange.left * width;
        float f2 = croppedRange.top * width;
        float width2 = croppedRange.width() * width;
        float height = croppedRange.height() * width;
        try {
            ViewUtils.saveBitmap(compressFormat, 100, ViewUtils.cropBitmap(bitmap, (int) f, (int) f2, (int) width2, (int) height, true), this.activity.savePath);
            Intent intent = this.activity.getIntent();
            intent.putExtra("savePath", this.activity.savePath);
            CropRect cropRect = new CropRect();
            // Maps again to the original pixel width: with a decoded width of 3000 and an original
            // of 6000, a left edge of 300 becomes 600.
            int imageWidth = ViewUtils.getImageWidth(ViewUtils.readImageInfo(this.sourcePath));
            cropRect.left = (f / ((float) bitmap.getWidth())) * ((float) imageWidth);
            cropRect.top = (f2 / ((float) bitmap.getWidth())) * ((float) imageWidth);
            float f3 = cropRect.left;
            cropRect.right = (width2 / ((float) bitmap.getWidth())) * ((float) imageWidth) + f3;
            float f4 = cropRect.top;
            cropRect.bottom = (height / ((float) bitmap.getWidth())) * ((float) imageWidth) + f4;
            intent.putExtra("rectf", cropRect);
            this.activity.setResult(-1, intent);
            this.activity.finish();
        } catch (MessageException e) {
            e.printStackTrace();
            ToastHelper.showToast(e.getMessage());
        }
    }
}
