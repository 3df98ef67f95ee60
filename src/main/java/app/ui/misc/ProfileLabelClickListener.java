/*
 * A click on a labelled row calls ProfileFragment.startTransfer with the adapter's fragment and
 * the updatedAt value of the item captured when the listener was built.
 */
package app.ui.misc;

import android.view.View;

import com.obvetro.memoir.ui.ProfileFragment;

public final class ProfileLabelClickListener implements View.OnClickListener {

    public final ProfileAdapter parent;
    public final LabeledValue2 item;

    public ProfileLabelClickListener(ProfileAdapter parent, LabeledValue2 item) {
        this.parent = parent;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        ProfileFragment.startTransfer(parent.profileFragment, item.updatedAt);
    }
}
