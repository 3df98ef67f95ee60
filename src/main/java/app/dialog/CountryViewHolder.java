/*
 * Caches one country row's four views so rebinding skips findViewById.
 */
package app.dialog;

import android.view.View;
import android.widget.TextView;

public final class CountryViewHolder {

    public TextView firstLetterText;
    public TextView nameText;
    public TextView codeText;
    public View divider;

}
