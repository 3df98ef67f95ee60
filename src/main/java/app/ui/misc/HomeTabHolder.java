/*
 * Supplies the home pager's two outline pages and keeps each one in a sparse array under its
 * index. getItem makes a page on first use, and instantiateItem adopts any page the fragment
 * manager hands back. bind files every page under its fixed index and gives it a HomeTabUpdater,
 * built with 1 for page 0 and 0 for page 1.
 */
package app.ui.misc;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obvetro.memoir.ui.HomeFragment;
import com.obvetro.memoir.ui.OutlineFragment;
import com.obvetro.memoir.ui.OutlineReferFragment;

/**
 * The two pages of the home pager: 0 is the reference outline, 1 is the outline of the user being
 * viewed. Each page is made once and kept, so callers can reach it by index at any time.
 */
public final class HomeTabHolder extends FragmentStatePagerAdapter {
    public final HomeFragment fragment;
    public final SparseArray<Fragment> pages = new SparseArray<Fragment>();

    public HomeTabHolder(HomeFragment fragment, FragmentManager manager) {
        // Only the page on screen reaches the resumed state; the other page stays started.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    /**
     * Returns the page at the index, making it on first use.
     */
    public final Fragment getFragment(int position) {
        Fragment page = pages.get(position);
        if (page == null) {
            page = position == 0 ? new OutlineReferFragment() : new OutlineFragment();
            // bind stores the new page, so later calls return the same instance.
            bind(page);
        }
        return page;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A page the fragment manager restored after a recreation replaces the one kept here.
        Fragment page = (Fragment) super.instantiateItem(container, position);
        // The comparison is by identity, so a page that is already kept is not bound a second
        // time.
        if (pages.get(position) != page) {
            bind(page);
        }
        return page;
    }

    public final void bind(Fragment page) {
        if (page instanceof OutlineReferFragment) {
            ((OutlineReferFragment) page).chapterHelper = new HomeTabUpdater(this, 1);
            pages.put(0, page);
        } else if (page instanceof OutlineFragment) {
            OutlineFragment outline = (OutlineFragment) page;
            outline.homeTabUpdater = new HomeTabUpdater(this, 0);
            // The owner may already be known when the page is made.
            if (fragment.userIdText != null) {
                // While userIdText is still null, the page keeps whatever userId it already had.
                outline.userId = fragment.userIdText;
            }
            pages.put(1, page);
        }
    }
}
