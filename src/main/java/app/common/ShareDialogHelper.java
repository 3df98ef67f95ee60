/*
 * Shows the share dialog and wires up its sharing action. Once the dialog is shown, its platform
 * grid and cancel button get the same zero-length slide animation. Then a ShareRequest built from
 * the title, description, image path and url is set as the dialog's callback. A failure while
 * showing or animating is logged, and the callback is set either way.
 */
package app.common;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.TextView;

import com.obvetro.memoir.R;

import app.dialog.ControllerAnimationListener;
import app.dialog.ShareDialog;

public abstract class ShareDialogHelper {

  public static void showShareDialog(Activity activity, String title, String desc, String imgPath, String registerUrl) {
    ShareDialog dialog = new ShareDialog(activity);
    Dialog shown = dialog.dialog;
    if (shown != null)
      try {
        shown.show();
        // Type 2 is RELATIVE_TO_PARENT and type 0 is ABSOLUTE. X stays at 0, while y goes from one
        // full parent height to 100 pixels. With a duration of 0, the end position applies at
        // once.
        Animation slideIn = new TranslateAnimation(2, 0.0F, 2, 0.0F, 2, 1.0F, 0, 100.0F);
        slideIn.setDuration(0L);
        slideIn.setRepeatCount(0);
        slideIn.setAnimationListener(new ControllerAnimationListener(dialog));
        ViewGroup gridView = (GridView) shown.findViewById(R.id.gv_platforms);
        LayoutAnimationController layoutAnimation = new LayoutAnimationController(slideIn);
        // ORDER_NORMAL with no delay, so all grid children animate together.
        layoutAnimation.setOrder(0);
        layoutAnimation.setDelay(0.0F);
        gridView.setLayoutAnimation(layoutAnimation);
        TextView cancelView = (TextView) shown.findViewById(R.id.tv_cancel);
        cancelView.setAnimation(slideIn);
      } catch (Exception ex) {
        Logger.error("error", "显示分享对话框失败", ex);
      }
    // Set after the show attempt, even when the dialog is null or showing failed.
    dialog.callback = new ShareRequest(activity, title, desc, imgPath, registerUrl);
  }
}
