/*
 * On every scroll callback, updates the picker's letter label from the country at the first
 * visible position.
 */
package androidx.appcompat.widget;

import android.view.View;
import android.widget.AbsListView;

import app.dialog.SearchDialog;
import app.model.Document2;

/**
 * Keeps the letter label of the country picker on the initial of the first visible row.
 */
public final class IndexedScrollListener implements AbsListView.OnScrollListener {

    public final int kind;
    public final SearchDialog dialog;

    public IndexedScrollListener(int kind, SearchDialog dialog) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A missing holder or a position outside the list leaves the label as it was.
        if (dialog.adapterHolder == null || firstVisibleItem < 0 || firstVisibleItem >= dialog.adapterHolder.countries.size()) {
            return;
        }
        Document2 country = (Document2) dialog.adapterHolder.countries.get(firstVisibleItem);
        // The row's body field holds the letter shown, and the label is made visible on each
        // scroll even if it was hidden.
        dialog.currentAlphaView.setText(country.body);
        dialog.currentAlphaView.setVisibility(View.VISIBLE);
    }
}
