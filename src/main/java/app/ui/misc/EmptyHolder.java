/*
 * Plain view holder for rows that need no view references.
 */
package app.ui.misc;

import android.view.View;

public final class EmptyHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public EmptyHolder(View view) {
        super(view);
    }
}
