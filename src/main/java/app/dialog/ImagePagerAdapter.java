/*
 * Pages through image file paths for a ViewPager2, decoding each existing file into an
 * ImageViewHolder when it is bound. A null list counts as empty.
 */
package app.dialog;

import app.ui.misc.StringUtils;
import app.ui.misc.ViewUtils;

import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;

import java.io.File;
import java.util.List;

public final class ImagePagerAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {
	public final List	images;

	public ImagePagerAdapter(List<String> images) {
		this.images = images;
	}

	@Override
	public final int getItemCount() {
		List list = images;
		return list == null ? 0 : list.size();
	}

	@Override
	public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
		ImageViewHolder vh = (ImageViewHolder) holder;
		String path = (String) images.get(position);
		// Files are decoded with an 800 by 800 bound. A missing file, a null bitmap or a decode
		// exception leaves the image view as it was, and exceptions are printed rather than
		// thrown.
		if (new File(path).exists()) {
			try {
				Bitmap bitmap = ViewUtils.decodeScaledBitmap(800, 800, path);
				if (bitmap != null) {
					vh.imageView.setImageBitmap(bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
		View view = StringUtils.inflate(parent, R.layout.item_image_pager, parent, false);
		return new ImageViewHolder(view);
	}
}
