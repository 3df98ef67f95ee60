/*
 * Drives the album page's directory list open and close effect: attached to the list's own
 * animation, it starts the shared rotate animation on the multi icon and the shared alpha
 * animation on the back button and subtitle when that animation starts. Mode 0 makes the list
 * visible at the start. Any other mode keeps the list visible while the animation runs and sets it
 * GONE only at the end, so the closing motion stays on screen.
 */
package app.ui.misc;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.obvetro.memoir.ui.AlbumActivity;

/**
 * 相册页目录列表展开/收起动画监听
 */
public final class AlbumAnimationListener implements Animation.AnimationListener {

    /**
     * 0 means expanding; every other value is treated as collapsing.
     */
    public final int mode;
    public final AlbumActivity activity;
    public final RotateAnimation rotateAnimation;
    public final AlphaAnimation alphaAnimation;

    public AlbumAnimationListener(AlbumActivity activity, RotateAnimation rotateAnimation, AlphaAnimation alphaAnimation, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.rotateAnimation = rotateAnimation;
        this.alphaAnimation = alphaAnimation;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        switch (mode) {
            case 0:
                break;
            default:
                // 动画结束后隐藏列表
                activity.lvDirectories.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }

    @Override
    public final void onAnimationStart(Animation animation) {
        switch (mode) {
            case 0:
                // 标题栏动画
                activity.multiIcon.startAnimation(rotateAnimation);
                activity.btnBack.startAnimation(alphaAnimation);
                activity.tvSubTitle.startAnimation(alphaAnimation);
                // 展开时显示列表
                activity.lvDirectories.setVisibility(View.VISIBLE);
                break;
            default:
                // 标题栏动画
                activity.multiIcon.startAnimation(rotateAnimation);
                activity.btnBack.startAnimation(alphaAnimation);
                activity.tvSubTitle.startAnimation(alphaAnimation);
                break;
        }
    }
}
