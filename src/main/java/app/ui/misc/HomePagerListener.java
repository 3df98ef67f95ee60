/*
 * Keeps the home fragment's tab slider and toolbar in step with its ViewPager. On page selection
 * it keeps the second page behind login, restores each page's fold state, toggles the
 * page-specific buttons and may start the outline guide. While the pager scrolls, it moves the
 * slider's indicator and tab strip along with it.
 */
package app.ui.misc;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.obvetro.memoir.ui.HomeFragment;
import com.obvetro.memoir.ui.WXLoginActivity;
import com.obvetro.widget.slider.PagerSlider;

import app.common.AppSettings;

public final class HomePagerListener implements ViewPager.OnPageChangeListener {
    public final HomeFragment fragment;

    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    public HomePagerListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public final void onPageSelected(int i) {
        HomeFragment fragment = this.fragment;
        fragment.pagerSlider.setCurrentItem(i);
        // The second page needs a logged-in user
        if (i == 1 && !AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED")) {
            // Without login, the pager and the slider are both sent back to page 0 before the
            // WeChat login screen opens, so the second page is not left showing.
            fragment.viewPager.setCurrentItem(0);
            fragment.pagerSlider.setCurrentItem(0);
            fragment.startActivity(new Intent(fragment.getContext(), WXLoginActivity.class));
            return;
        }
        // Each page's fold state and fold-enable flag default to TRUE the first time the page is
        // selected, so the get calls below do not unbox null.
        if (!fragment.foldStates.containsKey(i)) {
            fragment.foldStates.put(i, Boolean.TRUE);
        }
        if (!fragment.foldOverrides.containsKey(i)) {
            fragment.foldOverrides.put(i, Boolean.TRUE);
        }
        // The fold button shows as selected when the page's fold state is false.
        fragment.foldButton.setSelected(!(Boolean) fragment.foldStates.get(i));
        fragment.foldButton.setEnabled((Boolean) fragment.foldOverrides.get(i));
        fragment.selectButton.setVisibility(i == 1 ? 0 : 8);
        ActionListener selectionListener = fragment.selectionListener;
        if (selectionListener != null) {
            // The chapter edit menu shows only on the second page, and not when selectMode is 1.
            selectionListener.setHomeViewsVisible(i == 1 && fragment.selectMode != 1);
        }
        fragment.addButton.setVisibility(i == 1 ? 0 : 8);
        fragment.hotTopicsLayout.setVisibility(i != 0 ? 8 : 0);
        // The guide is attached only on page 0, for a logged-in user with a guide helper and an
        // unselected fold button, and only if the guide was neither cancelled nor completed. The
        // listener waits for the button's layout pass.
        if (i == 0 && fragment.guideHelper != null && fragment.foldButton != null && AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED") && !fragment.foldButton.isSelected()) {
            if (!AppSettings.getInstance().getBoolean("KEY_BOL_GUIDE_CANCELLED") && !AppSettings.getInstance().getBoolean("KEY_BOL_GUIDE_OUTLINE_COMPLETED")) {
                fragment.foldButton.getViewTreeObserver().addOnGlobalLayoutListener(new GuideLayoutListener(fragment));
            }
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        PagerSlider slider = this.fragment.pagerSlider;
        slider.currentIndex = position;
        slider.positionOffset = positionOffset;
        // A negative offset means the pager sits between the previous page and this one, so the
        // values are restated relative to the previous page: position 2 with offset -0.25 becomes
        // position 1 with offset 0.75. At position 0 the offset stays negative.
        if (positionOffset < 0.0f && position > 0) {
            position--;
            positionOffset += 1.0f;
            slider.currentIndex = position;
            slider.positionOffset = positionOffset;
        }
        if (position >= 0) {
            ViewGroup tabsContainer = slider.tabsContainer;
            if (tabsContainer.getChildAt(position) != null) {
                // The tab strip scrolls by the offset's share of the current tab's width; for
                // example, 0.5 of a 200px tab is 100px. Nothing happens when no tab exists at that
                // position.
                slider.scrollToTab(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
                slider.invalidate();
            }
        }
    }
}
