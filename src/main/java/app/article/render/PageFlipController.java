/*
 * Scrolls article pages vertically through a pool of two reusable slot bitmaps, both of which can
 * be on screen at once. onTouchEvent records the previous and current touch y and starts a
 * Scroller fling on release. updatePages moves the visible slots by the difference between those
 * two values and returns slots that leave the viewport to the free queue. It then renders the next
 * or previous page into a freed slot through the view's ArticleRenderer, and keeps the renderer's
 * selectedIndex on the first visible page. A step that would pull past the first or last valid
 * page is refused, with BookPageHelper deciding page validity.
 */
package app.article.render;

import app.common.CommonUtils;
import app.common.Logger;
import app.ui.misc.ViewUtils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.obvetro.widget.book.BookPageView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;

public final class PageFlipController {
    /**
     * Set to 1 after construction, after an empty refill, or when a slot leaves; 5 after a page is
     * appended below and 4 after a predecessor is prepended above. A slot leaving at the top
     * resets only 4, and one leaving at the bottom resets only 5.
     */
    public int state;
    public final int pageWidth;
    public final int pageHeight;
    public final int pageGap;
    public View view;
    public final Scroller scroller;
    /**
     * Page-sized ARGB bitmap, cleared to fully transparent in the constructor.
     */
    public final Bitmap blankBitmap;
    /**
     * Touch y from the event before the latest one. Its difference from currentY is the step that
     * updatePages applies.
     */
    public float previousY;
    /**
     * Set only while the constructor runs its first fill. While it is set, updatePages treats no
     * page as having a predecessor.
     */
    public boolean initializing;
    public float currentY;
    /**
     * Off-screen slots. New slots are taken from the front and recycled ones are appended at the
     * back. The two slots created in the constructor move between this queue and visiblePages.
     */
    public final ArrayDeque<PageSlot> freeSlots;
    /**
     * On-screen slots ordered top to bottom, never more than two.
     */
    public final ArrayList<PageSlot> visiblePages;
    public VelocityTracker velocityTracker;
    public final int originX;
    public final int contentWidth;
    public final int contentHeight;
    public final BookPageHelper helper;
    /**
     * Bitmap of the slot most recently filled with a page. An abandoned prepend restores the
     * earlier value.
     */
    public Bitmap currentBitmap;

