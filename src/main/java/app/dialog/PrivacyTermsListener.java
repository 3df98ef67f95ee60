/*
 * Click handler that starts PrivacyActivity from the given activity with the extra type set to 0;
 * it differs from PrivacyPolicyListener only in that value.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obvetro.memoir.ui.PrivacyActivity;

public final class PrivacyTermsListener implements View.OnClickListener {

    public final Activity activity;

    public PrivacyTermsListener(Activity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View widget) {
        Intent in = new Intent(activity, PrivacyActivity.class);
        in.putExtra("type", 0);
        activity.startActivity(in);
    }
}
