/*
 * Drives the fixed six-row menu of the More screen. Rows are inflated from one layout with a
 * rounded background built in code. Each row is bound by position to a hard-coded title and icon
 * and gets a click listener when it is attached to the window.
 */
package app.ui.misc;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.MoreActivity;

/**
 * 更多菜单适配器
 */
public final class MoreMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final MoreActivity activity;

    public MoreMenuAdapter(MoreActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SettingItemViewHolder itemHolder = (SettingItemViewHolder) holder;
        // Rows are keyed purely by position, 0 to 5, matching getItemCount. Adding a row means
        // adding a case here and raising the count.
        switch (position) {
            case 0:
                itemHolder.title.setText("错误日志发送");
                itemHolder.icon.setImageResource(R.drawable.set_email);
                break;
            case 1:
                itemHolder.title.setText("用户协议");
                itemHolder.icon.setImageResource(R.drawable.set_user_agreement);
                break;
            case 2:
                itemHolder.title.setText("隐私政策");
                itemHolder.icon.setImageResource(R.drawable.articlepreview_permission);
                break;
            case 3:
                itemHolder.title.setText("备案信息");
                itemHolder.icon.setImageResource(R.drawable.set_put_on_file);
                break;
            case 4:
                itemHolder.title.setText("用户反馈");
                itemHolder.icon.setImageResource(R.drawable.set_user_feedback_new);
                break;
            case 5:
                itemHolder.title.setText("联系我们");
                itemHolder.icon.setImageResource(R.drawable.set_customer_service_new);
                break;
        }
        // 8 is View.GONE and 0 is View.VISIBLE, so every row hides the value text and shows the
        // arrow.
        itemHolder.value.setVisibility(8);
        itemHolder.arrow.setVisibility(0);
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        SettingItemViewHolder itemHolder = (SettingItemViewHolder) holder;
        // The click listener is attached when the row is attached, not on every bind.
        MoreMenuClickListener listener = new MoreMenuClickListener(this);
        // A new listener object is created on each attach and replaces the previous one on the
        // same item view.
        itemHolder.itemView.setOnClickListener(listener);
    }

    @Override
    public final int getItemCount() {
        return 6;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        View view = StringUtils.inflate(parent, R.layout.recycler_set_item, parent, false);
        SettingItemViewHolder holder = new SettingItemViewHolder(view);
        // The background is built from two color ints and a 12 dp radius, converted to pixels for
        // the current screen density.
        view.setBackground(ViewUtils.createRoundRectDrawable(-1, 0x11000000, new float[]{ViewUtils.dpToPx(12.0f)}));
        return holder;
    }
}
