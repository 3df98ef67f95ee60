/*
 * Turns a tap on the picker list into a two-entry map read from the tapped country, then closes
 * the dialog.
 */
package androidx.appcompat.widget;

import android.view.View;
import android.widget.AdapterView;

import app.dialog.SearchDialog;
import app.model.Document2;

import java.util.HashMap;

/**
 * A tap on a row of the country picker hands that country's dialing code and name to the dialog's
 * listener and closes the dialog.
 */
public final class IndexedItemClickListener implements AdapterView.OnItemClickListener {

    public final int kind;
    public final SearchDialog dialog;

    public IndexedItemClickListener(int kind, SearchDialog dialog) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A missing adapter holder or a position outside the country list is ignored, and the
        // dialog stays open.
        if (dialog.adapterHolder == null || position < 0 || position >= dialog.adapterHolder.countries.size()) {
            return;
        }
        Document2 country = (Document2) dialog.adapterHolder.countries.get(position);
        HashMap<String, String> params = new HashMap<>();
        // The dialing code is read from author and the name from name, under the same two keys the
        // broadcast receiver fills.
        params.put("country_code", country.author);
        params.put("country_name", country.name);
        if (dialog.listener != null) {
            dialog.listener.onIndexed(params);
        }
        dialog.dialog.dismiss();
    }
}
