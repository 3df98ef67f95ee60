/*
 * Full-width overlay on AlbumActivity that plays a looping guide animation. A hand icon moves
 * right from startX to endX and then down to endY, and HandAnimatorUpdateListener selects the
 * album items it crosses. Tapping the background dismisses the dialog, and dismissal goes to a
 * DismissListener with code 2.
 */
package app.dialog;

import app.ui.misc.UiUtils;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.AlbumActivity;

public final class MultiSelectDialog {

    /**
     * Stays null until assigned elsewhere; while it is null, the hand moves but selects nothing.
     */
    public android.support.v4.media.session.k_2 selectionTracker;

    /**
     * The furthest path distance reached, shared with the update listener, which ignores smaller
     * values.
     */
    public float progress = 0f;

    public final Dialog dialog;

    public ValueAnimator animator;

    public MultiSelectDialog(AlbumActivity activity, float startX, float endX, float startY, float endY) {
        dialog = new Dialog(activity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        var window = dialog.getWindow();

        window.setContentView(R.layout.dialog_multiselect);
        var layoutParams = window.getAttributes();
        layoutParams.width = UiUtils.getScreenWidth();
        window.setAttributes(layoutParams);

        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        dialog.setOnDismissListener(new DismissListener(2, this));

        RelativeLayout rlParent = window.findViewById(R.id.rl_parent);
        rlParent.setOnClickListener(new DismissClickListener(this));

        float statusHeight = UiUtils.getStatusBarHeight(activity);
        // startY and endY are both shifted up by the status bar height. Example: startX 100, endX
        // 300, startY 500, endY 900 and a 50px bar give a 200 horizontal leg, a 400 vertical leg
        // and a total of 600.
        startY -= statusHeight;
        ImageView handView = window.findViewById(R.id.iv_hand);
        float mMovedDistance = endX - startX;
        float thresholdY = endY - statusHeight - startY;
        float mTotalDistance = thresholdY + mMovedDistance;
        // Runs to 1.1 times the total, so 660 in that example; the listener ignores the last 60,
        // which holds the hand at the end.
        animator = ValueAnimator.ofFloat(0f, 1.1f * mTotalDistance);
        // The listener takes the horizontal leg as its threshold and the total length as its end,
        // and endX equals startX plus that leg, so the corner joins up.
        animator.addUpdateListener(new HandAnimatorUpdateListener(this, handView, mMovedDistance, startX, startY, mTotalDistance, endX));
        animator.setDuration(3000);
        animator.start();
        // 一直重复使用动画
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addListener(new androidx.swiperefreshlayout.widget.GuideHandAnimatorListener(this, 1, handView));
    }

}
