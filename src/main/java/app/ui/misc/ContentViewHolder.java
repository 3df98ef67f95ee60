package app.ui.misc;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.r1_2;

import com.obvetro.memoir.R;

/**
 * 内容ViewHolder
 */
public final class ContentViewHolder extends r1_2 {

    public final TextView content;

    public ContentViewHolder(View view) {
        super(view);
        content = view.findViewById(R.id.tv_content);
    }
}
