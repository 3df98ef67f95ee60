/*
 * Shows a book of pages built from an article's chapters as a vertically scrolling stack of page
 * bitmaps, and turns taps on those pages into edits, page jumps or media actions. loadBook fills
 * an ArticleRenderer with the cover page and the chapter and outline pages, and onSizeChanged
 * creates the PageFlipController once the view has a real size. The controller owns the visible
 * page slots and their bitmaps, which onDraw paints, and refreshCurrentPage rebuilds them around
 * the renderer's selected page. Touches pass to the controller while dragging; a short tap is
 * hit-tested here against the layout rectangles the renderer stored for each page. Most methods do
 * nothing until both bookLayout and flipper exist, and onDetachedFromWindow recycles the cached
 * bitmaps and drops both.
 */
package com.obvetro.widget.book;

import app.article.render.ArticleRenderer;
import app.article.render.BookPageHelper;
import app.article.render.BookPageListener;
import app.article.render.FrameRect;
import app.article.render.PageItem;
import app.article.render.PageFlipController;
import app.article.render.PageSlot;
import app.article.render.TextBlock;
import app.common.AppSettings;
import app.common.Logger;
import app.dialog.InputDialog;
import app.dialog.ToastHelper;
import app.model.MediaItem;
import app.model.MediaType;
import app.model.Outline;
import app.ui.misc.ArticleFragmentCallback;
import app.writing.WritingDao;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obvetro.memoir.ui.AlbumActivity;
import com.obvetro.memoir.ui.AlbumPreviewActivity;
import com.obvetro.memoir.ui.ArticleFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Most state is public so the controller, the helper and the fragment callback can read and change
 * it directly; bookLayout and flipper may each be null, so every method checks them before use.
 */
public class BookPageView extends View {
    /**
     * Helper created once in the constructor and passed to the PageFlipController built in
     * onSizeChanged; loadBook gives the renderer separate helper instances for its header and
     * footer.
     */
    public final BookPageHelper pageHandler;
    /**
     * Its fragment is reached through a cast to ArticleFragmentCallback in the tap handlers, so
     * those handlers assume the listener has that type.
     */
    public BookPageListener interactionListener;
    /**
     * Null until loadBook runs and set back to null in onDetachedFromWindow.
     */
    public ArticleRenderer bookLayout;
    /**
     * Created at most once, in onSizeChanged, and only when both sides are positive; it stays null
     * if its constructor throws.
     */
    public PageFlipController flipper;
    /**
     * Set on the first size change and never cleared; refreshCurrentPage does nothing until it is
     * true.
     */
    public boolean sized;
    /**
     * Width from the last onSizeChanged, copied into the renderer width; 0 before the first
     * layout.
     */
    public int viewWidth;
    /**
     * Touch-down point, kept so ACTION_MOVE can measure how far the finger has travelled.
     */
    public int downX;
    public int downY;
    /**
     * True once a move has gone more than 10 pixels on either axis since the last touch-down,
     * which turns the gesture from a tap into a scroll.
     */
    public boolean isDragging;
    public static final int STATE_IDLE;

    public BookPageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every drag and tap field starts cleared, and the background is transparent so only what
     * onDraw paints shows through.
     */
    public BookPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.viewWidth = 0;
        this.downX = 0;
        this.downY = 0;
        this.isDragging = false;
        this.pageHandler = new BookPageHelper(this);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setOnPageInteractionListener(BookPageListener listener) {
        this.interactionListener = listener;
    }

