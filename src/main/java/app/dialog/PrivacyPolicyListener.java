/*
 * Click handler that starts PrivacyActivity from the given activity with the extra type set to 1.
 * PrivacyTermsListener does the same with type 0.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obvetro.memoir.ui.PrivacyActivity;

public final class PrivacyPolicyListener implements View.OnClickListener {

    public final Activity activity;

    public PrivacyPolicyListener(Activity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View widget) {
        Intent in = new Intent(activity, PrivacyActivity.class);
        in.putExtra("type", 1);
        activity.startActivity(in);
    }
}
