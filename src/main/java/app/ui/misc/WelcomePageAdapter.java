/*
 * Binds a list of labeled items to welcome pages, one page per item. The title and summary fill
 * the two text views, and the item's count field is used as the logo's drawable resource id.
 */
package app.ui.misc;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎页适配器 WelcomePageAdapter
 * - item_welcome_page
 */
public final class WelcomePageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list may be null, in which case getItemCount reports zero and nothing is bound.
     */
    public final List items; // List<LabeledValue>

    public WelcomePageAdapter(ArrayList items) {
        this.items = items;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WelcomePageViewHolder itemHolder = (WelcomePageViewHolder) holder;
        LabeledValue item = (LabeledValue) items.get(position);
        itemHolder.mainTitle.setText(item.title);
        itemHolder.subTitle.setText(item.summary);
        // count is passed as a drawable resource id here, not as a number to display.
        itemHolder.logo.setImageResource(item.count);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        View view = StringUtils.inflate(parent, R.layout.item_welcome_page, parent, false);
        return new WelcomePageViewHolder(view);
    }

    @Override
    public final int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
