/*
 * Shows the image named by the "path" extra in a CropImageView and sets its starting crop bounds.
 * The image is scaled to fit the screen area above the button bar. Optional extras fix an aspect
 * ratio, set the frame padding and give an earlier crop rectangle in original-image pixels, which
 * is scaled down to the displayed bitmap. Confirm and cancel go to listener objects that receive
 * this activity, and the confirm listener also gets the view, the path and the decoded bitmap.
 */
package com.obvetro.memoir.ui;

import app.model.CropRect;
import app.ui.misc.CropBoundsListener;
import app.ui.misc.CropCloseListener;
import app.ui.misc.CropConfirmListener;
import app.ui.misc.ViewUtils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvetro.memoir.R;
import com.obvetro.widget.cropper.CropImageView;

/**
 * 裁剪图片
 */
public class CropActivity extends BaseActivity {

    /**
     * Output location read from the "savePath" extra in onCreate; it is null when the extra is
     * absent.
     */
    public String savePath;
    /**
     * Starting crop from the "rectf" extra, in original-image pixel coordinates; it is null when
     * the extra is absent.
     */
    public CropRect cropRect;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window changes come before setContentView, as Android requires for
        // requestWindowFeature.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop);
        final LinearLayout llBtns = (LinearLayout) findViewById(R.id.ll_btns);
        // 测量 ll_btns 的实际高度
        llBtns.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final CropImageView cropView = (CropImageView) findViewById(R.id.cropImageView);
        final Intent intent = getIntent();
        final String path = getIntent().getStringExtra("path");
        // Without a path there is nothing to load, so the activity closes at once.
        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        }
        // The bitmap is decoded to fit the space left for it. That space is the screen width minus
        // the view's horizontal padding, and the screen height minus 70dp, the button bar measured
        // above and the vertical padding.
        final int width = ViewUtils.getScreenWidth()
                - cropView.getPaddingLeft() - cropView.getPaddingRight();
        final int height = ViewUtils.getScreenHeight()
                - ViewUtils.dpToPx(70)
                - llBtns.getMeasuredHeight()
                - cropView.getPaddingTop() - cropView.getPaddingBottom();
        final Bitmap image = ViewUtils.decodeScaledBitmap(width, height, path);
        if (image == null) {
            return;
        }
        cropView.setImageBitmap(image);
        // The view is sized to the decoded bitmap plus its padding, so the content area matches
        // the image exactly.
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cropView.getLayoutParams();
        lp.width = image.getWidth() + cropView.getPaddingLeft() + cropView.getPaddingRight();
        lp.height = image.getHeight() + cropView.getPaddingTop() + cropView.getPaddingBottom();
        // Both ratio extras default to -1, and the ratio is fixed only when both are positive.
        final float aspectRatioX = intent.getFloatExtra("aspectRatioX", -1);
        final float aspectRatioY = intent.getFloatExtra("aspectRatioY", -1);
        if (aspectRatioX > 0 && aspectRatioY > 0) {
            if (aspectRatioX <= 0 || aspectRatioY <= 0) {
                throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
            }
            cropView.aspectRatioX = aspectRatioX;
            cropView.aspectRatioY = aspectRatioY;
            if (cropView.initialized) {
                cropView.requestLayout();
            }
            cropView.setFixedAspectRatio(true);
        }
        // A negative or absent padding keeps the view's own framePadding.
        final float padding = intent.getFloatExtra("padding", -1);
        if (padding >= 0) {
            cropView.framePadding = padding;
        }
        this.cropRect = (CropRect) intent.getSerializableExtra("rectf");
        float l = 0, t = 0, r = 0, b = 0;
        if (this.cropRect != null) {
            // 图像真实大小
            final int oHeight = ViewUtils.getOriginalHeight(ViewUtils.readImageInfo(path));
            // 显示的图像是缩放后的，显示的高度可能为原高度的 1/n，用这个系数把 cropRect 缩放n
            final float s = (1.0f * image.getHeight() / oHeight);
            // The factor comes from heights only and is applied to both axes. Example: an original
            // height of 4000 shown at 1000 gives s = 0.25, so a saved left of 800 becomes 200.
            l = this.cropRect.left * s;
            r = this.cropRect.right * s;
            t = this.cropRect.top * s;
            b = this.cropRect.bottom * s;
        }
        else if (aspectRatioX > 0 && aspectRatioY > 0) {
            // With no saved rectangle, the largest centred rectangle of the requested ratio is
            // used. Example: an 800x600 bitmap with 16:9 (about 1.78, wider than 1.33) gives fw
            // 800 and fh 450, so the bounds are 0, 75, 800, 525.
            final float ratio = aspectRatioX / aspectRatioY;
            int fh, fw;
            if (ratio > 1.0f * image.getWidth() / image.getHeight()) {
                fw = image.getWidth();
                fh = (int) (fw / ratio);
            }
            else {
                fh = image.getHeight();
                fw = (int) (fh * ratio);
            }
            l = (image.getWidth() - fw) / 2.0f;
            t = (image.getHeight() - fh) / 2.0f;
            r = l + fw;
            b = t + fh;
        }
        else {
            // With neither a saved rectangle nor a ratio, the crop covers the whole bitmap.
            r = image.getWidth();
            b = image.getHeight();
        }
        // The computed bounds are not applied here; they go to a listener registered for the crop
        // view's global layout events.
        CropBoundsListener listener = new CropBoundsListener(cropView, l, t, r, b);
        cropView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        savePath = intent.getStringExtra("savePath");// 结果保存位置

        final Button pbOk = (Button) findViewById(R.id.btn_ok);
        final Button pbCancel = (Button) findViewById(R.id.btn_cancel);
        pbOk.setOnClickListener(new CropConfirmListener(this, cropView, path, image));
        pbCancel.setOnClickListener(new CropCloseListener(this));
        ViewUtils.setScaledTextSize(pbOk, 2.8f);
        ViewUtils.setScaledTextSize(pbCancel, 2.8f);
    }
}
