/*
 * Caches the row's single content text view so that binding does not repeat the findViewById
 * lookup.
 */
package app.ui.misc;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;

/**
 * 内容ViewHolder
 */
public final class ContentViewHolder extends RecyclerView.ViewHolder {

    public final TextView content;

    public ContentViewHolder(View view) {
        super(view);
        content = view.findViewById(R.id.tv_content);
    }
}
