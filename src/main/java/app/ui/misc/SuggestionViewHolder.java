/*
 * Holds a suggestion row's dot view and text view, looked up once from the item layout when the
 * holder is created.
 */
package app.ui.misc;

import android.view.View;
import android.widget.TextView;

import com.obvetro.memoir.R;

public final class SuggestionViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final View dotView;
    public final TextView suggestionView;

    public SuggestionViewHolder(View view) {
        super(view);
        this.dotView = view.findViewById(R.id.v_dot);
        this.suggestionView = (TextView) view.findViewById(R.id.tv_suggestion);
    }
}
