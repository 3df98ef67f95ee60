/*
 * Handles taps on the home pager's tabs. Re-tapping the already selected tab at index 1 opens an
 * outline selection dialog over pendingList, and tapping another tab switches the pager. Switching
 * to tab 1 while KEY_BOL_LOGINED is false sends the user back to tab 0 and opens the login screen.
 */
package app.ui.misc;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.common.AppSettings;
import app.dialog.OutlineSelectDialog;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.HomeFragment;
import com.obvetro.memoir.ui.WXLoginActivity;

import java.util.ArrayList;

public final class HomeTabClickListener implements View.OnClickListener
{
    public final HomeFragment fragment;

    @Override
    public void onClick(final View view) {
        final HomeFragment fragment = this.fragment;
        // A tab's index is its child position in the slider's tab container.
        final int indexOfChild = fragment.pagerSlider.getTabsContainer().indexOfChild(view);
        if (fragment.pagerSlider.getSelectedPosition() == indexOfChild) {
            if (indexOfChild == 1) {
                final ArrayList pendingList = fragment.pendingList;
                // A null or empty pendingList makes a re-tap do nothing.
                if (pendingList != null && pendingList.size() > 0) {
                    final OutlineSelectDialog outlineSelectDialog = new OutlineSelectDialog(fragment.getString(R.string.home_select_outline), fragment.pendingList, fragment.userIdText, fragment.getActivity());
                    try {
                        final Dialog dialog = outlineSelectDialog.dialog;
                        if (dialog != null) {
                            dialog.show();
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The callback is assigned after show, and also when show throws, since the
                    // exception is only printed.
                    outlineSelectDialog.callback = new ActionListener(9, this);
                }
            }
        }
        else if (indexOfChild != 1 || AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED")) {
            fragment.viewPager.setCurrentItem(indexOfChild);
        }
        else {
            // Not logged in: stay on the first tab and open the login screen
            final ViewPager pager = fragment.viewPager;
            // false switches without smooth scrolling; the slider is moved to 0 as well so both
            // stay in step.
            pager.setCurrentItem(0, false);
            fragment.pagerSlider.setCurrentItem(0);
            fragment.startActivity(new Intent(fragment.getContext(), WXLoginActivity.class));
        }
    }

    public HomeTabClickListener(final HomeFragment fragment) {
        this.fragment = fragment;
    }
}
