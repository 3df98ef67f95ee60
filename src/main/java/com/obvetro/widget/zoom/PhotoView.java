/*
 * Shows a drawable under two matrices: baseMatrix fits it into the view on each reset, animMatrix
 * holds the user's zoom and pan on top, and applyMatrix combines them and recomputes imageRect and
 * the scroll flags. Once a picture is fitted, dispatchTouchEvent consumes every touch, decides
 * whether the parent may intercept, and feeds this class's pinch callbacks and the gesture
 * detector. When the fingers lift, settle springs the scale back into 1..maxScale and slides the
 * picture inside the view through flingRunner. reset must follow every size or drawable change,
 * since baseRect depends on both.
 */
package com.obvetro.widget.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import app.gesture.ViewGestureListener;
import app.ui.misc.UiUtils;

import photo.FlingRunner;

/**
 * Zoomable picture: the drawable is fitted into the view (baseMatrix, baseRect) and the user's
 * pinch, double tap, drag and fling act on animMatrix; imageRect is where the picture is now.
 * Gestures are read by ViewGestureListener kind 6, animations are played by flingRunner. A tap
 * runs the click listener, a long press the long-click listener.
 */
public class PhotoView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {
    public final Matrix baseMatrix = new Matrix();
    /**
     * User zoom and pan relative to the fitted picture; identity means fitted.
     */
    public final Matrix animMatrix = new Matrix();
    /**
     * Scratch matrix used to predict where a scale animation will end.
     */
    public final Matrix tempMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    public final RectF widgetRect = new RectF();
    public final RectF baseRect = new RectF();
    public final RectF imageRect = new RectF();
    public final RectF boundsRect = new RectF();
    public final RectF tempRect = new RectF();
    /**
     * Focus of the last pinch; settle scales about it when springing back.
     */
    public final PointF scaleCenter = new PointF();
    public final PointF rotateCenter = new PointF();
    public final FlingRunner flingRunner;
    public final Runnable clickRunnable = new Runnable() {
        @Override
        public void run() {
            if (clickListener != null) {
                clickListener.onClick(PhotoView.this);
            }
        }
    };
    public OnClickListener clickListener;
    public OnLongClickListener longClickListener;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    /**
     * Zoom relative to the fitted size, 1 meaning fitted; pinch factors multiply into it unclamped
     * and settle brings it back.
     */
    public float currentScale = 1.0f;
    public float maxScale = 2.5f;
    public float degrees;
    public float centerOffsetX;
    public float centerOffsetY;
    /**
     * Running total, in whole px, of the moves alignRect has started.
     */
    public int translateX;
    public int translateY;
    /**
     * Length in ms of the spring-back scale.
     */
    public int animDuration = 340;
    public int overFling;
    public float maxOverScroll;
    /**
     * Set by settle to whether the scale it settles to is above 1.
     */
    public boolean zoomedIn;
    public boolean moved;
    public boolean scaling;
    public boolean rotating;
    public boolean scrollableX;
    public boolean scrollableY;
    private float lastTouchX;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls super directly because this class's own setScaleType ignores every call.
        super.setScaleType(ScaleType.MATRIX);
        // Must exist before anything calls reset; setImageDrawable tests it for that.
        flingRunner = new FlingRunner(this);
        gestureDetector = new GestureDetector(context, new ViewGestureListener(this, 6));
        scaleDetector = new ScaleGestureDetector(context, this);
        overFling = UiUtils.dp(30);
        maxOverScroll = UiUtils.dp(140);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The picture is always placed by this view's own matrix.
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Kept here rather than handed to View, so View's own click handling never sees it.
        clickListener = l;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        longClickListener = l;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor may set a drawable before this view's fields exist.
        if (flingRunner != null) {
            reset();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any size change drops the current zoom and pan.
        reset();
    }

    /**
     * Fits the drawable into the view, centred, and drops every zoom, move and rotation.
     */
    public final void reset() {
        // A running animation is stopped first so it does not keep changing the matrices being
        // reset.
        flingRunner.stop();
        widgetRect.set(0, 0, getWidth(), getHeight());
        baseMatrix.reset();
        animMatrix.reset();
        currentScale = 1.0f;
        degrees = 0;
        translateX = 0;
        translateY = 0;
        zoomedIn = false;
        Drawable drawable = getDrawable();
        // With no picture or no size the rects go empty, and dispatchTouchEvent then leaves
        // touches to ImageView.
        if (drawable == null || widgetRect.isEmpty() || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            baseRect.setEmpty();
            imageRect.setEmpty();
            super.setImageMatrix(baseMatrix);
            return;
        }
        RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // CENTER keeps the aspect ratio: 2000x1000 into 1080x1920 scales by 0.54, giving a
        // 1080x540 rect centred vertically.
        baseMatrix.setRectToRect(source, widgetRect, Matrix.ScaleToFit.CENTER);
        baseMatrix.mapRect(baseRect, source);
        centerOffsetX = baseRect.width() / 2.0f;
        centerOffsetY = baseRect.height() / 2.0f;
        scaleCenter.set(baseRect.centerX(), baseRect.centerY());
        rotateCenter.set(scaleCenter);
        applyMatrix();
    }

