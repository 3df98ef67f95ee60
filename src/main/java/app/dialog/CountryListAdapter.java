/*
 * ListView adapter for a country picker grouped by initial. The constructor connects the owner
 * SearchDialog's alphabetic bar to the given index map. Each row shows a Document2's name and
 * author, plus its body as a group header on the first row of each run of equal bodies. A divider
 * appears only between rows of the same group.
 */
package app.dialog;

import app.ui.misc.UiUtils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvetro.memoir.R;

import app.model.Document2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class CountryListAdapter extends BaseAdapter {

    public final List countries;
    public final Context context;

    /**
     * Hands the index map to the owner's alphabetic bar and makes the bar visible, so the side
     * index works as soon as the adapter exists.
     */
    public CountryListAdapter(SearchDialog owner, Context context, List countries, HashMap indexer) {
        new ArrayList<>();
        this.countries = countries;
        this.context = context;
        owner.alphabeticBar.setAlphaIndexer(indexer);
        owner.alphabeticBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final int getCount() {
        return countries.size();
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        CountryViewHolder viewHolder = null;
        View result = convertView;
        // A new row is inflated and its holder stored as the view tag; a recycled row reuses the
        // tagged holder and skips findViewById.
        if (convertView == null) {
            viewHolder = new CountryViewHolder();
            result = View.inflate(context, R.layout.listview_country, null);
            viewHolder.firstLetterText = result.findViewById(R.id.tv_firNum);
            viewHolder.nameText = result.findViewById(R.id.tv_name);
            viewHolder.codeText = result.findViewById(R.id.tv_code);
            viewHolder.divider = result.findViewById(R.id.view_divider);

            result.setTag(viewHolder);


            UiUtils.setTextSizeRatio(viewHolder.firstLetterText, 2.6f);
            UiUtils.setTextSizeRatio(viewHolder.nameText, 2.8f);
            UiUtils.setTextSizeRatio(viewHolder.codeText, 2.8f);
        } else {
            viewHolder = (CountryViewHolder) convertView.getTag();
        }

        // The rounded white background, pressed at 0x11000000, is rebuilt on every bind, recycled
        // rows included.
        result.setBackground(UiUtils.createRoundedBackground(Color.WHITE, 0x11000000, new float[]{0f}));

        var country = (Document2) countries.get(position);
        String name = country.name;
        String initial = country.body;
        // show the initial only on the first item of each group
        String preString = position - 1 >= 0 ? ((Document2) countries.get(position - 1)).body : " ";
        if (!preString.equals(initial)) {
            viewHolder.firstLetterText.setVisibility(View.VISIBLE);
            viewHolder.firstLetterText.setText(initial);
        } else {
            viewHolder.firstLetterText.setVisibility(View.GONE);
        }

        // The divider shows only when the next row has the same body. With A, A, B that is
        // position 0 only; the last row never gets one.
        if (position + 1 <= countries.size() - 1) {
            if (((Document2) countries.get(position + 1)).body.equals(initial)) {
                viewHolder.divider.setVisibility(View.VISIBLE);
            } else {
                viewHolder.divider.setVisibility(View.GONE);
            }
        } else {
            viewHolder.divider.setVisibility(View.GONE);
        }

        viewHolder.nameText.setText(name);
        viewHolder.codeText.setText(country.author);

        return result;
    }

}
