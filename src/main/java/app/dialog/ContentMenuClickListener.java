/*
 * Click handler for one entry of ContentMenuPopup. The popup creates one instance per row, each
 * with a fixed index. A click forwards a mapped action code to the popup's listener and then
 * dismisses the popup. The listener field is read at click time, so it may be set after the popup
 * is built.
 */
package app.dialog;

import app.ui.misc.ActionListener;

import android.view.View;

public final class ContentMenuClickListener implements View.OnClickListener {
	public final int				index;
	public final ContentMenuPopup	popup;

	public ContentMenuClickListener(ContentMenuPopup popup, int index) {
		this.index = index;
		this.popup = popup;
	}

	@Override
	public final void onClick(View p1) {
		int which = index;
		ContentMenuPopup popup = this.popup;
		// Indices map to codes out of order: 0→2, 1→1, 2→4, 3→3, 4→5. Any other index, such as the
		// 5 used by the close icon, only dismisses. A null listener also only dismisses.
		switch (which) {
			case 0:
				ActionListener l0 = popup.listener;
				if (l0 != null) {
					l0.onPopupMenuClick(2);
				}
				popup.dismiss();
				return;
			case 1:
				ActionListener l1 = popup.listener;
				if (l1 != null) {
					l1.onPopupMenuClick(1);
				}
				popup.dismiss();
				return;
			case 2:
				ActionListener l2 = popup.listener;
				if (l2 != null) {
					l2.onPopupMenuClick(4);
				}
				popup.dismiss();
				return;
			case 3:
				ActionListener l3 = popup.listener;
				if (l3 != null) {
					l3.onPopupMenuClick(3);
				}
				popup.dismiss();
				return;
			case 4:
				ActionListener l4 = popup.listener;
				if (l4 != null) {
					l4.onPopupMenuClick(5);
				}
				popup.dismiss();
				return;
			default:
				popup.dismiss();
				return;
		}
	}
}