    /**
     * Shows the picture under baseMatrix then animMatrix and works out where it now lies.
     */
    public final void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(animMatrix);
        super.setImageMatrix(drawMatrix);
        // baseRect already includes baseMatrix, so only animMatrix is applied to get the on-screen
        // rect.
        animMatrix.mapRect(imageRect, baseRect);
        // Rounding keeps float error from marking a fitted picture as scrollable.
        scrollableX = Math.round(imageRect.width()) > widgetRect.width();
        scrollableY = Math.round(imageRect.height()) > widgetRect.height();
        invalidate();
    }

    public final boolean canScrollX(float distanceX) {
        if (imageRect.width() <= widgetRect.width()) {
            return false;
        }
        // distanceX is the finger's step reversed: e.g. with left at -10, distanceX -20 would
        // bring the left edge to 10, inside the view, so there is no scroll.
        if (distanceX < 0 && Math.round(imageRect.left) - distanceX >= widgetRect.left) {
            return false;
        }
        // For a positive distanceX the right edge must stay beyond the view's right.
        return !(distanceX > 0 && Math.round(imageRect.right) - distanceX <= widgetRect.right);
    }

    public final boolean canScrollY(float distanceY) {
        if (imageRect.height() <= widgetRect.height()) {
            return false;
        }
        if (distanceY < 0 && Math.round(imageRect.top) - distanceY >= widgetRect.top) {
            return false;
        }
        return !(distanceY > 0 && Math.round(imageRect.bottom) - distanceY <= widgetRect.bottom);
    }

    /**
     * Called when a drag goes past an edge: the first time in a gesture, boundsRect becomes the
     * part of the view the picture covers, which the over-scroll resistance is measured from.
     */
    public static void startOverScroll(PhotoView view) {
        if (!view.moved) {
            RectF image = view.imageRect;
            RectF widget = view.widgetRect;
            view.boundsRect.set(Math.max(image.left, widget.left), Math.max(image.top, widget.top),
                    Math.min(image.right, widget.right), Math.min(image.bottom, widget.bottom));
        }
    }

    /**
     * Starts the move that brings rect inside the view: centred on an axis where it is smaller than
     * the view, else with no gap at either edge. translateX/Y take the move at once.
     */
    public final void alignRect(RectF rect) {
        float tx = 0;
        float ty = 0;
        // E.g. an 800 px wide rect centred at 500 in a 1080 view moves by tx 40.
        if (rect.width() <= widgetRect.width()) {
            tx = widgetRect.centerX() - rect.centerX();
        } else if (rect.left > widgetRect.left) {
            tx = widgetRect.left - rect.left;
        } else if (rect.right < widgetRect.right) {
            tx = widgetRect.right - rect.right;
        }
        if (rect.height() <= widgetRect.height()) {
            ty = widgetRect.centerY() - rect.centerY();
        } else if (rect.top > widgetRect.top) {
            ty = widgetRect.top - rect.top;
        } else if (rect.bottom < widgetRect.bottom) {
            ty = widgetRect.bottom - rect.bottom;
        }
        // Rounded because translateX and translateY are whole pixels; moves under half a pixel are
        // skipped.
        int dx = Math.round(tx);
        int dy = Math.round(ty);
        if (dx != 0 || dy != 0) {
            translateX += dx;
            translateY += dy;
            flingRunner.startTranslate(dx, dy);
        }
    }

    /**
     * At the end of a gesture a zoom below 1 or above maxScale springs back, and the picture
     * slides back inside the view.
     */
    private void settle() {
        // A running animation is left to finish.
        if (flingRunner.running) {
            return;
        }
        float target = Math.max(1.0f, Math.min(currentScale, maxScale));
        if (target != currentScale) {
            tempMatrix.set(animMatrix);
            // The scale is tried on a copy to find the final rect, so the slide aims at where the
            // picture will be after the scale.
            tempMatrix.postScale(target / currentScale, target / currentScale, scaleCenter.x, scaleCenter.y);
            tempMatrix.mapRect(tempRect, baseRect);
            alignRect(tempRect);
            // The scroller carries the scale as an int times 10000: going from 0.6 to 1.0 starts
            // at 6000 and moves by 4000 over animDuration.
            flingRunner.scaleScroller.startScroll((int) (currentScale * 10000.0f), 0, (int) ((target - currentScale) * 10000.0f), 0, animDuration);
        } else {
            alignRect(imageRect);
        }
        zoomedIn = target > 1.0f;
        // running is set before posting so a second settle returns early.
        flingRunner.running = true;
        post(flingRunner);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (getDrawable() == null || baseRect.isEmpty()) {
            return super.dispatchTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            lastTouchX = event.getX();
        }
        // The pager keeps its swipes unless the picture is zoomed and can still move that way.
        if (getParent() != null) {
            // The picture keeps the touch while pinching, with two fingers, or when zoomed past
            // 1.01 and still able to move the way the finger goes; the small margin ignores float
            // error around 1.
            boolean own = scaling || event.getPointerCount() > 1 || (currentScale > 1.01f && canScrollX(lastTouchX - event.getX()));
            getParent().requestDisallowInterceptTouchEvent(own);
        }
        // Updated after the check so each event measures only its own step.
        lastTouchX = event.getX();
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Settle runs at the end of every touch sequence, whether a tap or a gesture.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            settle();
            scaling = false;
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        scaling = true;
        // Stops any spring-back so the pinch starts from the current matrix.
        flingRunner.stop();
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float factor = detector.getScaleFactor();
        // A NaN or infinite factor is skipped so it cannot corrupt currentScale and the matrix.
        if (Float.isNaN(factor) || Float.isInfinite(factor)) {
            return false;
        }
        // E.g. two steps of 1.1 give 1.21; there is no limit here, and settle clamps later.
        currentScale *= factor;
        scaleCenter.set(detector.getFocusX(), detector.getFocusY());
        animMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        applyMatrix();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
