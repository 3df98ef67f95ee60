/*
 * Renders a PDF file into a vertical strip of pages that can be scrolled and zoomed. load opens
 * the file and records each page's height-to-width ratio. Page positions come from those ratios,
 * the view width and zoom, and onDraw renders visible pages on demand through pageBitmap and
 * recycles those that have scrolled off. offsetX and offsetY hold the scroll in zoomed content
 * pixels, and clampOffsets runs after every change. A page asked for before the view has a width
 * waits in pendingPage until onSizeChanged. release closes the renderer and the file after a
 * failure and on detach.
 */
package com.obvetro.widget.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.OverScroller;

import pdfconfig.FormatInfo;

/**
 * Vertically scrolling PDF page view. The pages are rendered with PdfRenderer into bitmaps as wide
 * as the view, one under the other with FormatInfo.spacing dp between them; only the pages on
 * screen keep a bitmap. Drag and fling scroll, pinch and double tap zoom between 1 and maxZoom.
 */
public class PDFView extends View {
    public static final float MIN_ZOOM = 1.0F;

    /**
     * Changed through setMaxZoom, which keeps it at 1 or more.
     */
    public float maxZoom = 3.0F;
    public float zoom = MIN_ZOOM;
    public FormatInfo config;
    public ParcelFileDescriptor descriptor;
    public PdfRenderer renderer;
    /**
     * Height divided by width for each page; it is null when nothing is loaded, and getPageCount
     * then returns 0.
     */
    public float[] pageRatios;
    public int spacingPx;
    /**
     * -1 means no jump is waiting.
     */
    public int pendingPage = -1;
    /**
     * The top-left of the view in content pixels at the current zoom, from 0 up to maxOffsetX and
     * maxOffsetY.
     */
    public float offsetX;
    public float offsetY;
    /**
     * Keyed by page index; every bitmap is as wide as the view, whatever the zoom.
     */
    public final SparseArray<Bitmap> pageBitmaps = new SparseArray<>();
    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public final RectF pageRect = new RectF();
    public final OverScroller scroller;
    public final GestureDetector gestureDetector;
    public final ScaleGestureDetector scaleDetector;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops any fling so a touch grabs the content. Returning true is required for the
                // detector to deliver the later scroll and fling events.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollContent(distanceX, distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocities are negated because a finger moving down lowers the offset. The
                // bounds match clampOffsets.
                scroller.fling((int) offsetX, (int) offsetY, (int) -velocityX, (int) -velocityY,
                        0, (int) maxOffsetX(), 0, (int) maxOffsetY());
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // When zoomed in, a double tap goes back to 1; otherwise it zooms to 2, or to
                // maxZoom if that is lower, for example 1.5.
                zoomTo(zoom > MIN_ZOOM ? MIN_ZOOM : Math.min(2.0F, maxZoom), e.getX(), e.getY());
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = Math.max(MIN_ZOOM, maxZoom);
        if (zoom > this.maxZoom) {
            // Zooms about the top-left corner.
            zoomTo(this.maxZoom, 0, 0);
        }
    }

    /** Opens the file of config.source and shows config.defaultPage; the outcome goes to config.loadHandler. */
    public void load(FormatInfo config) {
        release();
        this.config = config;
        // dp are converted to pixels and truncated; for example, 8 dp at density 2.75 gives 22 px.
        this.spacingPx = (int) (config.spacing * getResources().getDisplayMetrics().density);
        int pageCount;
        try {
            descriptor = ParcelFileDescriptor.open(config.source.file(), ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            pageCount = renderer.getPageCount();
            pageRatios = new float[pageCount];
            for (int i = 0; i < pageCount; i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                // For example, a 612x792 page gives 1.294.
                pageRatios[i] = page.getHeight() / (float) page.getWidth();
                page.close();
            }
        } catch (Exception e) {
            // After any failure nothing stays open and pageRatios is null, so the view draws
            // nothing.
            release();
            if (config.loadHandler != null) {
                config.loadHandler.onError(e);
            }
            return;
        }
        zoom = MIN_ZOOM;
        offsetX = 0;
        offsetY = 0;
        // The page is clamped into range: a default of 10 with 5 pages gives 4, and a negative
        // value gives 0.
        pendingPage = Math.max(0, Math.min(config.defaultPage, pageCount - 1));
        // Before layout the width is 0 and page positions would all be 0, so the jump waits for
        // onSizeChanged.
        if (getWidth() > 0) {
            jumpTo(pendingPage);
        }
        invalidate();
        if (config.loadHandler != null) {
            config.loadHandler.onLoaded(pageCount);
        }
    }

    public int getPageCount() {
        return pageRatios == null ? 0 : pageRatios.length;
    }

    public void jumpTo(int page) {
        // Clearing the pending page stops a later size change from jumping back to it.
        pendingPage = -1;
        offsetY = pageTop(page);
        clampOffsets();
        invalidate();
    }

    public float pageHeight(int page) {
        // For example, a width of 1080 at zoom 2 with ratio 1.294 gives about 2795 px.
        return getWidth() * zoom * pageRatios[page];
    }

    public float pageTop(int page) {
        float top = 0;
        // The bound on the page count lets a page past the end return the total height, including
        // one trailing gap.
        for (int i = 0; i < page && i < getPageCount(); i++) {
            top += pageHeight(i) + spacingPx;
        }
        return top;
    }

    public float maxOffsetX() {
        // This is 0 at zoom 1; a width of 1080 at zoom 2 gives 1080.
        return Math.max(0, getWidth() * zoom - getWidth());
    }

    public float maxOffsetY() {
        int count = getPageCount();
        if (count == 0) {
            return 0;
        }
        // This is the bottom of the last page, with no spacing after it.
        float contentHeight = pageTop(count - 1) + pageHeight(count - 1);
        return Math.max(0, contentHeight - getHeight());
    }

    public void clampOffsets() {
        offsetX = Math.max(0, Math.min(offsetX, maxOffsetX()));
        offsetY = Math.max(0, Math.min(offsetY, maxOffsetY()));
    }

    public void scrollContent(float dx, float dy) {
        // GestureDetector passes the old position minus the new one, so adding it moves the
        // content with the finger.
        offsetX += dx;
        offsetY += dy;
        clampOffsets();
        invalidate();
    }

    /** Zooms about the focus point (fx, fy) in view coordinates, keeping that point in place. */
    public void zoomTo(float newZoom, float fx, float fy) {
        newZoom = Math.max(MIN_ZOOM, Math.min(newZoom, maxZoom));
        // zoom is never below 1, so the division is safe from zero.
        float factor = newZoom / zoom;
        zoom = newZoom;
        // The content point under the focus (offset + focus) scales by factor, and subtracting the
        // focus keeps it on screen. For example, offset 0 and focus 540 going from zoom 1 to 2
        // gives offset 540.
        offsetX = (offsetX + fx) * factor - fx;
        offsetY = (offsetY + fy) * factor - fy;
        clampOffsets();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Scroll and fling are skipped during a pinch, so the content is not also dragged.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // Moves one step of a running fling and asks for the next frame until the scroller
        // finishes.
        if (scroller.computeScrollOffset()) {
            offsetX = scroller.getCurrX();
            offsetY = scroller.getCurrY();
            clampOffsets();
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Page bitmaps are as wide as the view, so a new width renders them again.
        clearBitmaps();
        if (renderer != null && pendingPage >= 0) {
            jumpTo(pendingPage);
        } else {
            clampOffsets();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (renderer == null || count == 0 || getWidth() == 0) {
            return;
        }
        // Bitmaps rendered at view width are stretched into the zoomed rectangle, so zooming does
        // not render the page again.
        float contentWidth = getWidth() * zoom;
        float top = -offsetY;
        for (int i = 0; i < count; i++) {
            float height = pageHeight(i);
            // The page is drawn only if part of it lies between the top and bottom of the view.
            if (top + height > 0 && top < getHeight()) {
                Bitmap bitmap = pageBitmap(i);
                // Returning at once matters: pageRatios is now null, and pageHeight would fail for
                // the next page.
                if (bitmap == null) {
                    // the document could not be rendered and has been released
                    return;
                }
                pageRect.set(-offsetX, top, contentWidth - offsetX, top + height);
                canvas.drawBitmap(bitmap, null, pageRect, paint);
            } else {
                // Pages off screen give up their bitmaps, which bounds memory to the visible
                // pages.
                Bitmap bitmap = pageBitmaps.get(i);
                if (bitmap != null) {
                    pageBitmaps.remove(i);
                    bitmap.recycle();
                }
            }
            top += height + spacingPx;
        }
    }

    public Bitmap pageBitmap(int index) {
        Bitmap bitmap = pageBitmaps.get(index);
        if (bitmap != null) {
            return bitmap;
        }
        int width = getWidth();
        // At least 1 px, because createBitmap rejects a height of 0; for example, width 500 with
        // ratio 0.001 truncates to 0.
        int height = Math.max(1, (int) (width * pageRatios[index]));
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The page is drawn over the bitmap, so parts without their own background show white
            // instead of transparent.
            bitmap.eraseColor(Color.WHITE);
            PdfRenderer.Page page = renderer.openPage(index);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
        } catch (Exception | OutOfMemoryError e) {
            if (config != null && config.loadHandler != null) {
                config.loadHandler.onError(e);
            }
            release();
            return null;
        }
        pageBitmaps.put(index, bitmap);
        return bitmap;
    }

    public void clearBitmaps() {
        // Recycled bitmaps must not be drawn again, which is why the map is emptied right after.
        for (int i = 0; i < pageBitmaps.size(); i++) {
            pageBitmaps.valueAt(i).recycle();
        }
        pageBitmaps.clear();
    }

    public void release() {
        clearBitmaps();
        pageRatios = null;
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (descriptor != null) {
            // A failure to close is ignored, since the descriptor is dropped either way.
            try {
                descriptor.close();
            } catch (Exception ignored) {
            }
            descriptor = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detach, nothing is drawn until load is called again.
        release();
    }
}
