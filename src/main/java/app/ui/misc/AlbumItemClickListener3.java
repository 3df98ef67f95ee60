package app.ui.misc;

import android.view.View;

import com.obvetro.memoir.ui.AlbumActivity;
import app.model.Directory;

/**
 * 相册项点击监听器
 * - AlbumActivity
 */
public final class AlbumItemClickListener3 implements View.OnClickListener {

    public final AlbumAdapter2 owner;
    public final int position;
    public final String title;

    public AlbumItemClickListener3(AlbumAdapter2 adapter, int position, String title) {
        owner = adapter;
        this.position = position;
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        AlbumAdapter2 adapter = owner;
        // Position and title are fixed when the listener is made; the directory list must still
        // hold that index.
        int pos = position;
        Directory directory = (Directory) adapter.activity.directories.get(pos);
        AlbumActivity activity = adapter.activity;
        // Shows the chosen directory's media, scrolls the grid to the top, then hides the
        // directory list.
        activity.mediaItems = directory.medias;
        activity.currentDirectory = directory.directoryPath;
        activity.gridAdapter.c();
        adapter.activity.recyclerView.i0(0);
        activity.directoryList.startAnimation(activity.hideDirectoryAnimation);
        activity.directoryAdapter.notifyDataSetChanged();
        activity.titleView.setText(title);
    }
}
