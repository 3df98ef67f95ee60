/*
 * Binds the chat history of GenArticleActivity to a RecyclerView, one row per Folder in
 * activity.messages. A Folder's name holds the speaker role ("user", "system", or anything else
 * for the AI) and its path holds the message text. User rows sit on the right, system rows are
 * underlined and clear the records when tapped, and AI rows get a styled tag plus copy, report and
 * regenerate buttons. Because holders are recycled, every branch sets the spacer and action-menu
 * visibility and the row click listener, so no row keeps state from another role.
 */
package app.ui.misc;

import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ColorUtils;
import app.common.ScaledTitleSpan;
import app.model.Folder;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.GenArticleActivity;

public final class ChatMessageAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {
    public final GenArticleActivity activity;

    public ChatMessageAdapter(GenArticleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getItemCount() {
        return activity.messages.size();
    }

    @Override
    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder, int i) {
        MessageViewHolder holder = (MessageViewHolder) viewHolder;
        Folder folder = (Folder) activity.messages.get(i);
        // Every role other than "user", including "system", gets the assistant label.
        String authorText = folder.name.equals("user") ? "我" : "AI助手";
        holder.roleText.setText(authorText);
        boolean isUserMessage = folder.name.equals("user");
        View actionMenu = holder.actionMenu;
        View rightSpacer = holder.rightSpacer;
        View leftSpacer = holder.leftSpacer;
        LinearLayout messageContainer = holder.messageContainer;
        TextView messageText = holder.messageText;
        if (isUserMessage) {
            messageText.setText(folder.path);
            // Gravity 5 is Gravity.RIGHT and the 3 below is Gravity.LEFT, putting user bubbles on
            // the right and all others on the left.
            messageContainer.setGravity(5);
            leftSpacer.setVisibility(View.VISIBLE);
            rightSpacer.setVisibility(View.GONE);
            actionMenu.setVisibility(View.GONE);
        } else if (folder.name.equals("system")) {
            String content = folder.path;
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
            // Flag 34 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE; the underline covers the whole system
            // text.
            spannableStringBuilder.setSpan(new UnderlineSpan(), 0, content.length(), 34);
            messageText.setText(spannableStringBuilder);
            messageContainer.setGravity(3);
            leftSpacer.setVisibility(View.GONE);
            rightSpacer.setVisibility(View.VISIBLE);
            actionMenu.setVisibility(View.GONE);
        } else {
            String reply = folder.path;
            // The tag spans exactly the five appended characters, trailing space included: for a
            // reply "Hi", tagStart is 2 and tagEnd 7. Changing the appended text means changing
            // the +5 to its new length.
            int tagStart = reply.length();
            int tagEnd = reply.length() + 5;
            // Appends a small, bold, theme-colored tag after the reply text
            SpannableStringBuilder replyBuilder = new SpannableStringBuilder(reply.concat("AI生成 "));
            replyBuilder.setSpan(new ForegroundColorSpan(ColorUtils.getThemeColor()), tagStart, tagEnd, 34);
            // StyleSpan(1) is Typeface.BOLD.
            replyBuilder.setSpan(new StyleSpan(1), tagStart, tagEnd, 34);
            replyBuilder.setSpan(new ScaledTitleSpan(0.37f), tagStart, tagEnd, 34);
            messageText.setText(replyBuilder);
            messageContainer.setGravity(3);
            leftSpacer.setVisibility(View.GONE);
            rightSpacer.setVisibility(View.VISIBLE);
            actionMenu.setVisibility(View.VISIBLE);
            // A fresh listener holding this row's Folder is built on every bind, so a recycled
            // holder never copies an earlier message.
            CopyClickListener listener = new CopyClickListener(holder, folder);
            View copyButton = holder.actionCopy;
            copyButton.setOnClickListener(listener);
            float cornerRadius = UiUtils.dpToPx(16.0f);
            int colorPrimary = ColorUtils.getThemeColor();
            copyButton.setBackground(UiUtils.createStateDrawable(-2236963, ColorUtils.scaleAlpha(0.1f, colorPrimary), new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, cornerRadius, cornerRadius}));
            ReportClickListener reportListener = new ReportClickListener(holder);
            View reportButton = holder.actionReport;
            reportButton.setOnClickListener(reportListener);
            reportButton.setBackground(UiUtils.createStateDrawable(-2236963, ColorUtils.scaleAlpha(0.1f, colorPrimary), new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f}));
            // Only the label depends on the activity's mode; RegenerateClickListener handles the
            // click either way.
            if (holder.adapter.activity.mode == 2) {
                holder.actionRefreshText.setText("重新生成");
            } else {
                holder.actionRefreshText.setText("换个问题");
            }
            RegenerateClickListener listener2 = new RegenerateClickListener(holder, folder);
            View refreshButton = holder.actionRefresh;
            refreshButton.setOnClickListener(listener2);
            refreshButton.setBackground(UiUtils.createStateDrawable(-2236963, ColorUtils.scaleAlpha(0.1f, colorPrimary), new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f}));
        }
        int colorPrimary2 = ColorUtils.getThemeColor();
        float bubbleRadius = UiUtils.dpToPx(16.0f);
        // User bubbles use the theme color at 0.8 alpha, and all others a fixed fill with a
        // different corner-radius array.
        GradientDrawable gradientDrawable = folder.name.equals("user") ? UiUtils.createRoundedDrawable(ColorUtils.scaleAlpha(0.8f, colorPrimary2), new float[]{bubbleRadius, bubbleRadius, 0.0f, bubbleRadius, bubbleRadius, bubbleRadius, 0.0f, bubbleRadius}) : UiUtils.createRoundedDrawable(-1, new float[]{0.0f, 0.0f, bubbleRadius, bubbleRadius, 0.0f, 0.0f, bubbleRadius, bubbleRadius});
        holder.contentLayout.setBackground(gradientDrawable);
        if (folder.name.equals("system")) {
            holder.itemView.setOnClickListener(new ClearRecordsListener(holder));
        } else {
            // Cleared explicitly because a recycled holder could still carry the clear-records
            // listener from a system row.
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup recyclerView, int i) {
        MessageViewHolder holder = new MessageViewHolder(this, activity.getLayoutInflater().inflate(R.layout.recycler_genarticle_item_chat_message, recyclerView, false));
        // Text sizes are scaled once per holder at creation rather than on each bind.
        UiUtils.scaleTextSize(holder.roleText, 2.7f);
        UiUtils.scaleTextSize(holder.messageText, 3.0f);
        return holder;
    }
}
