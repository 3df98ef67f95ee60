/*
 * Shows one image from the path in the EXTRA_STR_PATH extra under a preview title. It closes
 * itself with a toast when the path is empty or the image cannot be decoded.
 */
package com.obvetro.memoir.ui;

import app.dialog.ToastHelper;
import app.ui.misc.ViewUtils;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetro.memoir.R;

public class PicPreviewActivity extends BaseActivity implements View.OnClickListener {
    public ImageView previewImage;
    public String imagePath;

    public PicPreviewActivity() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_pic_preview);
        super.onCreate(savedInstanceState);
        this.imagePath = this.getIntent().getStringExtra("EXTRA_STR_PATH");
        ((TextView)this.findViewById(R.id.tv_title)).setText("图片预览");
        ((LinearLayout)this.findViewById(R.id.ll_back)).setOnClickListener(this);
        this.previewImage = (ImageView)this.findViewById(R.id.iv_preview);
        if (TextUtils.isEmpty(this.imagePath)) {
            ToastHelper.showToast("图片路径为空");
            this.finish();
        } else {
            try {
                // The bitmap is decoded through ViewUtils.decodeBitmap with 1080 and 1920 as its
                // size arguments. A null result and a thrown exception both end in a toast and
                // finish.
                Bitmap bitmap = ViewUtils.decodeBitmap(1080, 1920, this.imagePath);
                if (bitmap != null) {
                    this.previewImage.setImageBitmap(bitmap);
                } else {
                    ToastHelper.showToast("图片加载失败");
                    this.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.showToast("图片加载异常");
                this.finish();
            }

        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Only the back area is handled, and it goes through onBackPressed.
        if (viewId == R.id.ll_back) {
            this.onBackPressed();
        }

    }
}
