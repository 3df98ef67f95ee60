/*
 * Per-row view cache for OutlineMenuAdapter, kept as the row view's tag.
 */
package app.dialog;

import android.widget.ImageView;
import android.widget.TextView;

public final class OutlineViewHolder {
    public TextView menuText;
    public ImageView checkIcon;
}
