/*
 * Closes the crop screen when the attached view is tapped, by finishing the activity directly.
 */
package app.ui.misc;

import android.view.View;

import com.obvetro.memoir.ui.CropActivity;

/**
 * 裁剪关闭点击监听器
 */
public final class CropCloseListener implements View.OnClickListener {

    public final CropActivity activity;

    public CropCloseListener(CropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
