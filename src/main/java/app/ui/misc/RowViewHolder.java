/*
 * Mutable holder for a row's icon, title and subtitle views, whose fields are set by the code that
 * uses it.
 */
package app.ui.misc;

import android.widget.ImageView;
import android.widget.TextView;

public final class RowViewHolder {
    public ImageView icon;
    public TextView title;
    public TextView subtitle;
}