    /**
     * Rebuilds all pages for articleId from the database and the stored cover settings. The cover
     * is always page 0. If no size has arrived yet, width and height start at 0 and are
     * filled in later by onSizeChanged.
     */
    public final void loadBook(Context context, long articleId, boolean isLocalBook) {
        // Height follows width at a fixed 165:235 ratio, the same formula as onSizeChanged; a
        // width of 330 gives 330 * 235 / 165 = 470, and a width of 0 before layout gives 0.
        this.bookLayout = new ArticleRenderer(context, articleId);
        this.bookLayout.width = this.viewWidth;
        this.bookLayout.height = (int) (this.bookLayout.width * 235 / 165.0F);
        this.bookLayout.headerItem = new BookPageHelper(this);
        this.bookLayout.footerItem = new BookPageHelper(this);
        // pages is the renderer's own list, so the cover and chapter pages added below go straight
        // into the renderer.
        ArrayList<PageItem> pages = this.bookLayout.pages;
        pages.clear();
        this.bookLayout.imageCache.clear();
        this.bookLayout.videoCache.clear();
        // Recycles any cover bitmaps the new renderer holds and resets the cover path and loading
        // flag, so the cover is decoded again from the settings read below.
        if (this.bookLayout.coverBitmap != null && !this.bookLayout.coverBitmap.isRecycled()) {
            this.bookLayout.coverBitmap.recycle();
            this.bookLayout.coverBitmap = null;
        }

        if (this.bookLayout.coverBackground != null && !this.bookLayout.coverBackground.isRecycled()) {
            this.bookLayout.coverBackground.recycle();
            this.bookLayout.coverBackground = null;
        }

        this.bookLayout.coverPath = null;
        this.bookLayout.coverLoading = false;
        // Title, author and photo path are stored per article id; the cover item keeps them in
        // label, subtitle and path, which the cover tap handler later reads back.
        AppSettings settings = AppSettings.getInstance();
        long currentArticleId = this.bookLayout.articleId;
        String coverTitle = settings.getCoverData(currentArticleId, "KEY_STR_COVER_BOOK_TITLE");
        String authorName = AppSettings.getInstance().getCoverData(currentArticleId, "KEY_STR_AUTHOR_NAME");
        String coverPath = AppSettings.getInstance().getCoverData(currentArticleId, "KEY_STR_COVER_PHOTO_PATH");

        PageItem coverPage = new PageItem(1);

        coverPage.label = coverTitle;
        coverPage.subtitle = authorName;
        coverPage.path = coverPath;
        pages.add(coverPage);

        // The database must stay open through all four layout calls; the finally block closes it
        // whether or not they throw.
        WritingDao dao = new WritingDao(this.bookLayout.context);
        dao.openDatabase();

        try {
            ArticleRenderer extendedRenderer = this.bookLayout;
            // Starts from the chapters whose parent id is 0 and gathers their outlines into
            // mainOutlines from depth 0; layoutOutline returns an index that layoutChapters takes
            // as its last argument, and linkOutlinePages runs last, after every page exists.
            ArrayList chapters = dao.queryChildChapters(0L, currentArticleId);
            ArrayList mainOutlines = new ArrayList<>();
            extendedRenderer.collectOutlines(dao, chapters, mainOutlines, 0);
            int endUiIndex = extendedRenderer.layoutOutline(dao, chapters, mainOutlines);
            extendedRenderer.layoutChapters(dao, chapters, mainOutlines, new ArrayList<>(), 0, endUiIndex);
            extendedRenderer.linkOutlinePages();
        } catch (Exception e) {
            // On failure only the error is logged, so the book can be left with just the cover or
            // a partial set of chapter pages.
            Logger.error("error", "loadData() 失败", e);
        } finally {
            dao.close();
        }

        // For a local book the controller keeps its current slots when possible, so the reader
        // stays where they were; this collects the page index of each visible slot.
        if (isLocalBook && this.flipper != null) {
            int[] visiblePageIndexes = null;
            ArrayList visiblePages = this.flipper.visiblePages;
            if (visiblePages != null) {
                visiblePageIndexes = new int[visiblePages.size()];
                for (int i = 0; i < visiblePages.size(); i++) {
                    visiblePageIndexes[i] = ((PageSlot) visiblePages.get(i)).pageIndex;
                }
            }

            if (visiblePageIndexes != null && visiblePageIndexes.length > 0) {
                ArrayList<PageItem> loadedPages = this.bookLayout.pages;
                // the last visible page may no longer exist after reloading
                if (loadedPages == null || visiblePageIndexes[visiblePageIndexes.length - 1] > loadedPages.size() - 1) {
                    this.refreshCurrentPage();
                    return;
                }
            }
        }

        // A local book whose visible pages are all still present only redraws its existing slot
        // bitmaps; any other book always rebuilds its slots around the selected page.
        if (isLocalBook) {
            if (this.flipper != null) {
                this.flipper.refreshBitmaps();
                this.invalidate();
            }
        } else {
            this.refreshCurrentPage();
        }

    }

