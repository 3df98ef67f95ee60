/*
 * Handles a tap on one row of the album's directory list. It points the album grid at that
 * directory's media and path, refreshes the grid and scrolls it to the top, starts the hide
 * animation on the directory list, refreshes that list and shows the row's title.
 */
package app.ui.misc;

import android.view.View;

import com.obvetro.memoir.ui.AlbumActivity;
import app.model.Directory;

/**
 * 相册项点击监听器
 * - AlbumActivity
 */
public final class AlbumItemClickListener3 implements View.OnClickListener {

    public final DirectoryAdapter owner;
    public final int position;
    public final String title;

    public AlbumItemClickListener3(DirectoryAdapter adapter, int position, String title) {
        owner = adapter;
        this.position = position;
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        DirectoryAdapter adapter = owner;
        int pos = position;
        // position indexes activity.directories, the same list the directory adapter shows, so it
        // has to be in range when the tap arrives or get throws.
        Directory directory = (Directory) adapter.activity.directories.get(pos);
        AlbumActivity activity = adapter.activity;
        activity.mediaItems = directory.medias;
        activity.directoryStr = directory.directoryPath;
        activity.gridAdapter.notifyDataSetChanged();
        adapter.activity.recyclerView.smoothScrollToPosition(0);
        activity.lvDirectories.startAnimation(activity.DirectoryHideAnimation);
        activity.dAdapter.notifyDataSetChanged();
        activity.tvTitle.setText(title);
    }
}
