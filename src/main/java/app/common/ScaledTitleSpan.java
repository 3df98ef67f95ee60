/*
 * Text span that shrinks the paint's size by proportion both when text is measured and when it is
 * drawn, so the span's laid-out width matches the glyphs it renders.
 */
package app.common;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws its text smaller by the given proportion of the surrounding size (0.37 gives 63%; 0 keeps
 * the size).
 */
public final class ScaledTitleSpan extends MetricAffectingSpan {
    public final float proportion;

    public ScaledTitleSpan(float proportion) {
        this.proportion = proportion;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Both updates multiply the size the paint already has. For example, 40 px with proportion
        // 0.25 becomes 30 px.
        paint.setTextSize(paint.getTextSize() * (1.0f - proportion));
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTextSize(paint.getTextSize() * (1.0f - proportion));
    }
}
