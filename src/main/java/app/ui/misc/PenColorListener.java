/*
 * Keeps the picture editor's pen color in step with the color radio group. Every selection change
 * reads the group's checked color and applies it, ignoring the checked id argument.
 */
package app.ui.misc;

import android.widget.RadioGroup;

import com.obvetro.memoir.ui.PictureEditActivity;

public final class PenColorListener implements RadioGroup.OnCheckedChangeListener {
    public final PictureEditActivity activity;

    public PenColorListener(PictureEditActivity pictureEditActivity) {
        this.activity = pictureEditActivity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        PictureEditActivity pictureEditActivity = this.activity;
        pictureEditActivity.editView.setPenColor(pictureEditActivity.colorGroup.getCheckColor());
    }
}
