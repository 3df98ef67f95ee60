/*
 * Looks up the five views of a chapter progress row once, so a binding method can fill them
 * through fields on every bind instead of searching the view tree.
 */
package app.ui.misc;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvetro.memoir.R;

/**
 * Caches the status icon, name, progress texts and progress bar of a chapter row.
 */
public final class ChapterProgressViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final ImageView statusIcon;
    public final TextView chapterNameView;
    public final TextView progressTextView;
    public final TextView progressDetailView;
    public final ProgressBar progressBar;

    public ChapterProgressViewHolder(View convertView) {
        super(convertView);
        // Each field is null when the inflated layout lacks its id, and the final fields are never
        // reassigned.
        statusIcon = (ImageView) convertView.findViewById(R.id.iv_status_icon);
        chapterNameView = (TextView) convertView.findViewById(R.id.tv_chapter_name);
        progressTextView = (TextView) convertView.findViewById(R.id.tv_progress_text);
        progressDetailView = (TextView) convertView.findViewById(R.id.tv_progress_detail);
        progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
    }
}
