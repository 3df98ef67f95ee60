/*
 * A callback interface with no state: the book view calls onSubmit with the edited text and
 * onRefresh when a refresh is pulled.
 */
package app.article.render;

/**
 * Receiver of the book view's page interactions (set by BookPageView.setOnPageInteractionListener).
 * The book only talks to its ArticleFragmentCallback, which it reaches through this type: title and
 * author edits come back through onSubmit, pull-to-refresh through onRefresh.
 */
public interface BookPageListener {
    void onSubmit(String text);

    void onRefresh();
}
