/*
 * Holds the views of one chapter progress row in a RecyclerView: a status icon, the chapter name,
 * two progress text fields and a progress bar. The views are looked up once in the constructor, so
 * binding code can set them without repeated findViewById calls.
 */
package app.ui.misc;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;

public final class ChapterViewHolder3 extends RecyclerView.ViewHolder {
    public final TextView chapterName;
    public final TextView progressText;
    public final TextView progressDetail;
    public final ProgressBar progressBar;
    public final ImageView icon;

    public ChapterViewHolder3(View view) {
        super(view);
        this.icon = (ImageView) view.findViewById(R.id.iv_status_icon);
        this.chapterName = (TextView) view.findViewById(R.id.tv_chapter_name);
        this.progressText = (TextView) view.findViewById(R.id.tv_progress_text);
        this.progressDetail = (TextView) view.findViewById(R.id.tv_progress_detail);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
    }
}
