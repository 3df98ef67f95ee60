/*
 * Handles a tap on a country row: it broadcasts the chosen country name and code inside the app
 * under the search dialog's selection action, then closes the adapter's activity.
 */
package app.ui.misc;

import android.content.Intent;
import android.view.View;

import app.common.SystemUtils;
import app.dialog.SearchDialog;

public final class CountryClickListener implements View.OnClickListener {
    public final AreaCodeAdapter owner;
    public final String countryName;
    public final String countryCode;

    public CountryClickListener(AreaCodeAdapter adapter, String name, String code) {
        this.owner = adapter;
        this.countryName = name;
        this.countryCode = code;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(SearchDialog.ACTION_CODE_SELECED);
        intent.putExtra("country_name", countryName);
        intent.putExtra("country_code", countryCode);
        SystemUtils.sendAppBroadcast(intent);
        // The broadcast is sent before the activity is finished, so the choice has already been
        // sent out when the screen closes.
        owner.activity.finish();
    }
}
