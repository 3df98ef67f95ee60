/*
 * Validates the phone number typed in PhoneInviteDialog and either starts an SMS invite or reports
 * a duplicate. The number is rejected when it is empty or, for code 86, not a valid mainland
 * number. Otherwise the invite dialog is closed and a +code+digits string is built. That string is
 * checked against InviteActivity's invitations before the share helper is shown and SmsInviteTask
 * is started on a new thread.
 */
package app.dialog;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.InviteActivity;

import app.common.CommonUtils;
import app.common.StringUtils;

import app.model.Invitation;

import app.ui.misc.SmsInviteTask;

public final class InviteSubmitListener implements View.OnClickListener {

    public final PhoneInviteDialog owner;

    public InviteSubmitListener(PhoneInviteDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Without the owner's owner there is no InviteActivity to reach, so the click does
        // nothing.
        if (owner.owner == null) {
            return;
        }
        String phoneString = owner.phoneInput.getText().toString().trim();
        String code = owner.countryNumView.getText().toString().trim();
        if (TextUtils.isEmpty(phoneString)) {
            ToastHelper.showToast(owner.context.getString(R.string.invite_please_input_phone));
            return;
        }
        String regexPhone = StringUtils.digitsOnly(phoneString);

        // mainland China numbers: 11 digits starting with 1, but not with 10
        if (StringUtils.digitsOnly(code).equals("86") && !TextUtils.isEmpty(regexPhone) && (regexPhone.length() != 11 || !regexPhone.startsWith("1") || regexPhone.startsWith("10"))) {
            ToastHelper.showToast(owner.context.getString(R.string.login_phone_number_wrong));
            return;
        }

        // The invite dialog is dismissed before the duplicate check, so a duplicate toast appears
        // after it closes.
        var inviteActivity = (InviteActivity) owner.owner.target;
        Dialog dialog = inviteActivity.phoneDialog.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        // Code 86 and phone 123 4567 8901 give +8612345678901, the format compared with
        // Invitation.phoneNumber.
        String inputName = CommonUtils.concatThree("+", StringUtils.digitsOnly(code), StringUtils.digitsOnly(phoneString));
        boolean flag = false;
        for (Object item : inviteActivity.inviteItems) {
            Invitation invitation = (Invitation) item;
            // Only an invitation with the same number and status 2 counts as existing; other
            // statuses allow a new invite.
            if (null != invitation.phoneNumber && invitation.phoneNumber.equals(inputName) && invitation.status == 2) {
                flag = true;
                break;
            }
        }
        if (flag) {
            ToastHelper.showToast(inviteActivity.getString(R.string.invite_phone_already_exists));
        } else {
            inviteActivity.shareHelper.show();
            // The share helper is shown first, then SmsInviteTask runs off the UI thread with the
            // built number and mode 0.
            new Thread(new SmsInviteTask(inviteActivity, inputName, 0)).start();
        }
    }

}
