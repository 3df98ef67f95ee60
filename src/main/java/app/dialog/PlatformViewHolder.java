/*
 * Holds one platform cell's icon, name and divider views for reuse.
 */
package app.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class PlatformViewHolder {

    public ImageView iconView;
    public TextView nameText;
    public View divider;

}
