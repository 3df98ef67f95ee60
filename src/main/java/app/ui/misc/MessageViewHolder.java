/*
 * Caches the views of one chat message row. They are looked up by id once in the constructor, so
 * binding code does not repeat findViewById. Each field is final and set once, together with a
 * reference to the owning adapter. An id missing from the inflated layout leaves its field null.
 */
package app.ui.misc;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetro.memoir.R;

/**
 * 消息ViewHolder
 */
public final class MessageViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    /**
     * The adapter that created this holder, kept so row-level code can reach it.
     */
    public final ChatMessageAdapter adapter;
    public final LinearLayout messageContainer;
    public final TextView messageText;
    public final TextView roleText;
    public final View leftSpacer;
    public final View rightSpacer;
    public final LinearLayout contentLayout;
    public final LinearLayout actionMenu;
    public final LinearLayout actionCopy;
    public final LinearLayout actionReport;
    // 刷新按钮
    public final LinearLayout actionRefresh;
    // 刷新按钮文本
    public final TextView actionRefreshText;

    public MessageViewHolder(ChatMessageAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        // All lookups go through itemView, so they resolve only within this row's layout.
        messageContainer = itemView.findViewById(R.id.ll_message_container);
        messageText = itemView.findViewById(R.id.tv_message);
        roleText = itemView.findViewById(R.id.tv_role);
        leftSpacer = itemView.findViewById(R.id.v_left_spacer);
        rightSpacer = itemView.findViewById(R.id.v_right_spacer);
        contentLayout = itemView.findViewById(R.id.ll_content);
        actionMenu = itemView.findViewById(R.id.ll_action_menu);
        actionCopy = itemView.findViewById(R.id.ll_action_copy);
        actionReport = itemView.findViewById(R.id.ll_action_report);
        // 初始化刷新按钮
        actionRefresh = itemView.findViewById(R.id.ll_action_refresh);
        // 初始化刷新按钮文本
        actionRefreshText = itemView.findViewById(R.id.tv_action_refresh_text);
    }
}
