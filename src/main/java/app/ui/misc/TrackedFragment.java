/*
 * Records a page visit under the runtime class's simple name when the fragment resumes while
 * actually on screen. It also keeps the resumed flag in step with onResume and onPause.
 */
package app.ui.misc;

import android.view.View;

import app.common.Analytics;
import app.common.Logger;

/** Fragment that records a page visit when it is shown. */
public class TrackedFragment extends androidx.fragment.app.Fragment {

    /** Set in onResume(), cleared in onPause(). */
    public boolean resumed = false;

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // The fragment must be attached and not hidden, with a visible view attached to a window.
        // The user-visible hint then rules out pages that are resumed but off screen. Using
        // getClass means subclasses are recorded under their own names.
        if (isAdded() && !isHidden() && getView() != null && getView().getWindowToken() != null
                && getView().getVisibility() == View.VISIBLE) {
            if (getUserVisibleHint()) {
                Analytics.getInstance().recordPageVisit(getClass()
                        .getSimpleName());
                Logger.d("other",
                        "BaseFragment 记录页面访问: "
                                + getClass()
                                .getSimpleName());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }
}
