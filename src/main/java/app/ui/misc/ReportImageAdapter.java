/*
 * A RecyclerView adapter that shows thumbnails of the file paths in `activity.selectedPics`. The
 * item count is read live from that list. Each bind decodes the bitmap with the arguments 500, 500
 * and the path, and attaches a fresh `ReportMenuClickListener`. Created views get 5 dp rounded
 * corners.
 */
package app.ui.misc;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.ReportActivity;
import com.obvetro.widget.RLRoundCorner;

public final class ReportImageAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {
    public final ReportActivity activity;

    public ReportImageAdapter(ReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getItemCount() {
        return this.activity.selectedPics.size();
    }

    @Override
    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
        Bitmap bmp = ViewUtils.decodeBitmap(500, 500, (String) this.activity.selectedPics.get(position));
        ((ThumbnailViewHolder) holder).thumbnail.setImageBitmap(bmp);
        View.OnClickListener listener = new ReportMenuClickListener(this);
        ((ThumbnailViewHolder) holder).itemView.setOnClickListener(listener);
    }

    @Override
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(this.activity.getApplicationContext()).inflate(R.layout.recycler_report, parent, false);
        ThumbnailViewHolder holder = new ThumbnailViewHolder(root);
        int radius = ViewUtils.dp2px(5.0f);
        ((RLRoundCorner) root).setRadii(new float[]{(float) radius, (float) radius, (float) radius, (float) radius, (float) radius, (float) radius, (float) radius, (float) radius});
        return holder;
    }
}
