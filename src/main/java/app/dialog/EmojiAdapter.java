/*
 * Fills one page of the comment dialog's emoji grid. Each page always has 21 cells: cells backed
 * by an item show its code point as text, the delete cell is added when showDelete is set, and any
 * remaining cells are blank. The context comes from the owning CommentDialog, and clicks are
 * handed to handler objects built around each holder.
 */
package app.dialog;

import app.ui.misc.ActionClickListener;
import app.ui.misc.ViewClickHandler;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;

import java.util.ArrayList;
import java.util.List;

public final class EmojiAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {

    public final List<IndexedItem> emojis;
    public final boolean showDelete;
    public final CommentDialog owner;

    public EmojiAdapter(CommentDialog owner, ArrayList<IndexedItem> emojis, boolean showDelete) {
        this.owner = owner;
        this.emojis = emojis;
        this.showDelete = showDelete;
    }

    @Override
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(owner.context).inflate(R.layout.item_emoji, parent, false);
        return new EmojiViewHolder(this, view);
    }

    @Override
    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder, int position) {
        EmojiViewHolder holder = (EmojiViewHolder) viewHolder;
        View itemView = holder.itemView;
        // Position 20 is the delete key only when showDelete is set (the last page, which holds at
        // most 20 emojis); the other pages hold 21.
        if (showDelete && position == 20) {
            //最后一个 是 删除按钮
            holder.emojiView.setText("⌫");
            itemView.setOnClickListener(new ActionClickListener(4, holder));
        } else if (position < emojis.size()) {
            String emoji = "";
            IndexedItem indexedItem = emojis.get(position);
            // A non-positive index gives an empty string. Character.toChars throws for values
            // above the Unicode range, so the asset is expected to hold valid code points.
            if (indexedItem.index > 0) {
                emoji = new String(Character.toChars(indexedItem.index));
            }
            holder.emojiView.setText(emoji);
            itemView.setOnClickListener(new ViewClickHandler(
                    holder,
                    2,
                    indexedItem)
            );
        } else {
            // Holders are reused, so a blank cell must have the listener and clickability left
            // over from an earlier binding removed.
            holder.emojiView.setText("");
            itemView.setOnClickListener(null);
            itemView.setClickable(false);
        }
    }

    /** 每页固定 21 个位置 */
    @Override
    public final int getItemCount() {
        return 21;
    }
}
