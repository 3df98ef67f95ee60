/*
 * Shows one image whose file path arrives in the "image_path" extra, and closes at once when that
 * extra is missing or empty. The back button is wired to ActionClickListener code 2. Loading runs
 * on a new thread through ImagePreviewTask, which receives this activity so it can use imagePath
 * and imageView.
 */
package com.obvetro.memoir.ui;

import app.ui.misc.ActionClickListener;
import app.ui.misc.ImagePreviewTask;
import app.ui.misc.ViewUtils;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.obvetro.memoir.R;

public class ImagePreviewActivity extends BaseActivity {

    public static final int DEFAULT_FLAG;
    public ImageView imageView;
    public String imagePath;

    static {
        DEFAULT_FLAG = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_image_preview);
        super.onCreate(savedInstanceState);

        imagePath = getIntent().getStringExtra("image_path");
        if (TextUtils.isEmpty(imagePath)) {
            finish();
            return;
        }

        ImageView backButton = (ImageView) findViewById(R.id.iv_back);
        Drawable backIcon = ViewUtils.createStateDrawable(-1, 16777215, R.mipmap.back, R.mipmap.back, android.R.attr.state_pressed);
        backButton.setImageDrawable(backIcon);
        backButton.setOnClickListener(new ActionClickListener(2, this));

        // imageView is assigned before the thread starts, so the task already has it when it runs.
        imageView = (ImageView) findViewById(R.id.iv_image);
        Thread loadThread = new Thread(new ImagePreviewTask(this, 0));
        loadThread.start();
    }
}