    /**
     * Does nothing before the first size change or without a renderer. The visible slots go back
     * into the controller's free pool, and updatePages lays out a new set while initializing is
     * true; then any scroll in progress stops and the selected page is drawn into its slot bitmap,
     * if that page is visible.
     */
    public final void refreshCurrentPage() {
        if (this.sized && this.bookLayout != null) {
            PageFlipController controller = this.flipper;
            if (controller != null) {
                controller.initializing = true;
                ArrayList visiblePages = controller.visiblePages;
                Iterator iterator = visiblePages.iterator();

                while (iterator.hasNext()) {
                    PageSlot slot = (PageSlot) iterator.next();
                    controller.freeSlots.add(slot);
                }

                visiblePages.clear();
                controller.updatePages();
                controller.initializing = false;
            }

            if (this.flipper != null) {
                this.flipper.stopScroll();
            }

            // If the selected page has no visible slot, findBitmap returns null and nothing is
            // drawn here; the slots updatePages set up are still shown by the invalidate below.
            int selectedIndex = this.bookLayout.selectedIndex;
            Bitmap bitmap = this.findBitmap(selectedIndex);
            if (bitmap != null) {
                this.bookLayout.renderPage(bitmap, selectedIndex);
            }

            this.invalidate();
        }

    }

    /**
     * Scans the visible slots in order and returns the bitmap of the first one showing pageIndex,
     * or null when the controller is missing or no visible slot shows that page.
     */
    public final Bitmap findBitmap(int pageIndex) {
        if (this.flipper == null) {
            return null;
        } else {
            ArrayList visiblePages = this.flipper.visiblePages;
            Iterator it = visiblePages.iterator();

            while(true) {
                PageSlot slot;
                do {
                    if (!it.hasNext()) {
                        return null;
                    }

                    slot = (PageSlot)it.next();
                } while(slot.pageIndex != pageIndex);

                return slot.bitmap;
            }
        }
    }

    /**
     * Reports whether the book can scroll, so that parent views know when to take over a vertical
     * gesture. Scrolling up is blocked only when there are no visible slots, or when the first
     * slot is page 0 with its top at or below 0; scrolling down is allowed while the selected
     * index is before the last page, so a single-page book returns false.
     */
    @Override
    public final boolean canScrollVertically(int direction) {
        if (this.flipper == null) {
            return false;
        } else {
            PageFlipController flipper;
            if (direction < 0) {
                flipper = this.flipper;
                boolean atTop = false;
                if (flipper.visiblePages != null && flipper.visiblePages.size() != 0) {
                    PageSlot slot = (PageSlot)flipper.visiblePages.get(0);
                    if (slot.pageIndex == 0 && slot.top >= 0) {
                        atTop = true;
                    }
                } else {
                    atTop = true;
                }

                return !atTop;
            } else if (direction > 0 && this.bookLayout != null) {
                return this.bookLayout.selectedIndex < this.bookLayout.pages.size() - 1;
            } else {
                return false;
            }
        }
    }

    /**
     * Advances the controller's scroller one step per frame; each new Y becomes currentY, the old
     * value moves to previousY, and the controller's view is asked to redraw until the scroller
     * finishes.
     */
    @Override
    public final void computeScroll() {
        if (this.flipper != null) {
            PageFlipController flipper = this.flipper;
            if (flipper.scroller.computeScrollOffset()) {
                int x = flipper.scroller.getCurrX();
                float y = flipper.scroller.getCurrY();

                flipper.previousY = flipper.currentY;
                flipper.currentY = y;
                if (flipper.scroller.getFinalX() == x) {
                    flipper.scroller.getFinalY();
                }

                View view = flipper.view;
                view.postInvalidate();
            }
        }

        super.computeScroll();
    }

