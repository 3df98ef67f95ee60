/*
 * Forwards each frame of a float ValueAnimator to a custom view: it writes the animated value into
 * that view's field and asks for a redraw. The animator must produce Float values, or the casts
 * fail.
 */
package app.dialog;

import android.animation.ValueAnimator;
import android.view.View;

import com.obvetro.widget.wave.AudioWave;

public final class ViewAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final int type;
    public final View target;

    public ViewAnimatorUpdateListener(View target, int type) {
        this.type = type;

        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Type 0 drives the GuideMaskView glow, and every other type is treated as an AudioWave.
        switch (type) {
            case 0: {
                GuideMaskView view = (GuideMaskView) target;
                view.gap = (Float) animation.getAnimatedValue();
                //重绘
                view.invalidate();
                break;
            }
            default: {
                AudioWave wave = (AudioWave) target;
                wave.animationProgress = (Float) animation.getAnimatedValue();
                // The wave is recomputed from the new progress before the redraw, which is
                // scheduled for the next animation frame.
                wave.updateWave();
                // 重绘
                wave.postInvalidateOnAnimation();
                break;
            }
        }
    }
}
