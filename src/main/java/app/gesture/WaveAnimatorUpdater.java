package app.gesture;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Update listener of the fling of the audio wave; type 0 and any other value both drive an
 * AudioWave (the view must be one or the cast fails).
 */
public final class WaveAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final int type;
    public final View view;
    public final float offset;

    public WaveAnimatorUpdater(View view, float offset, int type) {
        this.type = type;
        this.view = view;
        this.offset = offset;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (this.type) {
            case 0:
                com.obvetro.widget.wave.AudioWave audioWave = (com.obvetro.widget.wave.AudioWave) view;
                // Static read kept so the wave class is initialised.
                int mode = com.obvetro.widget.wave.AudioWave.MODE;
                audioWave.getClass();
                // The animated value runs from 0 to the scroller's final x, so adding the offset
                // captured at fling start gives an absolute position: offset 120 plus animated 40
                // yields 160.
                audioWave.offset = ((Float) animation.getAnimatedValue()).floatValue() + offset;
                audioWave.refresh();
                audioWave.postInvalidateOnAnimation();
                return;
            default:
                com.obvetro.widget.wave.AudioWave waveView = (com.obvetro.widget.wave.AudioWave) view;
                int waveMode = com.obvetro.widget.wave.AudioWave.MODE;
                waveView.getClass();
                float newOffset = ((Float) animation.getAnimatedValue()).floatValue() + offset;
                waveView.offset = newOffset;
                // The results of these calls are discarded; only the offset assignment and refresh
                // change state.
                if (waveView.source != null) {
                    Math.abs(newOffset);
                    waveView.getContentLength();
                }
                waveView.refresh();
                waveView.postInvalidateOnAnimation();
                return;
        }
    }
}
