/*
 * Writes each animated float into bar `index` of a CircularRecordButton's barHeights and redraws
 * the button, but only while its state is RECORDING. In any other state the bars keep their last
 * heights even though the animator keeps running.
 */
package app.dialog;

import android.animation.ValueAnimator;

import com.obvetro.widget.CircularRecordButton;

public final class RecordRingUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final CircularRecordButton button;
    public final int index;

    public RecordRingUpdateListener(CircularRecordButton button, int index) {
        this.button = button;
        this.index = index;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (button.state == PlayState.RECORDING) {
            float value = (float) valueAnimator.getAnimatedValue();
            button.barHeights.set(index, value);
            button.invalidate();
        }
    }

}
