/*
 * Builds a full-width, non-dimming, non-cancellable dialog pinned to the top of the screen. It
 * shows a fixed title and the caller's HTML message, and it stays open until dialog is dismissed
 * from outside.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.ui.misc.ViewUtils;

import com.obvetro.memoir.R;

/**
 * 申请权限时在屏幕顶部显示的说明浮层：告诉用户每项权限的用途。
 * 系统权限框关闭后由 PermissionHelper 关闭。
 */
public final class PermissionOverlayDialog {
    public final Dialog dialog;

    /**
     * msg lists one purpose per denied permission, separated by "<br>".
     */
    public PermissionOverlayDialog(Activity activity, String msg) {
        dialog = new Dialog(activity, R.style.MyDialog);
        // Only PermissionHelper closes the overlay, once the system prompt has answered.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_permission_overlay);
        window.setGravity(Gravity.TOP);
        // Touches outside pass through and the screen is not dimmed, so the system prompt stays
        // usable below the overlay.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = window.getAttributes();
        // The width matches the screen; the height follows the layout.
        params.width = ViewUtils.getScreenWidth();
        window.setAttributes(params);

        TextView tvPermission = window.findViewById(R.id.tv_permission);
        // The title is always the same string resource; only the message varies.
        tvPermission.setText(R.string.articlepreview_permission);
        ViewUtils.setScaledTextSize(tvPermission, 3.0f);
        TextView tvMessage = window.findViewById(R.id.tv_message);
        // Html.fromHtml parses msg as markup, so <br> becomes a line break. A literal < or & in a
        // purpose must be escaped.
        tvMessage.setText(Html.fromHtml(msg));
        ViewUtils.setScaledTextSize(tvMessage, 2.7f);
    }
}
