/*
 * Shows a fixed four-row list of registration details on the filing screen. The TYPE_LINK,
 * TYPE_CODE and TYPE_NOTICE fields hold row positions 1, 2 and 3, not view types. getItemViewType
 * maps positions 1 and 3 to the link layout (type 1) and rows 0 and 2 to the plain layout (type
 * 0). onBindViewHolder colors each row for dark or light mode and fills in its fixed text. Only
 * the two link rows get an underline and a click listener.
 */
package app.ui.misc;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.PutOnFileActivity;

public final class FilingInfoAdapter extends RecyclerView.Adapter {
    public final PutOnFileActivity activity;
    public final int TYPE_LINK;
    public final int TYPE_CODE;
    public final int TYPE_NOTICE;

    public FilingInfoAdapter(PutOnFileActivity activity) {
        this.activity = activity;
        this.TYPE_LINK = 1;
        this.TYPE_CODE = 2;
        this.TYPE_NOTICE = 3;
    }

    @Override
    public int getItemCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Clickable rows use the link layout
        if (position == TYPE_LINK || position == TYPE_NOTICE) {
            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0: {
                View view = StringUtils.inflate(parent, R.layout.recycler_put_on_file_normal, parent, false);
                PutOnFileViewHolder vh = new PutOnFileViewHolder(view);
                ViewUtils.setTextSizeScaled(vh.titleView, 2.8f);
                ViewUtils.setTextSizeScaled(vh.subtitleView, 2.8f);
                return vh;
            }
            case 1: {
                View view = StringUtils.inflate(parent, R.layout.recycler_put_on_file_link, parent, false);
                PutOnFileViewHolder vh = new PutOnFileViewHolder(view);
                ViewUtils.setTextSizeScaled(vh.titleView, 2.8f);
                ViewUtils.setTextSizeScaled(vh.subtitleView, 2.8f);
                return vh;
            }
            default: {
                // getItemViewType only ever returns 0 or 1, so this branch is reached only if the
                // two methods fall out of step.
                throw new IllegalArgumentException(StringUtils.concat("Unknown view type: ", viewType));
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Colors are set on every bind, so a recycled holder always matches the current mode.
        boolean isDromMode = ViewUtils.isDarkMode(activity);
        PutOnFileViewHolder vh = (PutOnFileViewHolder) holder;

        int bgColor = isDromMode ? 0xFF666666 : 0xFFFFFFFF;
        vh.itemView.setBackgroundColor(bgColor);

        int color = isDromMode ? 0xFFEEEEEE : 0xFF000000;
        vh.titleView.setTextColor(color);

        int subColor = isDromMode ? 0xFFCCCCCC : 0xFF666666;
        vh.subtitleView.setTextColor(subColor);

        if (position == 0) {
            vh.titleView.setText("ICP备案号");
            vh.subtitleView.setText("苏ICP备12345678号");
        } else if (position == TYPE_LINK) {
            vh.titleView.setText("APP备案编号");
            vh.subtitleView.setText("苏ICP备12345678号-1A");
            // The underline and listener are never cleared. That holds up only because type-1
            // holders are rebound just to positions 1 and 3.
            vh.subtitleView.getPaint().setUnderlineText(true);
            vh.itemView.setOnClickListener(new IcpClickListener(this));
        } else if (position == TYPE_NOTICE) {
            vh.titleView.setText("模型备案公示");
            vh.subtitleView.setText("");
            vh.subtitleView.getPaint().setUnderlineText(true);
            vh.itemView.setOnClickListener(new ModelInfoClickListener(this));
        } else if (position == TYPE_CODE) {
            vh.titleView.setText("统一社会信用代码");
            vh.subtitleView.setText("910000000000000000");
        }
    }
}
