package app.gesture;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.misc.ViewClickHandler;

import com.obvetro.memoir.R;

import java.util.ArrayList;

import menu.MenuClickListener;

/**
 * 编辑框长按菜单的列表适配器：每个菜单项一个文字按钮，点击交给 listener 的编辑框处理
 */
public final class CustomEditHolder extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ArrayList<CustomEditInsertData> items;
    public MenuClickListener listener;

    public CustomEditHolder(ArrayList<CustomEditInsertData> items) {
        this.items = items;
    }

    /**
     * 菜单项列表已换成新的内容
     */
    public final void reset() {
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_text_menu, parent, false);
        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CustomEditInsertData data = items.get(position);
        TextView titleView = (TextView) holder.itemView.findViewById(R.id.tv_menu_item);
        titleView.setText(data.title);
        holder.itemView.setOnClickListener(new ViewClickHandler(this, 1, data));
    }
}
