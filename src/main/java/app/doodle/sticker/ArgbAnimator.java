/*
 * A ValueAnimator with a decelerating interpolator that animates object values through a single
 * ObjectEvaluator, which is created on the first setObjectValues call and reused after that.
 */
package app.doodle.sticker;

import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

import anim.ObjectEvaluator;

public final class ArgbAnimator extends ValueAnimator {
    public boolean running;
    public ObjectEvaluator evaluator;

    public ArgbAnimator() {
        super();
        running = false;
        setInterpolator(new DecelerateInterpolator(1.5f));
    }

    @Override
    public final void setObjectValues(Object... values) {
        super.setObjectValues((Object[]) values);
        if (evaluator == null) {
            evaluator = new ObjectEvaluator(1);
        }
        // This call must come after super.setObjectValues because ValueAnimator attaches an
        // evaluator only to values that already exist.
        setEvaluator(evaluator);
    }
}
