/*
 * Feeds the album's folder list from the activity's directories and reuses a row view when the
 * list offers one. Each bind sets the name, the media count and the highlight against the
 * activity's current folder. It then starts an asynchronous thumbnail load whose callback is
 * matched to the row through the picture's tag. The data is read live from the activity, so
 * changing it needs notifyDataSetChanged before the next layout.
 */
package app.ui.misc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback.CouponCallback;
import app.common.BitmapLoader;
import app.model.Directory;
import app.model.MediaInfo;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.AlbumActivity;

import java.io.File;

/**
 * 相册目录列表适配器: one row per folder with its first picture, its name and its media count. The
 * folder being shown is highlighted; a tap shows that folder (AlbumItemClickListener3).
 */
public final class DirectoryAdapter extends BaseAdapter {
    public final AlbumActivity activity;
    public final Context context;

    public DirectoryAdapter(AlbumActivity activity) {
        this.activity = activity;
        this.context = activity;
    }

    @Override
    public int getCount() {
        return activity.directories.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.directories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.listview_album_dir, parent, false);
        }
        Directory directory = (Directory) activity.directories.get(position);
        ImageView picture = (ImageView) view.findViewById(R.id.iv_dirPic);
        TextView name = (TextView) view.findViewById(R.id.tv_dirName);
        TextView nums = (TextView) view.findViewById(R.id.tv_dirNums);
        // Only the last path segment is shown; for example, a path ending in /DCIM/Camera shows as
        // Camera.
        String title = new File(directory.directoryPath).getName();
        name.setText(title);
        int count = directory.medias == null ? 0 : directory.medias.size();
        nums.setText(String.valueOf(count));
        // The folder on show is tinted like a pressed row.
        view.setBackgroundColor(directory.directoryPath.equals(activity.directoryStr) ? 0x22000000 : 0);

        // Clears whatever a reused row last showed before the new load starts.
        picture.setBackground(null);
        if (count > 0) {
            MediaInfo first = (MediaInfo) directory.medias.get(0);
            // The tag lets the loader's callback drop a bitmap meant for a row since reused.
            picture.setTag(first.path);
            // The thumbnail is requested 56dp square, converted to pixels for this screen.
            int size = ViewUtils.dpToPx(56.0f);
            BitmapLoader.getInstance().display(first.selected, first.path, first.width, first.height, size, size, new CouponCallback(this, picture, 23));
        } else {
            // A null tag means a load still running for this reused row no longer matches, so its
            // bitmap is not applied.
            picture.setTag(null);
        }
        // The listener captures the position and title at bind time, so each bind attaches a fresh
        // one.
        view.setOnClickListener(new AlbumItemClickListener3(this, position, title));
        return view;
    }
}
