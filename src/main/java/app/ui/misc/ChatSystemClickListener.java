package app.ui.misc;

import android.view.View;

import app.dialog.ToastHelper;
import app.model.Folder;

import com.obvetro.memoir.ui.GenArticleActivity;

/**
 * 点击“AI生成失败，点击重试”：移除这条提示，重新发送最后一条用户消息。
 */
public final class ChatSystemClickListener implements View.OnClickListener {
    public final MessageViewHolder holder;

    public ChatSystemClickListener(MessageViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        GenArticleActivity activity = holder.adapter.activity;
        // 正在等待 AI 回复时不重试
        if (!activity.sendLayout.isEnabled()) {
            ToastHelper.showToast("请等待AI回复完成");
            return;
        }
        int position = holder.getBindingAdapterPosition();
        if (position < 0 || position >= activity.messages.size()) {
            return;
        }
        activity.messages.remove(position);
        activity.chatAdapter.notifyItemRemoved(position);
        String lastUserText = "";
        for (int i = activity.messages.size() - 1; i >= 0; i--) {
            Folder folder = (Folder) activity.messages.get(i);
            if ("user".equals(folder.name)) {
                lastUserText = folder.path;
                break;
            }
        }
        activity.progressBar.setVisibility(View.VISIBLE);
        // 失败的是“生成文章”请求时，按生成文章重新请求
        activity.requestAiReply(lastUserText, "可以生成文章了，请直接返回文章内容，不需要返回文章标题。".equals(lastUserText));
    }
}
