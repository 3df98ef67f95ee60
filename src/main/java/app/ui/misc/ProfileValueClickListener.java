/*
 * Handles a tap on a profile entry by asking ProfileFragment to start a transfer with the
 * adapter's fragment and the item's updatedAt value.
 */
package app.ui.misc;

import android.view.View;

import com.obvetro.memoir.ui.ProfileFragment;

public final class ProfileValueClickListener implements View.OnClickListener {

    public final ProfileAdapter owner;

    public final LabeledValue2 item;

    public ProfileValueClickListener(ProfileAdapter owner, LabeledValue2 item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        ProfileAdapter adapter = this.owner;
        ProfileFragment.startTransfer(adapter.profileFragment, this.item.updatedAt);
    }
}
