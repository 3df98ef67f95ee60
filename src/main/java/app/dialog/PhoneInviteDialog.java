/*
 * Builds a dialog for entering a phone number to invite. The constructor sets up the window, looks
 * up its views, and wires each one to a listener that holds a reference back to this object. The
 * listeners read public fields such as dialog and owner, so those fields are the state they share.
 * Dismissal goes to a DismissListener built with this object. owner has to be set by the caller
 * before the cancel button can also close the owning activity's dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.IndexedTextWatcher;

import app.common.ColorUtils;
import app.ui.misc.ActionListener;
import app.ui.misc.UiUtils;

import com.obvetro.memoir.R;

public final class PhoneInviteDialog {
    public final Context context;
    public final LinearLayout container;
    public final TextView countryNumView;
    public final EditText phoneInput;
    public final ImageView clearButton;
    public final Button confirmButton;
    public final Button cancelButton;
    public final Dialog dialog;

    /**
     * Starts as an empty string rather than null.
     */
    public String phoneText = "";
    /**
     * This is the callback to the host. InviteCancelClickListener casts its target to
     * InviteActivity, and skips that step while this field is null.
     */
    public ActionListener owner;

    public PhoneInviteDialog(Context activity) {
        this.context = activity;
        this.dialog = new Dialog(activity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DismissListener(3, this));
        Window dlgWindow = dialog.getWindow();
        dlgWindow.setContentView(R.layout.dialog_phone_invite);
        dlgWindow.setWindowAnimations(R.style.DialogWindowAnim);
        dlgWindow.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // The soft keyboard opens with the dialog, and the window pans rather than resizes so the
        // focused field stays visible.
        dlgWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        WindowManager.LayoutParams dlgAttr = dlgWindow.getAttributes();
        // The width is 87% of the screen width, truncated; a 1080-pixel-wide screen gives 939.6,
        // stored as 939 pixels.
        dlgAttr.width = (int) (UiUtils.getScreenWidth() * 0.87f);
        dlgAttr.dimAmount = 0.9f;
        // The width and dim changes made to the params object are applied through setAttributes.
        dlgWindow.setAttributes(dlgAttr);

        LinearLayout rootLayout = dlgWindow.findViewById(R.id.ll_parent);
        Drawable shapeDrawable = UiUtils.createRoundRectBackground(UiUtils.dpToPx(24), Color.WHITE);
        rootLayout.setBackground(shapeDrawable);

        this.container = dlgWindow.findViewById(R.id.ll_number);
        this.countryNumView = dlgWindow.findViewById(R.id.tv_country_num);
        EditText editText = dlgWindow.findViewById(R.id.et_write_phone);
        this.phoneInput = editText;
        // The number field takes focus at construction, so the visible-keyboard mode applies to
        // it.
        editText.requestFocus();
        this.clearButton = dlgWindow.findViewById(R.id.iv_clear);
        this.confirmButton = dlgWindow.findViewById(R.id.btn_confirm);
        this.cancelButton = dlgWindow.findViewById(R.id.btn_cancel);

        countryNumView.setOnClickListener(new InviteClickListener(this));
        clearButton.setOnClickListener(new ClearTextListener(this));
        confirmButton.setOnClickListener(new InviteSubmitListener(this));
        cancelButton.setOnClickListener(new InviteCancelClickListener(this));

        editText.addTextChangedListener(new IndexedTextWatcher(2, this));

        int themeColor = ColorUtils.getThemeColor();
        UiUtils.applyFontScale(countryNumView, 2.8f);
        UiUtils.applyFontScale(editText, 2.8f);
        container.setBackground(UiUtils.createStrokeBackground(
                0x00FFFFFF, 0x33000000, 1, new float[]{UiUtils.dpToPx(5)}));
        clearButton.setBackground(UiUtils.createCircleBackground(0x44000000));

        int radius = UiUtils.dpToPx(50);
        // The confirm button's pressed colour is the theme colour passed through scaleAlpha with a
        // factor of 0.8.
        int colorDark = ColorUtils.scaleAlpha(0.8f, themeColor);
        confirmButton.setBackground(UiUtils.createPressedBackground(themeColor, colorDark, new float[]{radius}));
        cancelButton.setBackground(UiUtils.createPressedBackground(0xFFF5F5F5, 0xFFDDDDDD, new float[]{radius}));
    }
}
