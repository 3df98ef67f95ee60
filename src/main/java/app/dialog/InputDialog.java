/*
 * Builds a text input dialog 85% of the screen wide, with an optional title, an input field, a
 * clear button, and cancel and confirm buttons. The constructor configures every view. show()
 * displays the dialog and requests focus on the field after a delay. The clear button's visibility
 * is set from the initial text, and an InputWatcher on the field is given the button afterward.
 * Dismiss, clear, cancel and confirm go to DismissListener, ClearTextClickListener,
 * CloseClickListener and ConfirmClickListener, each holding this dialog. listener stays null until
 * a caller sets it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.AppUtils;
import app.common.ColorUtils;
import app.ui.misc.InputWatcher;
import app.ui.misc.UiUtils;

import com.obvetro.memoir.R;

public final class InputDialog {

    public final EditText inputField;
    public OnCommentSubmitListener listener;
    public final Dialog dialog;


    public InputDialog(Context context, String title, String hint, String text, boolean full) {
        this.dialog = new Dialog(context, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DismissListener(0, this));
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_input);
        window.setWindowAnimations(R.style.DialogWindowAnim);
        // ADJUST_PAN shifts the window so the focused field stays above the keyboard, and
        // STATE_VISIBLE asks for the keyboard when the window gets focus.
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // 设置宽度占屏幕85%
        WindowManager.LayoutParams wl = window.getAttributes();
        // For example, a 1080px-wide screen gives a dialog 918px wide.
        wl.width = (int) (UiUtils.getScreenWidth() * 0.85f);
        window.setAttributes(wl);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // When full is true, FLAG_FULLSCREEN is added as well.
        if (full)
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 主容器（圆角背景）
        LinearLayout container = window.findViewById(R.id.ll_parent);
        container.setBackground(UiUtils.createRoundRect(UiUtils.dpToPx(10), Color.WHITE));

        TextView titleView = window.findViewById(R.id.tv_title);
        titleView.setText(title);
        // A null or empty title hides the title view completely instead of leaving a blank row.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

        // 输入框容器（圆角灰色背景）
        RelativeLayout inputContainer = window.findViewById(R.id.rl_input_container);
        inputContainer.setBackground(UiUtils.createRoundRect(UiUtils.dpToPx(10), 0xfff5f5f5));

        ImageView ivClear = window.findViewById(R.id.iv_clear);
        ivClear.setOnClickListener(new ClearTextClickListener(this));
        ivClear.setImageBitmap(UiUtils.loadBitmap(R.mipmap.warning_close, Color.WHITE));
        // The clear icon sits on a solid black background at 0x44 alpha.
        ivClear.setBackground(UiUtils.createSolidDrawable(0x44000000));
        inputField = window.findViewById(R.id.et_input);
        inputField.setHint(hint);
        inputField.setText(text);
        // Non-empty initial text puts the cursor after its last character and shows the clear
        // button; null or empty text hides the button.
        if (!TextUtils.isEmpty(text) && text.length() > 0) {
            inputField.setSelection(text.length());
            ivClear.setVisibility(View.VISIBLE);
        } else
            ivClear.setVisibility(View.GONE);
        // The watcher gets this dialog and the clear button, so edits can change the visibility
        // set just above.
        inputField.addTextChangedListener(new InputWatcher(this, ivClear, 2));
        // Focus is set now, and show() requests it again after a delay once the dialog is visible.
        inputField.requestFocus();
        TextView closeButton = window.findViewById(R.id.tv_cancel);
        UiUtils.setTextSizeScale(closeButton, 2.8f);
        int primaryColor = ColorUtils.getThemeColor();
        // Cancel uses fixed light grays with 40dp corners; confirm below uses the theme color
        // paired with a copy at 70% alpha.
        closeButton.setBackground(UiUtils.createStrokeRoundRect(0xfff0f0f0, 0xffe0e0e0, new float[]{UiUtils.dpToPx(40)}));
        closeButton.setOnClickListener(new CloseClickListener(this));
        TextView confirmButton = window.findViewById(R.id.tv_ok);
        UiUtils.setTextSizeScale(confirmButton, 2.8f);
        confirmButton.setBackground(UiUtils.createStrokeRoundRect(primaryColor, ColorUtils.scaleAlpha(0.7f, primaryColor), new float[]{UiUtils.dpToPx(40)}));
        confirmButton.setOnClickListener(new ConfirmClickListener(this));

        // These run after the 2.8 scale calls on both buttons above, so the later 2.7 calls are
        // applied last.
        UiUtils.setTextSizeScale(titleView, 2.9f);
        UiUtils.setTextSizeScale(inputField, 2.7f);
        UiUtils.setTextSizeScale(confirmButton, 2.7f);
        UiUtils.setTextSizeScale(closeButton, 2.7f);
    }

    public final void show() {
        // Any exception while showing is printed and swallowed, and the delayed focus request is
        // then skipped.
        try {
            if (dialog != null) {
                dialog.show();
                AppUtils.requestFocusDelayed(inputField);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
