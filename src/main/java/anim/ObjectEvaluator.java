/*
 * Interpolates linearly between two animation values; one evaluator class serves both modes,
 * picked by kind.
 */
package anim;

import android.animation.TypeEvaluator;

/**
 * Evaluator for animated values: kind 1 blends two ARGB colours channel by channel, any other
 * kind blends two numbers as floats.
 */
public final class ObjectEvaluator implements TypeEvaluator<Object> {
    public final int kind;

    public ObjectEvaluator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        if (kind == 1) {
            int start = (Integer) startValue;
            int end = (Integer) endValue;
            // Alpha is read with >>> so that a full alpha of 0xFF reads as 255, not -1. Each
            // channel is rounded separately: from 0xFF000000 to 0xFFFFFFFF at 0.5, every colour
            // channel becomes round(127.5) = 128, giving 0xFF808080.
            int a = blend(fraction, start >>> 24, end >>> 24);
            int r = blend(fraction, (start >> 16) & 0xff, (end >> 16) & 0xff);
            int g = blend(fraction, (start >> 8) & 0xff, (end >> 8) & 0xff);
            int b = blend(fraction, start & 0xff, end & 0xff);
            return (a << 24) | (r << 16) | (g << 8) | b;
        }
        float start = ((Number) startValue).floatValue();
        // Returns a Float: from 10 to 20 at 0.25 the result is 12.5.
        return start + fraction * (((Number) endValue).floatValue() - start);
    }

    private static int blend(float fraction, int start, int end) {
        return start + Math.round(fraction * (end - start));
    }
}
