/*
 * Carries one finished background result to the main thread, where run chooses a branch by kind
 * and casts the task's target to the screen it belongs to. The paged branches append the rows,
 * notify the adapter, move the paging counter on by the page size and clear the loading flag. The
 * letter-index branch builds and installs the country adapter. The kind and the result type must
 * match the constructor used, or the casts in run throw ClassCastException.
 */
package app.ui.misc;

import android.view.View;

import com.obvetro.memoir.ui.RecentArticleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.dialog.ArticleSelectDialog;
import app.dialog.CountryListAdapter;
import app.dialog.SearchDialog;

/**
 * Hands a page loaded off the main thread to its list, on the main thread:
 * 0 a page of recent articles (RecentArticleActivity), 3 a page of the article picker dialog:
 * the rows are appended, the offset moves on by the page size and loading may start again;
 * 2 the initial-letter index of the country list: the list is shown with its alphabet bar.
 */
public final class ListLoadTask implements Runnable {
    public final Object task;
    public final int kind;
    public final Object result;

    public ListLoadTask(app.task.BackgroundTask task, int kind, ArrayList result) {
        this.task = task;
        this.kind = kind;
        this.result = result;
    }

    public ListLoadTask(BackgroundTask2 task, int kind, HashMap<String, Integer> result) {
        this.task = task;
        this.kind = kind;
        this.result = result;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                RecentArticleActivity activity = (RecentArticleActivity) ((app.task.BackgroundTask) task).target;
                List page = (List) result;
                int size = activity.articles.size();
                activity.articles.addAll(page);
                // An empty list gets a full refresh; otherwise only the new range is announced.
                // Example: with 20 rows held, a page of 10 inserts positions 20 to 29.
                if (size == 0) {
                    activity.adapter.notifyDataSetChanged();
                } else {
                    activity.adapter.notifyItemRangeInserted(size, page.size());
                }
                // The counter moves on by rows, not pages: after two pages of 20 it holds 40.
                activity.pageIndex += page.size();
                activity.loading = false;
                break;
            }
            case 2: {
                BackgroundTask2 loader = (BackgroundTask2) task;
                SearchDialog dlg = (SearchDialog) loader.target;
                // loader.argument supplies the country list and result the letter index map; the
                // new adapter takes both.
                CountryListAdapter adapter = new CountryListAdapter(dlg, dlg.context, (List) loader.argument, (HashMap) result);
                dlg.adapterHolder = adapter;
                dlg.listView.setAdapter(adapter);
                dlg.progress.setVisibility(View.GONE);
                break;
            }
            // Any kind other than 0 and 2 lands here and expects an ArticleSelectDialog target.
            default: {
                ArticleSelectDialog dialog = (ArticleSelectDialog) ((app.task.BackgroundTask) task).target;
                List page = (List) result;
                int size = dialog.articles.size();
                dialog.articles.addAll(page);
                if (size == 0) {
                    dialog.adapter.notifyDataSetChanged();
                } else {
                    dialog.adapter.notifyItemRangeInserted(size, page.size());
                }
                dialog.position += page.size();
                dialog.loading = false;
                break;
            }
        }
    }
}
