/*
 * Handles a tap on a hot topic row on the home screen. It finds the tapped entry, switches the
 * pager to its first page, and after 300 ms asks the outline reference fragment on that page to
 * locate the entry's outline.
 */
package app.ui.misc;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.obvetro.memoir.ui.HomeFragment;
import com.obvetro.memoir.ui.OutlineReferFragment;

public final class HomeOutlineClickListener implements View.OnClickListener {

  public final HotTopicAdapter owner;

  public HomeOutlineClickListener(HotTopicAdapter owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {

    int pos = owner.fragment.hotTopicsView.getChildAdapterPosition(v);

    // A negative position (NO_POSITION) means the view is no longer bound to an adapter row, so
    // the tap is ignored.
    if (pos < 0) {
      return;
    }

    ViewUtils.trackEvent(31, "CLICK");

    MediaEntry data = (MediaEntry) owner.fragment.hotTopics.get(pos);

    long id = data.outlineId;

    // Entries without a positive outline id still count as a tracked click but do nothing else.
    if (id > 0) {
      HomeFragment _this = owner.fragment;
      if (_this.viewPager != null) {
        _this.viewPager.setCurrentItem(0);
      }

      Fragment f = _this.outlinePagerAdapter.getFragment(0);

      if (f instanceof OutlineReferFragment) {
        OutlineReferFragment fragment = (OutlineReferFragment) f;
        // The 300 ms delay runs the locate step after the page switch has been requested.
        _this.handler.postDelayed(new OutlineLocateRunnable(fragment, id), 300);
      }
    }
  }
}
