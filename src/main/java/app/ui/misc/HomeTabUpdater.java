/*
 * Updates the fold button and the per-page fold flags of a HomeFragment, reaching the fragment
 * through the owning HomeTabHolder. refreshTab deselects and enables the fold button, marks the
 * current pager page in foldOverrides and foldStates, and starts a TabRefreshThread for the
 * fragment. onTabReady enables the button and marks a fixed page in foldOverrides. The mode given
 * at construction picks the branch in both methods.
 */
package app.ui.misc;

import androidx.fragment.app.Fragment;

import com.obvetro.memoir.ui.HomeFragment;
import com.obvetro.memoir.ui.OutlineReferFragment;

public final class HomeTabUpdater {
    public final int mode;
    public final HomeTabHolder owner;

    public HomeTabUpdater(HomeTabHolder homeTabHolder, int i) {
        this.mode = i;
        this.owner = homeTabHolder;
    }

    /**
     * Both modes take the same steps here, and the key is the ViewPager's current item: with page
     * 1 showing, entry 1 of both maps is set to true.
     */
    public final void refreshTab() {
        switch (this.mode) {
            case 0: {
                HomeTabHolder homeTabHolder = this.owner;
                homeTabHolder.fragment.foldButton.setSelected(false);
                HomeFragment homeFragment = homeTabHolder.fragment;
                int currentItem = homeFragment.viewPager.getCurrentItem();
                homeFragment.foldButton.setEnabled(true);
                homeFragment.foldOverrides.put(currentItem, true);
                homeFragment.foldStates.put(currentItem, true);
                new TabRefreshThread(homeFragment).start();
                return;
            }
            default: {
                HomeTabHolder homeTabHolder2 = this.owner;
                homeTabHolder2.fragment.foldButton.setSelected(false);
                HomeFragment homeFragment2 = homeTabHolder2.fragment;
                int currentItem = homeFragment2.viewPager.getCurrentItem();
                homeFragment2.foldButton.setEnabled(true);
                homeFragment2.foldOverrides.put(currentItem, true);
                homeFragment2.foldStates.put(currentItem, true);
                new TabRefreshThread(homeFragment2).start();
                return;
            }
        }
    }

    /**
     * Mode 0 marks page 1 as ready. The other mode marks page 0 and, if the fold button is
     * selected right after guide step 1 was tapped, shows the next guide step once.
     */
    public final void onTabReady() {
        switch (this.mode) {
            case 0: {
                HomeTabHolder homeTabHolder = this.owner;
                homeTabHolder.fragment.foldButton.setEnabled(true);
                // Mode 0 always marks page 1, whichever page is current, unlike refreshTab, which
                // uses the current item as the key.
                homeTabHolder.fragment.foldOverrides.put(1, true);
            }
            break;
            default: {
                HomeTabHolder homeTabHolder2 = this.owner;
                homeTabHolder2.fragment.foldButton.setEnabled(true);
                HomeFragment homeFragment = homeTabHolder2.fragment;
                homeFragment.foldOverrides.put(0, true);
                // The flag is cleared even when the page-0 fragment is not an
                // OutlineReferFragment, and in that case no step is shown.
                if (homeFragment.foldButton.isSelected() && homeFragment.guideStep1Done) {
                    homeFragment.guideStep1Done = false;
                    Fragment fragment = homeFragment.outlinePagerAdapter.getFragment(0);
                    if (fragment instanceof OutlineReferFragment) {
                        ((OutlineReferFragment) fragment).showGuideStep();
                    }
                }
                break;
            }
        }
    }
}
