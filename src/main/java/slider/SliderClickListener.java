/*
 * Filters taps before passing them on, so the tab listener hears only about views that are at that
 * moment children of the slider's tabs container.
 */
package slider;

import android.view.View;

import app.ui.misc.HomeTabClickListener;

import com.obvetro.widget.slider.PagerSlider;

/**
 * Click listener of one tab view of a PagerSlider: a tap on a tab of the slider goes to the tab
 * listener.
 */
public final class SliderClickListener implements View.OnClickListener {
    public final PagerSlider slider;
    public final HomeTabClickListener listener;

    public SliderClickListener(PagerSlider slider, HomeTabClickListener listener) {
        this.slider = slider;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Views that are no longer tabs of the slider are ignored.
        if (slider.getTabsContainer().indexOfChild(view) >= 0) {
            // The view the tap arrived on is passed on unchanged.
            listener.onClick(view);
        }
    }
}
