/*
 * Row click handler for the article-choosing dialog. It first closes that dialog. Then, if the
 * dialog has an ArticleSource, it opens a SaveImagesDialog for the clicked article, with an
 * OutlineMergeCallback built from the source's timestamp, fragment and list. The source's fragment
 * must be a HomeFragment, because its activity hosts the new dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

import app.crypto.OutlineMergeCallback;
import app.model.SyncTask;
import app.support.ArticleSource;

import com.obvetro.memoir.ui.HomeFragment;

import java.util.List;

public final class ArticleClickListener implements View.OnClickListener {
    // 我的父容器
    public final ArticleSelectAdapter adapter;
    // 附属于我的条目
    public final SyncTask article;

    // 构造函数
    public ArticleClickListener(ArticleSelectAdapter adapter, SyncTask article) {
        this.adapter = adapter;
        this.article = article;
    }

    @Override
    public void onClick(View v) {
        // 关闭自己
        ArticleSelectDialog host = adapter.host;
        // A failing dismiss is printed and swallowed, so the second dialog still opens.
        try {
            Dialog hostDialog = host.dialog;
            if (hostDialog != null) {
                hostDialog.dismiss();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // 弹出笔记移动弹窗
        SaveImagesDialog dialog;
        ArticleSource source = host.source;
        if (source != null) {
            HomeFragment fragment = (HomeFragment) source.fragment;
            // The list passed on is the source's own articles, not the list shown in the select
            // dialog.
            List articles = (List) source.articles;
            OutlineMergeCallback callback = new OutlineMergeCallback(source.timestamp, article, fragment, articles);
            dialog = new SaveImagesDialog(article.path, articles, fragment.getActivity(), callback);
            try {
                Dialog moveDialog = dialog.dialog;
                if (moveDialog != null) {
                    moveDialog.show();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
