/*
 * Keeps the picture editor's mark color in step with the color radio group. On each check change
 * it reads the group's current checked color and applies it to the edit view.
 */
package app.ui.misc;

import android.widget.RadioGroup;

import com.obvetro.memoir.ui.PictureEditActivity;
import com.obvetro.widget.doodle.CustomColorGroup;

/**
 * 颜色组选择监听器
 */
public final class ColorGroupCheckListener implements RadioGroup.OnCheckedChangeListener {

    public final PictureEditActivity activity;
    public final CustomColorGroup group;

    public ColorGroupCheckListener(PictureEditActivity activity, CustomColorGroup group) {
        this.activity = activity;
        this.group = group;
    }

    @Override
    public final void onCheckedChanged(RadioGroup rg, int checkedId) {
        activity.editView.setMarkColor(group.getCheckColor());
    }
}
