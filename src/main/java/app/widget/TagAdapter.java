/*
 * A callback pair: createView builds one tab view from an index and text, and updateView restyles
 * it when selection changes.
 */
package app.widget;

import android.content.Context;
import android.view.View;

/**
 * Makes and restyles the tab views of a PagerSlider.
 */
public interface TagAdapter {
    View createView(Context context, int index, String text);

    void updateView(View view, int position, boolean selected);
}
