/*
 * Pinch-zoom handler for the audio wave view. Each scale event multiplies the wave's scale by the
 * detector's factor, clamps the result, then refreshes and redraws. Kind 0 clamps to a fixed 0.1
 * to 1.4, and any other kind uses the view's own minScale and maxScale.
 */
package app.gesture;

import android.view.ScaleGestureDetector;
import android.view.View;

import com.obvetro.widget.wave.AudioWave;

public final class ViewScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final int kind;
    public final View view;

    public ViewScaleListener(View view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        int kind = this.kind;
        View view = this.view;
        switch (kind) {
            case 0:
                AudioWave audioWave = (AudioWave) view;
                float scaleFactor = detector.getScaleFactor();
                audioWave.scale *= scaleFactor;
                // For example, scale 1.2 with factor 1.5 gives 1.8, which is clamped down to 1.4.
                audioWave.scale = Math.max(0.1f, Math.min(audioWave.scale, 1.4f));
                audioWave.refresh();
                audioWave.invalidate();
                // Returning true marks the event consumed, so the detector measures the next
                // factor from this event's span.
                return true;
            default:
                com.obvetro.widget.wave.AudioWave waveView = (com.obvetro.widget.wave.AudioWave) view;
                float current = waveView.scale;
                float waveScaleFactor = detector.getScaleFactor();
                waveView.scale = current * waveScaleFactor;
                waveView.scale = Math.max(waveView.minScale, Math.min(waveView.scale, waveView.maxScale));
                waveView.refresh();
                waveView.invalidate();
                return true;
        }
    }
}
