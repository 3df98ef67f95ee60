/*
 * Bridges a broadcast from another screen back to the open picker dialog by turning its two extras
 * into the same map the row-tap path builds.
 */
package androidx.appcompat.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.dialog.SearchDialog;

import java.util.HashMap;

/**
 * Receives the country picked on the area-code search screen while the picker dialog is open,
 * hands it to the dialog's listener and closes the dialog.
 */
public final class SearchPopup extends BroadcastReceiver {

    public final SearchDialog dialog;

    public SearchPopup(SearchDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action returns before the dialog is touched.
        if (intent == null || !SearchDialog.ACTION_CODE_SELECED.equals(intent.getAction())) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("country_code", intent.getStringExtra("country_code"));
        params.put("country_name", intent.getStringExtra("country_name"));
        if (dialog.listener != null) {
            dialog.listener.onIndexed(params);
        }
        // The dialog closes even when no listener is set.
        dialog.dialog.dismiss();
    }
}