    /**
     * Stores the audio path, play state, position and duration on the renderer, then redraws what
     * the audio controls need. With a path, only the audio frames that play that path are redrawn
     * on the visible slots; with a null path, every visible slot bitmap is refreshed. Nothing is
     * redrawn when there is no renderer, footer helper or controller.
     */
    public final void selectAudio(int position, int duration, String audioPath, boolean isPlaying) {
        if (this.bookLayout != null) {
            this.bookLayout.currentAudioPath = audioPath;
            this.bookLayout.isPlaying = isPlaying;
            this.bookLayout.playPosition = position;
            this.bookLayout.audioDuration = duration;
            if (this.bookLayout.footerItem != null) {
                BookPageHelper bookPageHelper = this.bookLayout.footerItem;
                BookPageView bookPageView = bookPageHelper.view;
                PageFlipController pageFlipController = bookPageView.flipper;
                if (pageFlipController != null) {
                    if (audioPath != null) {
                        if (pageFlipController.visiblePages != null && pageFlipController.helper != null) {
                            // Slots with no bitmap, or whose page the helper rejects, are skipped.
                            Iterator iterator = pageFlipController.visiblePages.iterator();
                            while (iterator.hasNext()) {
                                PageSlot pageSlot = (PageSlot) iterator.next();
                                if (pageSlot.bitmap == null || !pageFlipController.helper.isValidPage(pageSlot.pageIndex)) {
                                    continue;
                                }
                                ArticleRenderer slotRenderer = pageFlipController.helper.view.bookLayout;
                                int slotPageIndex = pageSlot.pageIndex;
                                if (slotRenderer == null) {
                                    continue;
                                }
                                ArrayList<PageItem> slotPages = slotRenderer.pages;
                                if (slotPages == null || slotPageIndex < 0 || slotPageIndex >= slotPages.size()) {
                                    continue;
                                }
                                PageItem slotPage = slotPages.get(slotPageIndex);
                                // Only pages of type 3 are searched, the same type the tap handler
                                // treats as media pages; the break at the end handles only the
                                // first matching audio child on each slot.
                                if (slotPage.type != 3 || slotPage.children == null) {
                                    continue;
                                }
                                for (MediaItem slotMedia : (List<MediaItem>) slotPage.children) {
                                    if (slotMedia.type == MediaType.AUDIO && audioPath.equals(slotMedia.path)) {
                                        BookPageHelper bookPageHelper2 = pageFlipController.helper;
                                        Bitmap slotBitmap = pageSlot.bitmap;
                                        int targetPageIndex = pageSlot.pageIndex;
                                        BookPageView bookPageView2 = bookPageHelper2.view;
                                        ArticleRenderer articleRenderer = bookPageView2.bookLayout;
                                        if (articleRenderer != null && bookPageView2.flipper != null) {
                                            ArrayList<PageItem> pages = articleRenderer.pages;
                                            // Finds the layout frame whose childIndex points at an
                                            // audio child with this path; frames with an
                                            // out-of-range index are skipped.
                                            FrameRect targetLogicalFrame = null;
                                            if (pages != null && targetPageIndex >= 0 && targetPageIndex < pages.size()) {
                                                PageItem pageLayoutData = pages.get(targetPageIndex);
                                                if (pageLayoutData.type == 3) {
                                                    List allMedia = pageLayoutData.children;
                                                    List logicalItems = pageLayoutData.items;
                                                    if (allMedia != null && logicalItems != null) {
                                                        for (Object obj : logicalItems) {
                                                            if (obj instanceof FrameRect) {
                                                                FrameRect frame = (FrameRect) obj;
                                                                int idx = frame.childIndex;
                                                                if (idx >= 0 && idx < allMedia.size()) {
                                                                    MediaItem media = (MediaItem) allMedia.get(idx);
                                                                    if (media.type == MediaType.AUDIO && audioPath.equals(media.path)) {
                                                                        targetLogicalFrame = frame;
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // Draws the matching audio item into that frame's
                                            // rectangle on the slot bitmap, passing the page's
                                            // current version from getPageVersion together with
                                            // the frame's left, top, width and height.
                                            if (targetLogicalFrame != null) {
                                                MediaItem targetChild = (MediaItem) bookPageView2.bookLayout.pages.get(targetPageIndex).children.get(targetLogicalFrame.childIndex);
                                                ArticleRenderer articleRenderer2 = bookPageView2.bookLayout;
                                                articleRenderer2.postMediaBitmap(targetChild, slotBitmap, targetPageIndex, articleRenderer2.getPageVersion(targetPageIndex), targetLogicalFrame.left, targetLogicalFrame.top, targetLogicalFrame.width, targetLogicalFrame.height);
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        // A null path means no audio is selected, so every visible slot is redrawn
                        // from scratch.
                        pageFlipController.refreshBitmaps();
                        bookPageView.invalidate();
                    }
                }
            }
        }
    }

    /**
     * Stops any scroll and unlinks the controller from this view before dropping it, then recycles
     * every cached image and video bitmap and both cover bitmaps. Afterwards bookLayout and
     * flipper are both null, so every method that needs them does nothing until loadBook runs
     * again.
     */
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.flipper != null) {
            this.flipper.stopScroll();
            this.flipper.view = null;
            this.flipper = null;
        }

        if (this.bookLayout != null) {
            // Every bitmap in both caches is recycled before the maps are cleared, and entries
            // that are null or already recycled are skipped.
            Iterator iterator = this.bookLayout.imageCache.values().iterator();

            Bitmap bitmap;
            while(iterator.hasNext()) {
                bitmap = (Bitmap)iterator.next();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

            iterator = this.bookLayout.videoCache.values().iterator();

            while(iterator.hasNext()) {
                bitmap = (Bitmap)iterator.next();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

            this.bookLayout.imageCache.clear();
            this.bookLayout.videoCache.clear();
            if (this.bookLayout.coverBitmap != null && !this.bookLayout.coverBitmap.isRecycled()) {
                this.bookLayout.coverBitmap.recycle();
                this.bookLayout.coverBitmap = null;
            }

            if (this.bookLayout.coverBackground != null && !this.bookLayout.coverBackground.isRecycled()) {
                this.bookLayout.coverBackground.recycle();
                this.bookLayout.coverBackground = null;
            }

            this.bookLayout.coverPath = null;
            this.bookLayout.coverLoading = false;
            this.bookLayout = null;
        }

    }

    /**
     * Lets the controller place its slots for the current scroll position, then draws the
     * background bitmap at the origin. The canvas is shifted down by originX and clipped to the
     * content size, and each visible slot draws the srcRect part of its bitmap into its dstRect;
     * save and restore keep the shift and clip off the rest of the view.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        if (this.flipper != null) {
            PageFlipController controller = this.flipper;
            controller.updatePages();
            canvas.drawBitmap(controller.blankBitmap, 0.0F, 0.0F, null);
            canvas.save();
            float offsetY = (float)controller.originX;
            canvas.translate(0.0F, offsetY);
            canvas.clipRect(0, 0, controller.contentWidth, controller.contentHeight);

            for(int i = 0; i < controller.visiblePages.size(); ++i) {
                PageSlot slot = (PageSlot)controller.visiblePages.get(i);
                canvas.drawBitmap(slot.bitmap, slot.srcRect, slot.dstRect, null);
            }

            canvas.restore();
        }
    }

    /**
     * Every size change updates the width and the renderer size, but the controller is built only
     * the first time both sides are positive; later size changes reuse the existing controller.
     */
    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.sized = true;
        if (this.flipper == null && w > 0 && h > 0) {
            try {
                this.flipper = new PageFlipController(w, h, this, this.pageHandler);
            } catch (Exception e) {
                // If construction fails, only the error is logged and flipper stays null, so
                // drawing, scrolling and tap handling do nothing.
                Logger.error("error", "创建动画失败", e);
            }
        }

        // The renderer may not exist yet; in that case loadBook reads viewWidth itself.
        if (this.bookLayout != null) {
            this.bookLayout.width = this.viewWidth;
            this.bookLayout.height = (int) (this.bookLayout.width * 235 / 165.0F);
        }
    }

    /**
     * Returns the renderer's live page list rather than a copy, or null before loadBook and after
     * detach.
     */
    public List<PageItem> getPages() {
        return this.bookLayout != null ? this.bookLayout.pages : null;
    }

    /**
     * Counts the cover as a page, so a loaded book always reports at least 1; 0 means nothing is
     * loaded.
     */
    public int getTotalPages() {
        return this.bookLayout != null ? this.bookLayout.pages.size() : 0;
    }

    public int getCurrentPage() {
        return this.bookLayout != null ? this.bookLayout.selectedIndex : 0;
    }

    /**
     * The background bitmap that onDraw paints under the page slots; null when there is no
     * controller.
     */
    public Bitmap getBgBitmap() {
        return this.flipper == null ? null : this.flipper.blankBitmap;
    }

    public Bitmap getNextBitmap() {
        return this.flipper == null ? null : this.flipper.currentBitmap;
    }

    /**
     * Handles taps here and passes drags to the controller, and always returns true so the view
     * keeps getting the rest of the gesture. Down is always forwarded; moves are forwarded only
     * after they pass the drag threshold; a tap is forwarded as a cancel after its action has run.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        int x = (int)event.getX();
        int y = (int)event.getY();
        // getAction is compared directly with the action constants, so pointer-down and pointer-up
        // events for a second finger fall through without being handled.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = x;
                this.downY = y;
                this.isDragging = false;
                if (this.flipper != null) {
                    this.flipper.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release with no drag counts as a tap; the slot under it is found by its
                // vertical bounds and the full content width.
                if (!this.isDragging) {
                    PageFlipController controller = this.flipper;
                    if (controller != null && this.bookLayout != null) {
                        int[] hitInfo = null;
                        Iterator it = controller.visiblePages.iterator();

                        while(it.hasNext()) {
                            PageSlot slot = (PageSlot)it.next();
                            if (y >= slot.top && y <= slot.bottom && x >= 0 && x <= controller.contentWidth) {
                                // hitInfo stores the page-local x, the y measured from the slot's
                                // top, and the page index; a tap at view y 900 on a slot whose top
                                // is 600 becomes page y 300.
                                hitInfo = new int[]{x, y - slot.top, slot.pageIndex};
                                break;
                            }
                        }

                        handleClick:
                        if (hitInfo != null && hitInfo[2] >= 0) {
                            int clickX = hitInfo[0];
                            int clickY = hitInfo[1];
                            int pageIndex = hitInfo[2];
                            ArticleRenderer renderer = this.bookLayout;
                            ArrayList<PageItem> bookPages = renderer.pages;
                            // The slot can point past the end of the page list, for example after
                            // a reload that left fewer pages; such a tap does nothing.
                            if (pageIndex >= bookPages.size()) {
                                break handleClick;
                            }
                            PageItem pageLayoutData = bookPages.get(pageIndex);
                            float clickYF = clickY;
                            int footerMargin = ArticleRenderer.PAGE_PADDING;
                            // The page-number band starts one page-number text size above the
                            // bottom padding and ends at it; with height 470, padding 20 and text
                            // size 30 it runs from above 420 to below 450. A tap in this band is
                            // never passed on to the cover, contents or media handlers below.
                            if (clickYF > renderer.height - footerMargin - renderer.pageNumberPaint.getTextSize() && clickY < renderer.height - footerMargin) {
                                // tapping the page number of a chapter page jumps to that chapter
                                if (pageLayoutData.type == 3 && pageLayoutData.index >= 0) {
                                    // The jump goes through the listener's fragment to that
                                    // fragment's book view. A target outside its page range leaves
                                    // the selection unchanged, but the view is refreshed either
                                    // way.
                                    BookPageHelper helper = renderer.headerItem;
                                    if (helper != null) {
                                        long chapterPage = pageLayoutData.index;
                                        BookPageListener listener = helper.view.interactionListener;
                                        if (listener != null) {
                                            BookPageView view = ((ArticleFragmentCallback) listener).fragment.bookPageView;
                                            int targetPage = (int) chapterPage;
                                            ArticleRenderer targetRenderer = view.bookLayout;
                                            if (targetRenderer != null) {
                                                if (targetPage >= 0 && targetPage < targetRenderer.pages.size()) {
                                                    targetRenderer.selectedIndex = targetPage;
                                                }
                                                view.refreshCurrentPage();
                                            }
                                        }
                                    }
                                }
                            } else if (pageLayoutData.type == 1) {
                                // Cover page: the title, author and photo rectangles recorded by
                                // the renderer are checked in that order, and the first one that
                                // contains the tap wins.
                                if (renderer.headerItem == null) {
                                    break handleClick;
                                }
                                RectF titleRect = renderer.titleRect;
                                if (titleRect != null && titleRect.contains(clickX, clickYF)) {
                                    String sourceText = pageLayoutData.label;
                                    // An empty title is shown as the placeholder title, and the
                                    // placeholder is turned back into an empty field so the dialog
                                    // never opens pre-filled with it.
                                    if (TextUtils.isEmpty(sourceText)) {
                                        sourceText = "我的回忆录";
                                    }

                                    BookPageListener listener = renderer.headerItem.view.interactionListener;
                                    if (listener != null) {
                                        ArticleFragment fragment = ((ArticleFragmentCallback) listener).fragment;
                                        if (fragment.getContext() == null) {
                                            break handleClick;
                                        }

                                        String title = "我的回忆录".equals(sourceText) ? "" : sourceText;
                                        Context context = fragment.getContext();
                                        InputDialog renameDialog = new InputDialog(context, "编辑书名", "请输入书名", title, false);
                                        // The callback's second argument tells the fragment which
                                        // field the dialog edits: 0 here for the title, 1 in the
                                        // author dialog below.
                                        renameDialog.listener = new ArticleFragmentCallback(fragment, 0);
                                        renameDialog.show();
                                    }
                                    break handleClick;
                                }

                                RectF authorRect = renderer.authorRect;
                                if (authorRect != null && authorRect.contains(clickX, clickYF)) {
                                    String authorText = pageLayoutData.subtitle;
                                    if (TextUtils.isEmpty(authorText)) {
                                        authorText = "作者：--";
                                    }

                                    BookPageListener listener = renderer.headerItem.view.interactionListener;
                                    if (listener != null) {
                                        ArticleFragment fragment = ((ArticleFragmentCallback) listener).fragment;
                                        if (fragment.getContext() == null) {
                                            break handleClick;
                                        }

                                        // The stored subtitle may carry a three-character label
                                        // prefix, which is cut off before editing, and the dash
                                        // placeholder becomes an empty field, so an empty author
                                        // opens as an empty dialog.
                                        if (authorText.startsWith("作者：")) {
                                            authorText = authorText.substring(3);
                                        }

                                        String author = "--".equals(authorText) ? "" : authorText;
                                        Context context = fragment.getContext();
                                        InputDialog authorRenameDialog = new InputDialog(context, "编辑作者名", "请输入作者名", author, false);
                                        authorRenameDialog.listener = new ArticleFragmentCallback(fragment, 1);
                                        authorRenameDialog.show();
                                    }
                                    break handleClick;
                                }

                                // A tap on the cover photo opens the album picker for a single
                                // picture; the result comes back to the fragment under request
                                // code 1001, and a failure to start it is logged and shown as a
                                // toast.
                                RectF targetRect = renderer.coverRect;
                                if (targetRect != null && targetRect.contains(clickX, clickYF)) {
                                    BookPageListener listener = renderer.headerItem.view.interactionListener;
                                    if (listener != null) {
                                        ArticleFragment fragment = ((ArticleFragmentCallback) listener).fragment;

                                        try {
                                            Context context = fragment.getContext();
                                            Intent albumIntent = new Intent(context, AlbumActivity.class);
                                            albumIntent.putExtra(AlbumActivity.EXTRA_TYPE, "PIC");
                                            albumIntent.putExtra(AlbumPreviewActivity.TYPE_EXTRA_KEY, "MAX_INCOMPATIBLE");
                                            albumIntent.putExtra("EXTRA_INT_PIC", 1);
                                            fragment.startActivityForResult(albumIntent, 1001);
                                        } catch (Exception e) {
                                            Logger.error("error", "打开相册失败", e);
                                            ToastHelper.showToast("打开相册失败");
                                        }
                                    }
                                }
                            } else if (pageLayoutData.type == 2) {
                                // Contents page: each text block is measured again with a
                                // StaticLayout to get its bounds, and the first block that
                                // contains the tap ends the search even if it leads to no jump.
                                List pageLocationsData = pageLayoutData.items;
                                if (pageLocationsData != null && !pageLocationsData.isEmpty()) {
                                    List outlines = pageLayoutData.chapters;
                                    if (outlines == null) {
                                        break handleClick;
                                    }

                                    for (Object object : pageLocationsData) {
                                        if (object instanceof TextBlock) {
                                            TextBlock pageTextLocationData = (TextBlock) object;
                                            // Sets the shared body paint to the block's text size
                                            // so the measured layout has the right size; the
                                            // layout's width and height then give the block's
                                            // right and bottom edges.
                                            renderer.bodyPaint.setTextSize(pageTextLocationData.textSize);
                                            TextPaint paint = renderer.bodyPaint;
                                            Layout layout = new StaticLayout(pageTextLocationData.text, paint, pageTextLocationData.width, pageTextLocationData.alignment, pageTextLocationData.spacing, 0.0F, false);
                                            int contentLeft = (int) pageTextLocationData.x;
                                            int contentTop = (int) pageTextLocationData.y;
                                            int contentRight = layout.getWidth() + contentLeft;
                                            int contentBottom = layout.getHeight() + contentTop;
                                            if (clickX >= contentLeft && clickX <= contentRight && clickY >= contentTop && clickY <= contentBottom) {
                                                int outlineIndex = pageTextLocationData.outlineIndex;
                                                // The block's outlineIndex must fall inside the
                                                // page's chapters list; the target page is then read
                                                // from the page's cache under the same index, and a
                                                // missing or negative entry means no jump.
                                                if (outlineIndex >= 0 && outlineIndex < outlines.size()) {
                                                    Outline outline = (Outline) outlines.get(outlineIndex);
                                                    if (renderer.headerItem != null) {
                                                        Integer pageToJump = (Integer) pageLayoutData.cache.get(outlineIndex);
                                                        if (pageToJump != null && pageToJump.intValue() >= 0) {
                                                            BookPageHelper helper = renderer.headerItem;
                                                            long chapterPage = pageToJump.intValue();
                                                            BookPageListener listener = helper.view.interactionListener;
                                                            if (listener != null) {
                                                                BookPageView view = ((ArticleFragmentCallback) listener).fragment.bookPageView;
                                                                int targetPage = (int) chapterPage;
                                                                ArticleRenderer targetRenderer = view.bookLayout;
                                                                if (targetRenderer != null) {
                                                                    if (targetPage >= 0 && targetPage < targetRenderer.pages.size()) {
                                                                        targetRenderer.selectedIndex = targetPage;
                                                                    }
                                                                    view.refreshCurrentPage();
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Media page: image and audio frames are hit-tested by their
                                // stored rectangle, with left and top truncated to whole pixels,
                                // and text blocks by a rebuilt StaticLayout as above; the first
                                // item hit ends the search.
                                List pageLocationsData = pageLayoutData.items;
                                if (pageLocationsData != null && !pageLocationsData.isEmpty()) {
                                    List pageContentData = pageLayoutData.children;
                                    if (pageContentData == null) {
                                        break handleClick;
                                    }

                                    for (Object object : pageLocationsData) {
                                        if (object instanceof FrameRect) {
                                            FrameRect imageLocationData = (FrameRect) object;
                                            float frameLeft = imageLocationData.left;
                                            float frameTop = imageLocationData.top;
                                            int frameRight = (int) (frameLeft + imageLocationData.width);
                                            int frameBottom = (int) (frameTop + imageLocationData.height);
                                            if (clickX >= (int) frameLeft && clickX <= frameRight && clickY >= (int) frameTop && clickY <= frameBottom) {
                                                // A frame's childIndex selects the media item in
                                                // children; audio plays in the fragment, and any
                                                // other type goes to the helper's openMedia.
                                                int childIndex = imageLocationData.childIndex;
                                                if (childIndex >= 0 && childIndex < pageContentData.size()) {
                                                    MediaItem dataItem = (MediaItem) pageContentData.get(childIndex);
                                                    BookPageHelper helper = renderer.headerItem;
                                                    if (helper != null) {
                                                        if (dataItem.type == MediaType.AUDIO) {
                                                            BookPageListener listener = helper.view.interactionListener;
                                                            if (listener != null) {
                                                                ArticleFragment fragment = ((ArticleFragmentCallback) listener).fragment;
                                                                fragment.playAudio(dataItem);
                                                            }
                                                        } else {
                                                            helper.openMedia(dataItem);
                                                        }
                                                    }
                                                }
                                                break;
                                            }
                                        } else if (object instanceof TextBlock) {
                                            TextBlock pageTextLocationData = (TextBlock) object;
                                            renderer.bodyPaint.setTextSize(pageTextLocationData.textSize);
                                            TextPaint paint = renderer.bodyPaint;
                                            Layout layout = new StaticLayout(pageTextLocationData.text, paint, pageTextLocationData.width, pageTextLocationData.alignment, pageTextLocationData.spacing, 0.0F, false);
                                            int clickAreaLeft = (int) pageTextLocationData.x;
                                            int clickAreaTop = (int) pageTextLocationData.y;
                                            int clickAreaRight = layout.getWidth() + clickAreaLeft;
                                            int clickAreaBottom = layout.getHeight() + clickAreaTop;
                                            if (clickX >= clickAreaLeft && clickX <= clickAreaRight && clickY >= clickAreaTop && clickY <= clickAreaBottom) {
                                                // For text blocks on a media page, outlineIndex is
                                                // used as an index into children, and that item is
                                                // opened.
                                                int childIndex = pageTextLocationData.outlineIndex;
                                                if (childIndex >= 0 && childIndex < pageContentData.size()) {
                                                    MediaItem dataItem = (MediaItem) pageContentData.get(childIndex);
                                                    BookPageHelper helper = renderer.headerItem;
                                                    if (helper != null) {
                                                        helper.openMedia(dataItem);
                                                    }
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // After a tap, the controller gets a cancel built from this event instead of
                    // the release, so the gesture ends without being treated as a drag or fling.
                    if (this.flipper != null) {
                        this.flipper.onTouchEvent(MotionEvent.obtain(event.getDownTime(), event.getEventTime(), MotionEvent.ACTION_CANCEL, event.getX(), event.getY(), event.getMetaState()));
                    }
                } else if (this.flipper != null) {
                    this.flipper.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The threshold is checked only until it is crossed once; a gesture that moves 11
                // pixels stays a drag even if it returns to its start point.
                if (!this.isDragging) {
                    this.isDragging = Math.abs(this.downX - x) > 10 || Math.abs(this.downY - y) > 10;
                }

                if (this.isDragging && this.flipper != null) {
                    this.flipper.onTouchEvent(event);
                }
        }

        return true;
    }

    static {
        STATE_IDLE = 0;
    }
}
