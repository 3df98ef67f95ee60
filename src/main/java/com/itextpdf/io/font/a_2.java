/*
 * Binds one TrueTypeFont into a Function that passes each Integer argument, together with that
 * font, to TrueTypeFont.a.
 */
package com.itextpdf.io.font;

import java.util.function.Function;

public final class a_2 implements Function {

    public final TrueTypeFont a;

    public a_2(TrueTypeFont font) {
        this.a = font;
    }

    @Override
    public Object apply(Object i) {
        return TrueTypeFont.a(a, (Integer) i);
    }
}
