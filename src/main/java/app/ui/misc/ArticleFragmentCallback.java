/*
 * One object serves a book fragment in four roles: comment-dialog submit, pull-to-refresh and the
 * refresh child-scroll check, and it also implements BookPageListener. The mode fixed at
 * construction decides what a submitted text edits: mode 0 writes the book title and any other
 * mode writes the author name. Both paths store the trimmed text per user in AppSettings. They
 * then patch the first page of the book view, redraw the flipper's bitmaps and show a toast.
 */
package app.ui.misc;

import android.text.TextUtils;

import app.article.render.BookPageListener;
import app.article.render.PageItem;
import app.article.render.PageFlipController;
import app.common.AppSettings;
import app.dialog.OnCommentSubmitListener;
import app.dialog.ToastHelper;
import com.obvetro.memoir.ui.ArticleFragment;
import com.obvetro.widget.book.BookPageView;

import java.util.List;

/**
 * 文章片段回调
 */
public final class ArticleFragmentCallback implements OnCommentSubmitListener, androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener,
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnChildScrollUpCallback, BookPageListener {

    /**
     * 0 selects the title editor; every other value, not only 1, falls through to the author
     * branch.
     */
    public final int mode;
    public final ArticleFragment fragment;

    public ArticleFragmentCallback(ArticleFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onSubmit(String text) {
        switch (mode) {
            case 0: {
                // Blank or whitespace-only input is replaced by a default title, so the stored
                // title is never empty; for example "  " trims to "" and the default is stored.
                String trimmedText = text.trim();
                if (TextUtils.isEmpty(trimmedText)) {
                    trimmedText = "我的回忆录";
                }
                AppSettings.getInstance().setCoverData("KEY_STR_COVER_BOOK_TITLE", trimmedText, fragment.userId);
                BookPageView bookView = fragment.bookPageView;
                if (bookView != null) {
                    List<PageItem> pages = bookView.getPages();
                    if (pages != null && pages.size() > 0) {
                        // Page 0 is treated as the cover, and its label carries the title drawn
                        // there.
                        PageItem coverPage = pages.get(0);
                        coverPage.label = trimmedText;
                    }
                    BookPageView bookView2 = fragment.bookPageView;
                    // The flipper's cached bitmaps are rebuilt before invalidate so the repaint
                    // shows the new cover text. When there is no flipper, only the page data
                    // changes.
                    PageFlipController flipper = bookView2.flipper;
                    if (flipper != null) {
                        flipper.refreshBitmaps();
                        bookView2.invalidate();
                    }
                }
                ToastHelper.showToast("书名已更新");
                break;
            }
            default: {
                String trimmedText = text.trim();
                if (TextUtils.isEmpty(trimmedText)) {
                    // An empty author name falls back to "--". That value is stored under the
                    // author key and set as the cover subtitle.
                    trimmedText = "--";
                }
                AppSettings.getInstance().setCoverData("KEY_STR_AUTHOR_NAME", trimmedText, fragment.userId);
                BookPageView bookView = fragment.bookPageView;
                if (bookView != null) {
                    List<PageItem> pages = bookView.getPages();
                    if (pages != null && pages.size() > 0) {
                        PageItem coverPage = pages.get(0);
                        coverPage.subtitle = trimmedText;
                    }
                    BookPageView bookView2 = fragment.bookPageView;
                    PageFlipController flipper = bookView2.flipper;
                    if (flipper != null) {
                        flipper.refreshBitmaps();
                        bookView2.invalidate();
                    }
                }
                ToastHelper.showToast("作者名已更新");
                break;
            }
        }
    }

    @Override
    public final void onRefresh() {
        fragment.loadPages(true);
    }

    @Override
    public final boolean canChildScrollUp(androidx.swiperefreshlayout.widget.SwipeRefreshLayout parent, android.view.View child) {
        // The refresh pull only starts when the book is at its first page.
        BookPageView bookView = fragment.bookPageView;
        // With no book view this returns false, so the refresh gesture is allowed.
        return bookView != null && bookView.canScrollVertically(-1);
    }
}
