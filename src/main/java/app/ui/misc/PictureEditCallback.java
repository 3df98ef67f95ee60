/*
 * Maps the three picture-editor dialog actions onto the activity. Cancel and confirm both finish
 * the screen, while close simulates a tap on the finish button so that button's own click handler
 * runs.
 */
package app.ui.misc;

import app.dialog.DialogActionListener;
import com.obvetro.memoir.ui.PictureEditActivity;

/**
 * 图片编辑回调
 */
public final class PictureEditCallback implements DialogActionListener {

    public final PictureEditActivity activity;

    public PictureEditCallback(PictureEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel() {
        activity.finish();
    }

    @Override
    public final void onClose() {
        activity.finishButton.performClick();
    }

    @Override
    public final void onConfirm() {
        activity.finish();
    }
}
