/*
 * Item click handler for a MiddleMenuDialog's list. It dismisses the dialog first, then passes the
 * Integer stored at the tapped position in items to the dialog's callback.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

public final class OutlineItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Set to true by the only constructor, so every click dismisses the dialog.
     */
    public final boolean dismissOnClick;
    public final List items;
    public final MiddleMenuDialog host;

    public OutlineItemClickListener(MiddleMenuDialog middleMenuDialog, ArrayList arrayList) {
        this.host = middleMenuDialog;
        this.dismissOnClick = true;
        this.items = arrayList;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        boolean z = this.dismissOnClick;
        MiddleMenuDialog middleMenuDialog = this.host;
        if (z) {
            middleMenuDialog.getClass();
            // A failure while dismissing is printed and swallowed so the selection callback still
            // runs.
            try {
                Dialog dialog = middleMenuDialog.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (middleMenuDialog.callback != null) {
            // items runs parallel to the list rows: position i must have an Integer at items[i],
            // or get or the unboxing throws.
            int intValue = ((Integer) this.items.get(i)).intValue();
            middleMenuDialog.callback.onSelect(intValue);
        }
    }
}
