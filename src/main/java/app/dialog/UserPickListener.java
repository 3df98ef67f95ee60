/*
 * Handles a pick in OutlineSelectDialog's list of outline owners. Row 0 is the signed-in user's
 * own outline, and each later row is an Invitation offset by one. When the pick changes
 * HomeFragment's current user id, the listener broadcasts the change, stores it, updates both
 * outline pages and sets the tab label. The dialog is then dismissed in every case.
 */
package app.dialog;

import app.common.AppSettings;
import app.common.StringUtils;
import app.common.SystemUtils;
import app.model.Invitation;
import app.ui.misc.ActionListener;
import app.ui.misc.HomeTabClickListener;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.HomeFragment;
import com.obvetro.memoir.ui.OutlineFragment;
import com.obvetro.memoir.ui.OutlineReferFragment;

import java.util.ArrayList;
import java.util.List;

public final class UserPickListener implements AdapterView.OnItemClickListener {
	public final OutlineSelectDialog	owner;
	public final Activity				activity;
	public final List					users;

	public UserPickListener(OutlineSelectDialog owner, FragmentActivity activity, ArrayList<Invitation> pickedUsers) {
		this.owner = owner;
		this.activity = activity;
		this.users = pickedUsers;
	}

	@Override
	public final void onItemClick(AdapterView<?> p1, View p2, int position, long id) {
		String userId;
		String userName;
		Invitation invitation = null;
		OutlineSelectDialog d = owner;
		// Without a callback nothing is switched, but the dialog still closes below.
		if (d.callback != null) {
			if (position == 0) {
				// Row 0 uses the stored own user id. Row n uses users[n - 1] and is labelled with
				// the masked phone number or, if that is empty, the numeric sender id.
				userId = AppSettings.getInstance().getStringSetting("KEY_STR_USERID");
				userName = this.activity.getString(R.string.home_outline_mine);
			} else {
				invitation = (Invitation) users.get(position - 1);
				userId = String.valueOf(invitation.fromUserId);
				userName = StringUtils.maskPhone(invitation.phoneNumber);
				if (TextUtils.isEmpty(userName)) {
					userName = String.valueOf(invitation.fromUserId);
				}
			}
			ActionListener cb = d.callback;
			if (!TextUtils.isEmpty(userId)) {
				// The callback's target must be a HomeTabClickListener, or the cast throws.
				HomeFragment hf = ((HomeTabClickListener) cb.target).fragment;
				// Only a real change is applied: an empty current id, or a current id equal to the
				// pick, skips the update. For row 0 the label becomes 我.
				if (!TextUtils.isEmpty(hf.userIdText) && !hf.userIdText.equals(userId)) {
					hf.userIdText = userId;
					hf.pendingInput = invitation == null ? "我" : userName;
					Intent intent = new Intent(HomeFragment.OUTLINE_CHANGE_ACTION);
					// The id is sent as a long, so it must be numeric or parseLong throws
					// NumberFormatException.
					intent.putExtra("userId", Long.parseLong(hf.userIdText));
					intent.putExtra("phone", hf.pendingInput);
					SystemUtils.sendAppBroadcast(intent);
					AppSettings.getInstance().setString("KEY_STR_USERID_MODIFY", userId);

					// Page 1 receives the new id directly, while page 0 only has its chapter list
					// redrawn.
					androidx.fragment.app.Fragment page = hf.outlinePagerAdapter.getFragment(1);
					if (page instanceof OutlineFragment) {
						((OutlineFragment) page).setUserId(hf.userIdText);
					}
					page = hf.outlinePagerAdapter.getFragment(0);
					if (page instanceof OutlineReferFragment) {
						OutlineReferFragment referFragment = (OutlineReferFragment) page;
						String selectedUserId = hf.userIdText;
						androidx.recyclerview.widget.RecyclerView.Adapter adapter = referFragment.chapterAdapter;
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					hf.foldButton.setSelected(false);
					hf.pagerSlider.setSecondTabText(userName);
				}
			}
		}
		try {
			Dialog d2 = owner.dialog;
			if (null != d2) {
				d2.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
