/*
 * Copies a message's path text to the system clipboard, with the chat activity as context, and
 * confirms with a toast.
 */
package app.ui.misc;

import android.view.View;

import app.common.SystemUtils;
import app.dialog.ToastHelper;
import app.model.Folder;

public final class CopyClickListener implements View.OnClickListener {

    public final MessageViewHolder parent;
    public final Folder item;

    public CopyClickListener(MessageViewHolder parent, Folder item) {
        this.parent = parent;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
            // item is captured when the listener is built, so the copied text is the one bound to
            // this row.
            SystemUtils.copyToClipboard(parent.adapter.activity, item.path);
            ToastHelper.showToast("已复制到剪贴板");
    }
}
