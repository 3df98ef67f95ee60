/*
 * Feeds the activity's mediaList into a RecyclerView. Each created row gets a round play button
 * whose background stroke changes when pressed. Each bind clears the photo, tags the row with its
 * position and queues a kind-7 TaskRunnable on the activity's executor. The play button is shown
 * only for media marked selected.
 */
package app.ui.misc;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.core.TaskRunnable;
import app.model.MediaInfo;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.AlbumPreviewActivity;

public final class AlbumPreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final AlbumPreviewActivity activity;

	public AlbumPreviewAdapter(final AlbumPreviewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public int getItemCount() {
		// Reads the activity's list on every call, so the count follows any change to mediaList.
		return this.activity.mediaList.size();
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final android.view.ViewGroup recyclerView, final int n) {
		final View inflate = StringUtils.inflate(recyclerView, R.layout.recycler_albumpreview_activity, recyclerView, false);
		final AlbumPageViewHolder albumViewHolder2 = new AlbumPageViewHolder(inflate);
		final StateListDrawable drawable = ViewUtils.createPressedDrawable(-1426063361, 16777215, R.mipmap.play, R.mipmap.play, android.R.attr.state_pressed);
		albumViewHolder2.playView.setImageDrawable(drawable);
		final int s = ViewUtils.dpToPx(2.0f);
		final StateListDrawable background = new StateListDrawable();
		final GradientDrawable gradientDrawable = new GradientDrawable();
		// Shape 1 is GradientDrawable.OVAL; the two ovals differ only in stroke colour.
		gradientDrawable.setShape(1);
		gradientDrawable.setColor(16777215);
		gradientDrawable.setStroke(s, -1426063361);
		final GradientDrawable gradientDrawable2 = new GradientDrawable();
		gradientDrawable2.setShape(1);
		gradientDrawable2.setColor(16777215);
		gradientDrawable2.setStroke(s, 16777215);
		// The pressed state is added before the empty state set because a StateListDrawable picks
		// the first match, and an empty set matches every state.
		background.addState(new int[] { android.R.attr.state_pressed }, gradientDrawable2);
		background.addState(new int[0], gradientDrawable);
		albumViewHolder2.playView.setBackground(background);
		return albumViewHolder2;
	}
	
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int n) {
		final AlbumPageViewHolder albumViewHolder2 = (AlbumPageViewHolder) viewHolder;
		final AlbumPreviewActivity activity = this.activity;
		final MediaInfo media = (MediaInfo) activity.mediaList.get(n);
		// Clearing first keeps a recycled row from showing the previous item's picture.
		albumViewHolder2.photoView.setImageDrawable(null);
		if (media.selected) {
			albumViewHolder2.photoView.getClass();
		}
		else {
			albumViewHolder2.photoView.getClass();
		}
		albumViewHolder2.itemView.setTag(n);
		activity.executor.execute(new TaskRunnable(this, n, albumViewHolder2, 7));
		if (((MediaInfo) activity.mediaList.get(n)).selected) {
			// 0 and 8 are View.VISIBLE and View.GONE.
			albumViewHolder2.playView.setVisibility(0);
			albumViewHolder2.playView.setOnClickListener(new AlbumVideoPlayClickListener(this));
		}
		else {
			albumViewHolder2.playView.setVisibility(8);
			albumViewHolder2.itemView.setOnClickListener(null);
		}
		albumViewHolder2.photoView.setOnClickListener(new ToggleClickListener(this));
	}
}