    /**
     * width and height set both the page and the content area, with the x origin fixed at 0. An
     * OutOfMemoryError while allocating the bitmaps is logged and rethrown, so construction fails.
     */
    public PageFlipController(int width, int height, View view, BookPageHelper helper) {
        this.state = 1;
        this.pageWidth = width;
        this.pageHeight = height;
        this.originX = 0;
        this.contentWidth = width;
        this.contentHeight = height;
        this.view = view;
        this.helper = helper;
        this.scroller = new Scroller(this.view.getContext(), new LinearInterpolator());
        this.visiblePages = new ArrayList<>(2);
        this.initializing = true;
        // Vertical space between consecutive slots: 5 dp converted to pixels.
        this.pageGap = ViewUtils.dpToPx(5.0f);
        try {
            this.blankBitmap = Bitmap.createBitmap(this.pageWidth, this.pageHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(this.blankBitmap);
            canvas.drawColor(0);
            // Slots use a 165:235 width-to-height ratio regardless of contentHeight. A content
            // width of 1080 gives 1080 * 235 / 165 = 1538.18, truncated to 1538 px.
            int slotHeight = (int) (this.contentWidth * 235 * 1.0f / 165.0f);
            this.freeSlots = new ArrayDeque<>(2);
            for (int i = 0; i < 2; i++) {
                PageSlot slot = new PageSlot();
                // RGB_565 has no alpha and uses half the memory per pixel of ARGB_8888.
                slot.bitmap = Bitmap.createBitmap(this.contentWidth, slotHeight, Bitmap.Config.RGB_565);
                slot.srcRect = new Rect(0, 0, this.contentWidth, slotHeight);
                slot.dstRect = new Rect(0, 0, this.contentWidth, slotHeight);
                // Slots start at y 0, with srcRect covering the whole bitmap; real placement
                // happens when a slot becomes visible.
                slot.top = 0;
                slot.bottom = slot.bitmap.getHeight();
                this.freeSlots.push(slot);
            }
            // With no visible pages, this lays out pages from y 0, starting at the renderer's
            // selectedIndex.
            this.updatePages();
            this.initializing = false;
        } catch (OutOfMemoryError e) {
            Logger.error("error", "Bitmap创建失败：内存不足", e);
            throw e;
        }
    }

    public final void stopScroll() {
        // abortAnimation also moves the scroller to its final coordinates.
        if (!this.scroller.isFinished()) {
            this.scroller.abortAnimation();
        }
    }

    /**
     * Moves every visible slot by offset, recycles slots now wholly above the viewport, then fills
     * the space below with the following pages. start is the last slot's bottom before the move,
     * so start + offset is its new bottom; for the empty fill both are 0.
     */
    public final void shiftPages(int start, int offset) {
        Iterator<PageSlot> iterator = this.visiblePages.iterator();
        while (iterator.hasNext()) {
            PageSlot slot = iterator.next();
            slot.top += offset;
            slot.bottom += offset;
            slot.dstRect.set(0, slot.top, this.contentWidth, slot.bottom);
            // A bottom at or above 0 means the slot is entirely past the top edge.
            if (slot.bottom <= 0) {
                this.freeSlots.add(slot);
                iterator.remove();
                if (this.state == 4) {
                    int state = BookPageView.STATE_IDLE;
                    this.state = 1;
                }
            }
        }
        int position = start + offset;
        // A gap follows the last remaining slot, while an empty list starts flush at start +
        // offset.
        if (this.visiblePages.size() > 0) {
            position += this.pageGap;
        }
        // With contentHeight 2000, slot height 1538 and a 14 px gap, an empty fill puts page
        // selectedIndex at 0..1538; because 1552 < 2000, the next page goes at 1552..3090.
        while (position < this.contentHeight && this.visiblePages.size() < 2) {
            PageSlot slot = this.freeSlots.getFirst();
            if (slot == null) {
                break;
            }
            int index;
            // An empty list restarts at the renderer's selectedIndex; otherwise the next index
            // follows the last visible page.
            if (this.visiblePages.size() == 0) {
                ArticleRenderer layout = this.helper.view.bookLayout;
                index = layout != null ? layout.selectedIndex : 0;
            } else {
                index = ((PageSlot) CommonUtils.getFromEnd(this.visiblePages, 1)).pageIndex + 1;
            }
            // Past the last page the loop stops and the space below stays empty.
            if (!this.helper.isValidPage(index)) {
                break;
            }
            this.currentBitmap = slot.bitmap;
            // The slot leaves the free queue only after its index is known to be valid.
            this.freeSlots.removeFirst();
            slot.pageIndex = index;
            ArticleRenderer layout = this.helper.view.bookLayout;
            if (layout != null) {
                // The page is drawn into the slot bitmap synchronously, before the slot is placed.
                layout.renderPage(slot.bitmap, index);
            }
            this.visiblePages.add(slot);
            this.state = 5;
            // selectedIndex follows the topmost visible page, so a later empty refill resumes
            // there.
            if (this.visiblePages.size() > 0) {
                int firstIndex = this.visiblePages.get(0).pageIndex;
                ArticleRenderer current = this.helper.view.bookLayout;
                if (current != null && firstIndex >= 0 && firstIndex < current.pages.size()) {
                    current.selectedIndex = firstIndex;
                }
            }
            // position is where this slot's top goes. Adding the height plus one gap sets up the
            // next slot.
            slot.top = position;
            slot.bottom = slot.top + slot.bitmap.getHeight();
            slot.dstRect.set(0, slot.top, this.contentWidth, slot.bottom);
            position += this.pageGap + slot.bitmap.getHeight();
        }
    }

    /**
     * Applies the y step recorded by onTouchEvent. A positive step moves content down and may
     * prepend the preceding page. A zero or negative step moves content up through shiftPages,
     * which may append pages below.
     */
    public final void updatePages() {
        if (this.visiblePages.size() == 0) {
            this.shiftPages(0, 0);
            this.state = 1;
        } else {
            // Truncated to int. A DOWN event makes previousY equal currentY, so its step is 0.
            int delta = (int) (this.currentY - this.previousY);
            if (delta > 0) {
                if (this.visiblePages.size() != 0) {
                    // If the first slot would uncover space above it and no page comes before it,
                    // the whole step is dropped, not clamped. With page 0 at top -10 and delta 30:
                    // -10 + 30 = 20 > 0 and page -1 is invalid, so the slots stay at -10.
                    if (this.visiblePages.get(0).top + delta > 0) {
                        int index = this.visiblePages.get(0).pageIndex - 1;
                        if (!this.helper.isValidPage(index)) {
                            return;
                        }
                    }
                }
                // Read before the loop because the first slot may be recycled there. top + delta
                // is where the former first slot now begins.
                int top = this.visiblePages.get(0).top;
                Iterator<PageSlot> it = this.visiblePages.iterator();
                while (it.hasNext()) {
                    PageSlot slot = it.next();
                    slot.top += delta;
                    slot.bottom += delta;
                    slot.dstRect.set(0, slot.top, this.contentWidth, slot.bottom);
                    // A top at or below contentHeight means the slot is wholly past the bottom
                    // edge.
                    if (slot.top >= this.contentHeight) {
                        this.freeSlots.add(slot);
                        it.remove();
                        if (this.state == 5) {
                            int state = BookPageView.STATE_IDLE;
                            this.state = 1;
                        }
                    }
                }
                top += delta;
                if (this.visiblePages.size() > 0) {
                    // The prepended slot ends one gap above the former first slot.
                    top -= this.pageGap;
                }
                while (top > 0 && this.visiblePages.size() < 2) {
                    PageSlot firstFreeSlot = this.freeSlots.getFirst();
                    if (firstFreeSlot == null) {
                        break;
                    }
                    int index;
                    if (this.visiblePages.size() == 0) {
                        ArticleRenderer layout = this.helper.view.bookLayout;
                        index = layout != null ? layout.selectedIndex : 0;
                    } else {
                        index = this.visiblePages.get(0).pageIndex - 1;
                    }
                    if (!this.helper.isValidPage(index)) {
                        break;
                    }
                    Bitmap oldBitmap = this.currentBitmap;
                    this.currentBitmap = firstFreeSlot.bitmap;
                    ArticleRenderer layout = this.helper.view.bookLayout;
                    // During construction, with no renderer, or when selectedIndex is 0, no
                    // predecessor counts as available.
                    boolean hasPreviousPage = !this.initializing && (layout != null) && layout.selectedIndex > 0;
                    // With nothing visible and no predecessor, the slot stays free, currentBitmap
                    // is restored and any fling stops.
                    if (!hasPreviousPage && this.visiblePages.size() == 0) {
                        this.currentBitmap = oldBitmap;
                        this.stopScroll();
                        break;
                    }
                    this.freeSlots.removeFirst();
                    firstFreeSlot.pageIndex = index;
                    layout = this.helper.view.bookLayout;
                    if (layout != null) {
                        layout.renderPage(firstFreeSlot.bitmap, index);
                    }
                    this.visiblePages.add(0, firstFreeSlot);
                    // Only an available predecessor switches to state 4 and moves selectedIndex to
                    // the new first page.
                    if (hasPreviousPage) {
                        this.state = 4;
                        if (this.visiblePages.size() > 0) {
                            BookPageHelper helper = this.helper;
                            int firstIndex = this.visiblePages.get(0).pageIndex;
                            layout = helper.view.bookLayout;
                            if (layout != null && firstIndex >= 0 && firstIndex < layout.pages.size()) {
                                layout.selectedIndex = firstIndex;
                            }
                        }
                    }
                    // The slot's bottom goes at top, and the cursor moves up by its height plus
                    // one gap.
                    firstFreeSlot.top = top - firstFreeSlot.bitmap.getHeight();
                    firstFreeSlot.bottom = top;
                    firstFreeSlot.dstRect.set(0, firstFreeSlot.top, this.contentWidth, firstFreeSlot.bottom);
                    top -= this.pageGap + firstFreeSlot.bitmap.getHeight();
                }
            } else {
                if (this.visiblePages.size() != 0) {
                    // Mirrors the top check: if the last slot's bottom would rise above
                    // contentHeight and no page follows, the step is dropped.
                    if (((PageSlot) CommonUtils.getFromEnd(this.visiblePages, 1)).bottom + delta < this.contentHeight) {
                        int index = ((PageSlot) CommonUtils.getFromEnd(this.visiblePages, 1)).pageIndex + 1;
                        if (!this.helper.isValidPage(index)) {
                            return;
                        }
                    }
                }
                // Passing the last slot's old bottom lets shiftPages place new pages after bottom
                // + delta. A zero step also lands here and only fills free space.
                this.shiftPages(((PageSlot) CommonUtils.getFromEnd(this.visiblePages, 1)).bottom, delta);
            }
        }
    }

    /**
     * previousY and currentY shift on every event before the action is handled. Actions 0 to 3 are
     * MotionEvent's DOWN, UP, MOVE and CANCEL.
     */
    public final void onTouchEvent(MotionEvent event) {
        event.getX();
        int y = (int) event.getY();
        // The tracker is obtained lazily and released on UP or CANCEL, so each gesture gets a new
        // one.
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(event);
        this.previousY = this.currentY;
        this.currentY = y;
        switch (event.getAction()) {
            case 0:
                // Resetting previousY makes a gesture's first step 0, so the pages do not jump to
                // the new finger position.
                this.previousY = y;
                this.stopScroll();
                break;
            case 1:
                synchronized (this) {
                    // The fling uses the velocity computed on the last MOVE, since UP does not
                    // recompute it. Its y bounds span nearly the whole int range, so the fling is
                    // not clamped.
                    this.scroller.fling(0, (int) this.currentY, 0, (int) this.velocityTracker.getYVelocity(), 0, 0, -2147483647, Integer.MAX_VALUE);
                }
                this.velocityTracker.recycle();
                this.velocityTracker = null;
                break;
            case 2:
                // Velocity is measured in pixels per second. postInvalidate schedules the redraw
                // without drawing here.
                this.velocityTracker.computeCurrentVelocity(1000);
                this.view.postInvalidate();
                break;
            case 3:
                try {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Redraws each visible slot's page in place and keeps slot positions. A slot whose page index
     * is no longer in range keeps its old pixels.
     */
    public final void refreshBitmaps() {
        if (this.visiblePages != null && this.helper != null) {
            for (PageSlot slot : this.visiblePages) {
                if (slot.bitmap != null && this.helper.isValidPage(slot.pageIndex)) {
                    ArticleRenderer layout = this.helper.view.bookLayout;
                    if (layout != null) {
                        layout.renderPage(slot.bitmap, slot.pageIndex);
                    }
                }
            }
        }
    }
}
