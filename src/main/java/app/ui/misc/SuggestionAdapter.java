/*
 * Binds a list of suggestion strings to rows built from recycler_profile_suggestion, each with a
 * dot tinted in the current theme color and styled text.
 */
package app.ui.misc;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ColorUtils;

import com.obvetro.memoir.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestion 列表适配器
 */
public final class SuggestionAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {

    /**
     * Holds the suggestion strings; onBindViewHolder casts each element to String, and the row
     * count is the list's size.
     */
    public List items = new ArrayList();

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
        SuggestionViewHolder viewHolder = (SuggestionViewHolder) holder;
        String suggestion = (String) items.get(position);
        // 使用主题色
        int themeColor = ColorUtils.getThemeColor();
        // The theme color is read and a new drawable built on every bind, so a theme change shows
        // once rows are rebound.
        GradientDrawable dotDrawable = ViewUtils.createColorDrawable(themeColor);
        viewHolder.dotView.setBackground(dotDrawable);
        // 项内容
        TextView suggestionView = viewHolder.suggestionView;
        suggestionView.setText(suggestion);
        ViewUtils.styleTextView(suggestionView, 2.5f);
    }

    @Override
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, because RecyclerView adds the row itself.
        View v = StringUtils.inflate(parent, R.layout.recycler_profile_suggestion, parent, false);
        SuggestionViewHolder suggestionViewHolder = new SuggestionViewHolder(v);
        return suggestionViewHolder;
    }
}
