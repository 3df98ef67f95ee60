/*
 * Backs a list of countries or regions searched in SearchAreaCodeActivity and reads every row from
 * that activity's areaCodes list. Each row shows the entry's name as the title and its author text
 * as the subtitle. The entry's version decides which of the two gets a theme-colored highlight.
 * Views are inflated and styled only once and then reused through a MilestoneViewHolder2 kept in
 * the view's tag. A click hands the name and author text to a CountryClickListener bound to this
 * adapter.
 */
package app.ui.misc;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.common.ColorUtils;
import app.common.PinyinHighlighter;
import app.model.Document2;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.SearchAreaCodeActivity;

/**
 * 国家区号列表适配器。
 *
 * <p>用于展示可选的国家/地区，并高亮显示关键字匹配的部分。</p>
 */
public final class AreaCodeAdapter extends BaseAdapter {

    public final SearchAreaCodeActivity activity;

    public AreaCodeAdapter(SearchAreaCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The size is read from areaCodes on every call, so each change to that list has to be
        // followed by a data-set notification on this adapter.
        return activity.areaCodes.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MilestoneViewHolder2 holder;

        // A recycled row already carries its holder in its tag. Only a new row is inflated, and
        // its text sizes and pressed background are set here once and kept across reuse.
        if (convertView != null) {
            holder = (MilestoneViewHolder2) convertView.getTag();
        } else {
            convertView = activity.getLayoutInflater().inflate(R.layout.listview_search_item, parent, false);

            holder = new MilestoneViewHolder2();
            holder.titleView = convertView.findViewById(R.id.tv_name);
            holder.subtitleView = convertView.findViewById(R.id.tv_code);

            convertView.setTag(holder);

            ViewUtils.applyTextSize(holder.titleView, 2.8f);
            ViewUtils.applyTextSize(holder.subtitleView, 2.6f);
            Drawable ripple = ViewUtils.createPressedDrawable(
                    16777215,
                    285212672,
                    null
            );
            convertView.setBackground(ripple);
        }

        int themeColor = ColorUtils.getThemeColor();
        // Entries are cast to Document2, so any other object in areaCodes throws
        // ClassCastException.
        Document2 area = (Document2) activity.areaCodes.get(position);
        String country = area.author;
        int matchType = area.version;
        SpannableStringBuilder buffer = new SpannableStringBuilder();

        Spanned highlighted;
        // Version 3 highlights the author text against the buffer and shows it as the subtitle.
        // Version 4 highlights the name at the positions held in items. Version 2 highlights the
        // name against the buffer. Any other value shows both texts plain.
        if (matchType == 3) {
            highlighted = PinyinHighlighter.highlightMatch(
                    themeColor,
                    country,
                    area.buffer.toString()
            );

            holder.titleView.setText(area.name);
            holder.subtitleView.setText(highlighted);
        } else if (matchType == 4) {
            highlighted = PinyinHighlighter.highlightIndices(
                    themeColor,
                    area.name,
                    area.items
            );

            holder.titleView.setText(highlighted);
            holder.subtitleView.setText(country);
        } else if (matchType == 2) {
            highlighted = PinyinHighlighter.highlightMatch(
                    themeColor,
                    area.name,
                    area.buffer.toString()
            );

            holder.titleView.setText(highlighted);
            holder.subtitleView.setText(country);
        } else {
            holder.titleView.setText(area.name);
            holder.subtitleView.setText(country);
        }

        // The listener is replaced on every bind, so a reused row never reports the entry it
        // showed before.
        convertView.setOnClickListener(new CountryClickListener(this, area.name, country));
        return convertView;
    }


}
