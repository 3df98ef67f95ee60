/*
 * Runs once after layout to start step 1 of the home screen guide on the fold button, using that
 * step's title and description strings.
 */
package app.ui.misc;

import android.view.ViewTreeObserver;

import app.common.SystemUtils;
import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.HomeFragment;

public final class GuideLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final HomeFragment fragment;

    public GuideLayoutListener(HomeFragment fragment) {
        this.fragment = fragment;
    }
    @Override public void onGlobalLayout() {
        HomeFragment self = fragment;
        // The listener unregisters itself first, so later layout passes do not show the step
        // again.
        SystemUtils.removeLayoutListener(self.foldButton,this);
        String step1Title = self.getString(R.string.guide_step1_title);
        String step1Desc = self.getString(R.string.guide_step1_description);
        self.guideHelper.showStep(1,self.foldButton,step1Title,step1Desc);
    }
}
