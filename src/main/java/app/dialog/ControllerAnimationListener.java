/*
 * When the dialog's entrance animation ends, starts a 150 ms bounce that slides the ShareDialog
 * platform grid's children up one after another, and slides the cancel text with the same
 * animation.
 */
package app.dialog;

import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.obvetro.memoir.R;

/**
 * 动画监听器
 */
public final class ControllerAnimationListener implements Animation.AnimationListener {

    public final ShareDialog controller;

    public ControllerAnimationListener(ShareDialog controller1) {
        controller = controller1;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // X stays at 0 relative to the parent; Y moves from 100 pixels below its resting place up
        // to 0.
        Animation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.ABSOLUTE, 100.0f, Animation.ABSOLUTE, 0.0f);
        slideIn.setDuration(150L);
        slideIn.setRepeatCount(0);
        slideIn.setInterpolator(new BounceInterpolator());
        Window window = controller.dialog.getWindow();
        LayoutAnimationController lac = new LayoutAnimationController(slideIn);
        lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
        // The delay is a fraction of the 150 ms duration, so each grid child starts 0.1 × 150 = 15
        // ms after the previous one.
        lac.setDelay(0.1f);
        controller.platformGrid.setLayoutAnimation(lac);
        TextView tvCancel = window.findViewById(R.id.tv_cancel);
        tvCancel.setAnimation(slideIn);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
