/*
 * Builds a full-width dialog anchored to the bottom of the screen that lists the colors from the
 * colors array resource in a grid. The colors, dialog, recycler view and OK button are public
 * final fields, so the adapter, spacing decoration and listeners built here can read them through
 * the reference each one is given. All setup happens in the constructor. callback starts null and
 * is left for the caller to set. The OK button is styled from the current theme color and wired to
 * a DialogDismissListener.
 */
package app.dialog;

import app.common.ColorUtils;
import app.ui.misc.ActionListener;
import app.ui.misc.UiUtils;

import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.App;
import com.obvetro.memoir.ui.SetActivity;
import com.obvetro.widget.DialogSelectColor$MyGridLayoutManager;

public final class ColorPickerDialog {
    // 颜色数据集
    public final int[] colors;
    public final Dialog dialog;
    public final TextView okButton;
    public final RecyclerView recyclerView;
    public ActionListener callback;

    public ColorPickerDialog(SetActivity activity) {
        // Loaded once; the adapter's count and binding index into this array, so the array order
        // is the swatch order.
        colors = App.instance.getResources().getIntArray(R.array.colors);
        dialog = new Dialog(activity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(R.layout.dialog_select_color);
        window.setWindowAnimations(R.style.DialogAnimFromBot);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        WindowManager.LayoutParams wl = window.getAttributes();
        // The width must be written back through setAttributes for the window to span the full
        // screen width.
        wl.width = UiUtils.getScreenWidth();
        window.setAttributes(wl);

        recyclerView = window.findViewById(R.id.rcv);
        recyclerView.addItemDecoration(new GridSpacingDecoration(this));
        recyclerView.setLayoutManager(new DialogSelectColor$MyGridLayoutManager());
        recyclerView.setAdapter(new ColorAdapter(this));

        okButton = window.findViewById(R.id.tv_ok);
        int primaryColor = ColorUtils.getThemeColor();
        // The background pairs the theme color with a copy scaled to half alpha, with 20dp
        // corners.
        okButton.setBackground(UiUtils.createStrokeRoundRect(primaryColor, ColorUtils.scaleAlpha(0.5f, primaryColor), new float[]{UiUtils.dpToPx(20)}));
        okButton.setOnClickListener(new DialogDismissListener(this));

        UiUtils.setTextSizeScale(okButton, 2.7f);
    }
}
