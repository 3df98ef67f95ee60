package app.ui.misc;

import android.view.ViewTreeObserver;

import app.common.SystemUtils;

import com.obvetro.memoir.ui.ArticleFragment;

/**
 * One-shot layout listener that defers page loading until the book page view has been measured.
 */
public final class ArticleLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ArticleFragment fragment;
    public final boolean expanded;

    public ArticleLayoutListener(ArticleFragment fragment, boolean expanded) {
        this.fragment = fragment;
        this.expanded = expanded;
    }

    @Override
    public final void onGlobalLayout() {
        ArticleFragment fragment = this.fragment;
        // Removes itself first so the pages load once, on the first layout pass, and not again on
        // every later layout.
        SystemUtils.removeLayoutListener(fragment.bookPageView, this);
        // loadPages set the flag before deferring here; cleared, so that its guard lets this load through.
        fragment.loadingPages = false;
        fragment.loadPages(expanded);
    }
}
