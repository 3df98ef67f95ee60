/*
 * Builds and shows a new PaymentDialog on the fragment's host activity on every click, passing
 * mode 5 as given.
 */
package app.ui.misc;

import android.view.View;

import app.dialog.PaymentDialog;

import com.obvetro.memoir.ui.ProfileFragment;

/**
 * Opens a PaymentDialog with mode 5 from the profile screen when clicked.
 */
public final class ProfilePaymentClickListener implements View.OnClickListener {
    public final ProfileFragment fragment;

    public ProfilePaymentClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        new PaymentDialog(this.fragment.getActivity(), 5).show();
    }

}
