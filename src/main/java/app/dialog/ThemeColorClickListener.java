/*
 * Handles a tap on a theme color swatch: it stores the tapped index as the theme color setting,
 * repaints the picker's OK button in that color, and broadcasts a skin-change intent. The tapped
 * view's parent must be a RecyclerView.
 */
package app.dialog;

import app.common.AppSettings;
import app.common.ColorUtils;
import app.common.SystemUtils;
import app.ui.misc.ViewUtils;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** 主题色的点击监听器 */
public final class ThemeColorClickListener implements View.OnClickListener {
    public final ColorAdapter owner;

    public ThemeColorClickListener(ColorAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ColorPickerDialog picker = owner.picker;
        int position = ((RecyclerView) v.getParent()).getChildAdapterPosition(v);
        // A negative position means the view is no longer bound. Nothing is saved unless the
        // picker has a callback, and the position must also be a valid index into picker.colors.
        if (position >= 0 && picker.callback != null) {
            // 保存主题色并通知换肤
            AppSettings.getInstance().setInt(position, "KEY_INT_THEME_COLOR_INDEX");
            picker.okButton.setBackground(ViewUtils.createPressedSelector(
                    picker.colors[position],
                    ColorUtils.scaleAlpha(0.5f, picker.colors[position]),
                    new float[]{ViewUtils.dp2px(20)}
            ));
            SystemUtils.sendAppBroadcast(new Intent("ACTION_SKIN_CHANGE"));
        }
    }
}
