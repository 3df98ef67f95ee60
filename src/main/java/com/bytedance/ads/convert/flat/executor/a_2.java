/*
 * Adapts FlexContainerRenderer.a into a Predicate over flex items: it holds one IRenderer, and
 * each test call passes that renderer along with the item cast to FlexItemInfo.
 */
package com.bytedance.ads.convert.flat.executor;

import java.util.function.Predicate;

public final class a_2 implements Predicate {

    public final IRenderer a;

    public a_2(IRenderer renderer) {
        this.a = renderer;
    }

    @Override
    public boolean test(Object flexItemInfo) {
        return FlexContainerRenderer.a(a, (FlexItemInfo) flexItemInfo);
    }
}
