/*
 * Handles a retry on the chat screen. It shows the progress bar and, if the trailing message is
 * named "system", drops it from the activity's messages list and from the adapter. It then asks
 * for a new AI reply with an empty prompt.
 */
package app.ui.misc;

import android.view.View;

import app.common.CommonUtils;
import app.model.Folder;

import java.util.ArrayList;

/**
 * 重试：移除末尾的 system 消息后重新发送
 */
public final class ClearRecordsListener implements View.OnClickListener {

    public final MessageViewHolder presenter;

    public ClearRecordsListener(MessageViewHolder presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        presenter.adapter.activity.progressBar.setVisibility(View.VISIBLE);
        ArrayList<Folder> messages = presenter.adapter.activity.messages;
        // On an empty list there is nothing to check or remove, so the reply is requested
        // directly.
        if (messages.size() > 0) {
            Folder last = (Folder) CommonUtils.getFromEnd(messages, 1);
            if (last.name.equals("system")) {
                int lastMsgPos = presenter.adapter.activity.messages.size() - 1;
                presenter.adapter.activity.messages.remove(lastMsgPos);
                // Notifying the removed index keeps the adapter in step with the list it shares
                // with the activity.
                presenter.adapter.activity.chatAdapter.notifyItemRemoved(lastMsgPos);
            }
        }
        presenter.adapter.activity.requestAiReply("", false);

    }
}
