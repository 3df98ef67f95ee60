/*
 * Recolours every dot in the dialog's indicator row each time a page is selected. The child at the
 * selected index gets the dark grey circle and all others get the light one, so the previous
 * page's dot is reset in the same pass.
 */
package androidx.viewpager2.widget;

import app.dialog.SaveImagesDialog;
import app.ui.misc.ViewUtils;

/**
 * Page-change callback of the save-images dialog: the dot of the shown page turns dark.
 */
public final class SaveImagesPageCallback extends ViewPager2.OnPageChangeCallback {
    public final SaveImagesDialog dialog;

    public SaveImagesPageCallback(SaveImagesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < dialog.indicators.getChildCount(); i++) {
            int color = (i == position) ? 0xFF999999 : 0xFFDDDDDD;
            dialog.indicators.getChildAt(i).setBackground(ViewUtils.createCircleDrawable(color));
        }
    }
}
