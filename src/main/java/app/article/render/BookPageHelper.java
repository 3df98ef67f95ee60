/*
 * Connects a BookPageView to its renderer, page controller and listener. It checks page indexes
 * against the renderer's page list, and it turns a rectangle given in page coordinates into a
 * partial redraw of the view. It also opens a tapped media item. Coordinates are mapped through
 * the PageFlipController's visible slots, so only a page currently on screen can be redrawn. Media
 * items are opened through the fragment of the view's ArticleFragmentCallback listener, and only
 * after the local file is found to exist.
 */
package app.article.render;

import app.dialog.ToastHelper;
import app.model.MediaItem;
import app.ui.misc.ArticleFragmentCallback;

import android.content.Intent;
import android.graphics.Rect;
import android.widget.Toast;

import com.obvetro.memoir.ui.ArticleFragment;
import com.obvetro.memoir.ui.ImagePreviewActivity;
import com.obvetro.memoir.ui.VideoPlayerActivity;
import com.obvetro.widget.book.BookPageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class BookPageHelper {
    /**
     * Each method reads the view's fields on every call, so a replaced renderer, controller or
     * listener takes effect at once.
     */
    public final BookPageView view;

    public BookPageHelper(BookPageView view) {
        this.view = view;
    }

    /**
     * True only for an index inside the current renderer's page list; with no renderer every index
     * is invalid.
     */
    public final boolean isValidPage(int pageIndex) {
        ArticleRenderer layout = view.bookLayout;
        return (layout != null) && (pageIndex >= 0) && (pageIndex < layout.pages.size());
    }

    /**
     * Coordinates are relative to the page. Only y is shifted, by the top of the first visible
     * slot holding that page, because slots are laid out at x 0. For a slot at top -300 with y 400
     * and height 100, view rows 100 to 200 are redrawn. A page that is not visible causes no
     * redraw.
     */
    public final void invalidateItem(int pageIndex, float x, float y, float width, float height) {
        BookPageView view = this.view;
        Rect rect = null;
        PageFlipController controller = view.flipper;
        if (controller != null) {
            ArrayList<PageSlot> visiblePages = controller.visiblePages;
            if (visiblePages != null) {
                Iterator<PageSlot> it = visiblePages.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    PageSlot slot = it.next();
                    if (slot.pageIndex == pageIndex) {
                        // Each float is truncated on its own, so x 10.7 with width 20.6 gives left
                        // 10 and right 30.
                        int left = (int) x;
                        int top = (int) y + slot.top;
                        rect = new Rect(left, top, left + (int) width, top + (int) height);
                        break;
                    }
                }
            }
        }
        if (rect != null) {
            // postInvalidate can be called from any thread.
            this.view.postInvalidate(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    /**
     * The view's listener must be an ArticleFragmentCallback, otherwise the cast throws. With no
     * listener or a null item, nothing happens.
     */
    public final void openMedia(MediaItem item) {
        BookPageListener listener = this.view.interactionListener;
        if (listener != null) {
            ArticleFragmentCallback callback = (ArticleFragmentCallback) listener;
            ArticleFragment fragment = callback.fragment;
            if (item != null) {
                // Ordinal 0 plays audio in the fragment, 3 opens the image preview and 2 opens the
                // video player. Any other type is ignored.
                switch (item.type.ordinal()) {
                    case 0: {
                        String path = item.path;
                        // A null or empty path is ignored silently, while a path to a missing file
                        // shows a toast instead.
                        if (path != null && !path.isEmpty()) {
                            if (new File(path).exists()) {
                                fragment.playAudio(item);
                            }
                            else {
                                Toast.makeText(fragment.getContext(), "音频文件不存在", 0).show();
                            }
                        }
                        break;
                    }
                    case 3: {
                        String path = item.path;
                        if (path != null && !path.isEmpty()) {
                            if (new File(path).exists()) {
                                Intent intent = new Intent(fragment.getContext(), ImagePreviewActivity.class);
                                intent.putExtra("image_path", item.path);
                                fragment.startActivity(intent);
                            }
                            else {
                                ToastHelper.showToast("图片文件不存在");
                            }
                        }
                        break;
                    }
                    case 2: {
                        String path = item.path;
                        if (path != null && !path.isEmpty()) {
                            if (new File(path).exists()) {
                                Intent intent = new Intent(fragment.getContext(), VideoPlayerActivity.class);
                                intent.putExtra("path", item.path);
                                fragment.startActivity(intent);
                            }
                            else {
                                ToastHelper.showToast("视频文件不存在");
                            }
                        }
                        break;
                    }
                }
            }
        }
    }
}
