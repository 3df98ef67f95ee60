/*
 * Click listener that empties the owning PhoneInviteDialog's phone input by setting its text to an
 * empty string.
 */
package app.dialog;

import android.view.View;

public final class ClearTextListener implements View.OnClickListener {

    public final PhoneInviteDialog owner;

    public ClearTextListener(PhoneInviteDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.phoneInput.setText("");
    }

}
