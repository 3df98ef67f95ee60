package app.ui.misc;

import android.view.View;

import app.common.Analytics;
import app.common.Logger;

/** Fragment that records a page visit when it is shown. */
public class TrackedFragment extends androidx.fragment.app.m_2 {

    /** Set in y(), cleared in w(). */
    public boolean resumed = false;

    @Override
    public void y() {
        D = true;
        // resumed is set even when no visit is recorded.
        resumed = true;
        // A visit is counted only when the fragment is added, not hidden, and its root view is
        // attached and visible.
        if (p() && !z && F != null && F.getWindowToken() != null
                && F.getVisibility() == View.VISIBLE) {
            if (H) {
                Analytics.getInstance().trackPage(getClass()
                        .getSimpleName());
                Logger.d("other",
                        "BaseFragment 记录页面访问: "
                                + getClass()
                                .getSimpleName());
            }
        }
    }

    @Override
    public void w() {
        D = true;
        resumed = false;
    }
}
