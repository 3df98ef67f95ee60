/*
 * Holds the text view of one emoji cell and the adapter that created it. The emoji size is set
 * once, in the constructor, when the holder is built.
 */
package app.dialog;

import app.ui.misc.ViewUtils;

import android.view.View;
import android.widget.TextView;

import com.obvetro.memoir.R;

/** 1 个 emoji 视图 持有对象*/
public final class EmojiViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

    public final TextView emojiView;

    /** 拥有这个 holder 的适配器 */
    public final EmojiAdapter adapter;

    public EmojiViewHolder(EmojiAdapter adapter, View itemView) {
        super(itemView);
        emojiView = (TextView) itemView.findViewById(R.id.tv_emoji);
        ViewUtils.setTextSize(emojiView, 4f);
        this.adapter = adapter;
    }
}
