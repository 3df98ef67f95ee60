/*
 * Forwards each click to OutlineAdapter.handleItemClick for its adapter, passing true as the third
 * argument.
 */
package app.ui.misc;

import android.view.View;

public final class OwnerClickListener implements View.OnClickListener {

    public final OutlineAdapter owner;

    public OwnerClickListener(OutlineAdapter adapter) {
        owner = adapter;
    }

    @Override
    public void onClick(View view) {
        OutlineAdapter.handleItemClick(owner, view, true);
    }
}
