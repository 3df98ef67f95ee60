/*
 * On click, builds a country SearchDialog in the owner's context from LoginActivity's static
 * country list and code map, and shows its dialog when one exists, printing any exception. It then
 * sets the search dialog's listener to a DispatchTask built with code 5 and the owning
 * PhoneInviteDialog.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

import com.obvetro.memoir.ui.LoginActivity;

import app.common.DispatchTask;

public final class InviteClickListener implements View.OnClickListener {

    public final PhoneInviteDialog owner;

    public InviteClickListener(PhoneInviteDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        var sdCountries = new SearchDialog(owner.context, LoginActivity.countries, LoginActivity.countryCodeMap);
        try {
            Dialog dialog = sdCountries.dialog;
            if (dialog != null) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sdCountries.listener = new DispatchTask(5, owner);
    }

}
