/*
 * One gesture callback drives several custom views, chosen by kind. Each override switches on
 * kind, casts the stored view to the matching class and edits that view's public fields directly.
 * Drags change offsets, scroll positions or matrices at once. Flings hand off to a Scroller plus
 * ValueAnimator, the view's own scroller, a smooth scroll, or a FlingRunner posted to the view.
 * onDown opens each gesture: it cancels running wave animations or clears the photo view's moved,
 * scaling and rotating flags, which onScroll and onFling then read. Every callback except onFling
 * sends unlisted kinds to the SimpleOnGestureListener defaults; onFling treats them as a
 * PhotoView.
 */
package app.gesture;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.obvetro.widget.wave.AudioWave;
import com.obvetro.memoir.widget.CustomEditView;
import com.obvetro.widget.PageRecyclerViewH;
import com.obvetro.widget.doodle.PictureEditView;
import com.obvetro.widget.slider.Slider;
import com.obvetro.widget.zoom.PhotoView;

import progress.spinner.CropBounds;
import progress.spinner.CropState;
import progress.spinner.GeometryUtil;
import photo.FlingRunner;
import app.doodle.sticker.CropMode;
import app.doodle.sticker.CropRegion;
import app.doodle.sticker.CropTransform;
import app.doodle.sticker.StickerDefaults;
import app.doodle.sticker.StickerMath;

/**
 * Keeps no gesture state itself, since everything it reads or writes lives on the driven view.
 * Kind must match the view's class, because each case casts this.view without an instanceof check
 * and a mismatch throws ClassCastException.
 */
public final class ViewGestureListener extends GestureDetector.SimpleOnGestureListener {
    // Selects which kind of view this listener drives.
    public int kind;
    public final View view;

    /**
     * Kind codes handled below: 0 and 5 for the audio wave, 1 for CustomEditView, 2 for
     * PageRecyclerViewH, 3 for PictureEditView, 4 for Slider and 6 for PhotoView.
     */
    public ViewGestureListener(View view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    /**
     * Text editor variant with kind 1, used by long press, vertical drag and fling.
     */
    public ViewGestureListener(CustomEditView customEditView) {
        this(customEditView, 1);
    }

    /**
     * Picture editor variant with kind 3, which reports every down as handled and does crop-edge
     * dragging in onScroll.
     */
    public ViewGestureListener(PictureEditView pictureEditView) {
        this(pictureEditView, 3);
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        switch (this.kind) {
            // Double tap toggles the photo between scale 1 and maxScale and animates the change
            // through the FlingRunner.
            case 6:
                PhotoView photoView = (PhotoView) this.view;
                // The pending single-tap click is dropped and any running fling is stopped, so the
                // double tap neither fires a click nor competes with an animation.
                photoView.removeCallbacks(photoView.clickRunnable);
                FlingRunner flingRunner = photoView.flingRunner;
                flingRunner.stop();
                float left = photoView.imageRect.left;
                // Both pivots start at the centre of the current image rectangle; for example,
                // left 100 and width 400 give centreX 300.
                float centerX = photoView.imageRect.width() / 2.0f + left;
                float top =  photoView.imageRect.top;
                float centerY = photoView.imageRect.height() / 2.0f + top;
                photoView.scaleCenter.set(centerX, centerY);
                photoView.rotateCenter.set(centerX, centerY);
                // Pan offsets are cleared so the target layout is computed with no user
                // translation.
                photoView.translateX = 0;
                photoView.translateY = 0;
                float fromScale = photoView.currentScale;
                // Zooming out always returns to scale 1. Zooming in goes to maxScale and pivots on
                // the tapped point instead of the image centre, so scaling grows around that spot.
                float toScale = photoView.zoomedIn ? 1.0f : photoView.maxScale;
                if (!photoView.zoomedIn) {
                    photoView.scaleCenter.set(e.getX(), e.getY());
                }
                // tempMatrix is rebuilt from identity with the view's transform chain but the
                // target scale. Each post call applies after the earlier ones, so the order is:
                // move baseRect to the origin, move to the rotate centre, shift back by the centre
                // offset, rotate, scale about the pivot, then translate (both zero here).
                photoView.tempMatrix.reset();
                Matrix matrix = photoView.tempMatrix;
                RectF baseRect = photoView.baseRect;
                matrix.postTranslate( -baseRect.left,  -baseRect.top);
                android.graphics.Matrix centerMatrix = photoView.tempMatrix;
                PointF rotateCenter = photoView.rotateCenter;
                centerMatrix.postTranslate(rotateCenter.x, rotateCenter.y);
                photoView.tempMatrix.postTranslate( -photoView.centerOffsetX,  -photoView.centerOffsetY);
                android.graphics.Matrix rotateMatrix = photoView.tempMatrix;
                float degrees = photoView.degrees;
                PointF pivot = photoView.rotateCenter;
                rotateMatrix.postRotate(degrees, pivot.x, pivot.y);
                android.graphics.Matrix scaleMatrix = photoView.tempMatrix;
                PointF scalePivot = photoView.scaleCenter;
                scaleMatrix.postScale(toScale, toScale, scalePivot.x, scalePivot.y);
                photoView.tempMatrix.postTranslate(photoView.translateX, photoView.translateY);
                android.graphics.Matrix mapMatrix = photoView.tempMatrix;
                RectF sourceRect = photoView.baseRect;
                android.graphics.RectF mappedRect = photoView.tempRect;
                // Maps baseRect through that chain into tempRect, giving where the image will lie
                // after the zoom, and passes it to alignRect before the animation starts.
                mapMatrix.mapRect(mappedRect, sourceRect);
                photoView.alignRect(mappedRect);
                // Flipped only after toScale and the pivot were chosen from the old state.
                photoView.zoomedIn =  !photoView.zoomedIn;
                // The scale scroller works in integers, so scales are carried in ten-thousandths:
                // going from 1.0 to 2.5 starts at 10000 and scrolls by 15000 over animDuration.
                flingRunner.scaleScroller.startScroll((int) (fromScale * 10000.0f), 0, (int) ((toScale - fromScale) * 10000.0f), 0, flingRunner.photoView.animDuration);
                flingRunner.running = true;
                // Marking the runner as running and posting it starts the animation on the view's
                // message queue.
                flingRunner.photoView.post(flingRunner);
                return false;
            default:
                return super.onDoubleTap(e);
        }
    }

    @Override
    public final boolean onDown(MotionEvent ie) {
        // The wave kinds start from true and turn false only when touch is disabled.
        boolean z = true;
        switch (this.kind) {
            case 0:
                AudioWave audioWave = (AudioWave) this.view;
                if (!audioWave.touchEnabled) {
                    z = false;
                } else {
                    // A new touch cancels the running fling animation, so the wave stops where it
                    // is and the next drag starts from the current offset.
                    ValueAnimator valueAnimator = audioWave.flingAnimator;
                    if (valueAnimator != null) {
                        valueAnimator.cancel();
                    }
                }
                return z;
            // The picture editor reports every down as handled, whatever its crop state.
            case 3:
                return true;
            case 5:
                // Same handling as kind 0 for the second wave setup.
                com.obvetro.widget.wave.AudioWave waveView = (com.obvetro.widget.wave.AudioWave) this.view;
                if (!waveView.touchEnabled) {
                    z = false;
                } else {
                    ValueAnimator waveAnimator = waveView.flingAnimator;
                    if (waveAnimator != null) {
                        waveAnimator.cancel();
                    }
                }
                return z;
            case 6:
                PhotoView photoView = (PhotoView) this.view;
                // Flags read later in the gesture are reset here. moved selects the overscroll
                // path in onScroll, scaling blocks flings and damping, and rotating forces a
                // rotation snap in onFling.
                photoView.moved = false;
                photoView.scaling = false;
                photoView.rotating = false;
                // A click still pending from an earlier tap is cancelled.
                photoView.removeCallbacks(photoView.clickRunnable);
                return false;
            default:
                return super.onDown(ie);
        }
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        switch (this.kind) {
            case 0:
                AudioWave audioWave = (AudioWave) this.view;
                if (!audioWave.touchEnabled) {
                    return false;
                }
                // Scroller.fling serves only as a calculator here: with unbounded limits it yields
                // the travel distance and duration for this velocity, which the ValueAnimator then
                // plays from 0 to finalX. WaveAnimatorUpdater adds startOffset, captured before
                // the animation starts, to each value; for example, offset 120 and finalX -800
                // animate the offset from 120 to -680.
                audioWave.scroller.fling(0, 0, (int) velocityX, (int) velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
                ValueAnimator valueAnimator = audioWave.flingAnimator;
                // Any earlier fling animation is cancelled before its field is replaced.
                if (valueAnimator != null) {
                    valueAnimator.cancel();
                }
                int finalX = audioWave.scroller.getFinalX();
                int duration = audioWave.scroller.getDuration();
                float startOffset = audioWave.offset;
                audioWave.flingAnimator = ValueAnimator.ofFloat(0.0f, finalX);
                audioWave.flingAnimator.setDuration(duration);
                // The slowing curve comes from DecelerateInterpolator, since nothing beyond finalX
                // and duration is read from the Scroller.
                audioWave.flingAnimator.setInterpolator(new DecelerateInterpolator());
                audioWave.flingAnimator.addUpdateListener(new WaveAnimatorUpdater(audioWave, startOffset, 0));
                audioWave.flingAnimator.start();
                return true;
            case 1:
                CustomEditView customEditView = (CustomEditView) this.view;
                // Vertical fling only. Velocity is negated because scrollOffset grows as content
                // moves up, and the fling is bounded to 0..maxScroll, the same range onScroll
                // clamps to.
                customEditView.scroller.fling(0, customEditView.scrollOffset, 0, (int) (-velocityY), 0, 0, 0, customEditView.maxScroll);
                // dragging is set as in onScroll, and a redraw is requested for the next animation
                // frame.
                customEditView.dragging = true;
                customEditView.postInvalidateOnAnimation();
                return true;
            case 2:
                PageRecyclerViewH pageRecyclerViewH = (PageRecyclerViewH) this.view;
                int currentOffset = PageRecyclerViewH.totalScrollOf(pageRecyclerViewH);
                // The velocity along the layout's axis and the current pixel offset pick the
                // target page.
                int targetPage = pageRecyclerViewH.targetPage(!pageRecyclerViewH.horizontal ? velocityY : velocityX, currentOffset);
                // If that page's start (page size times index) differs from the current offset,
                // the view smooth-scrolls there with skipSnap set. For example, width 1080 and
                // page 2 give 2160, and an offset already at 2160 only updates the current item.
                if ((pageRecyclerViewH.horizontal ? pageRecyclerViewH.getWidth() : pageRecyclerViewH.getHeight()) * targetPage != currentOffset) {
                    pageRecyclerViewH.skipSnap = true;
                    pageRecyclerViewH.smoothScrollToPosition(targetPage);
                } else {
                    pageRecyclerViewH.updateCurrentItem();
                }
                return true;
            case 3:
                return super.onFling(e1, e2, velocityX, velocityY);
            case 4:
                // Only flings faster than 300 px/s step the slider. A positive velocityX selects
                // the previous item and a negative one the next, never past either end.
                if (Math.abs(velocityX) > 300.0f) {
                    Slider slider = (Slider) this.view;
                    // suppressSnap is set for a stepping fling and cleared for a slow one.
                    slider.suppressSnap = true;
                    int index = slider.selectedItem;
                    // For example, selectedItem 0 with velocityX 500 stays 0, yet animateToItem
                    // still runs.
                    if (velocityX > 0.0f && index > 0) {
                        index--;
                    } else if (velocityX < 0.0f && slider.selectedItem < slider.titles.size() - 1) {
                        index = slider.selectedItem + 1;
                    }
                    slider.selectedItem = index;
                    // Any pending scroll handler is dropped before the animation starts.
                    if (slider.scrollHandler != null) {
                        slider.scrollHandler = null;
                    }
                    slider.animateToItem(slider.selectedItem);
                } else {
                    ((Slider) this.view).suppressSnap = false;
                }
                return true;
            case 5:
                com.obvetro.widget.wave.AudioWave waveView = (com.obvetro.widget.wave.AudioWave) this.view;
                if (!waveView.touchEnabled) {
                    return false;
                }
                Scroller scroller = waveView.scroller;
                // Same fling as kind 0, but the updater runs with type 1.
                scroller.fling(0, 0, (int) velocityX, (int) velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
                ValueAnimator waveAnimator = waveView.flingAnimator;
                if (waveAnimator != null) {
                    waveAnimator.cancel();
                }
                int waveFinalX = scroller.getFinalX();
                int waveDuration = scroller.getDuration();
                float waveStartOffset = waveView.offset;
                waveView.flingAnimator = ValueAnimator.ofFloat(0.0f, waveFinalX);
                waveView.flingAnimator.setDuration(waveDuration);
                waveView.flingAnimator.setInterpolator(new DecelerateInterpolator());
                waveView.flingAnimator.addUpdateListener(new WaveAnimatorUpdater(waveView, waveStartOffset, 1));
                waveView.flingAnimator.start();
                return true;
            default:
                PhotoView photoView = (PhotoView) this.view;
                // No fling while a pinch is scaling.
                if (photoView.scaling) {
                    return false;
                }
                // A fling also needs the image to be scrollable on some axis and no FlingRunner
                // animation already running.
                if ((photoView.scrollableX || photoView.scrollableY) && !photoView.flingRunner.running) {
                    float flingX = velocityX;
                    // An axis loses its velocity when the image does not overflow the widget on
                    // both sides, that is, when one of its edges already sits at or inside the
                    // widget's edge.
                    if (Math.round(photoView.imageRect.left) >= photoView.widgetRect.left || Math.round(photoView.imageRect.right) <= photoView.widgetRect.right) {
                        flingX = 0.0f;
                    }
                    float flingY = velocityY;
                    if (Math.round(photoView.imageRect.top) >= photoView.widgetRect.top || Math.round(photoView.imageRect.bottom) <= photoView.widgetRect.bottom) {
                        flingY = 0.0f;
                    }
                    // The rotation is snapped when a rotate gesture happened or the angle is not a
                    // multiple of 90.
                    if (photoView.rotating || photoView.degrees % 90.0f != 0.0f) {
                        // Snap the rotation to the nearest multiple of 90 degrees.
                        float degrees = photoView.degrees;
                        // Truncates toward zero, then a remainder beyond ±45 rounds away. For
                        // example, 140 gives 90 with remainder 50, so 180; 130 stays 90; -100
                        // gives -90 with remainder -10, so it stays -90.
                        float snapped = ((int) (degrees / 90.0f)) * 90;
                        float remainder = degrees % 90.0f;
                        if (remainder > 45.0f) {
                            snapped += 90.0f;
                        } else if (remainder < -45.0f) {
                            snapped -= 90.0f;
                        }
                        FlingRunner flingRunner = photoView.flingRunner;
                        int from = (int) degrees;
                        int to = (int) snapped;
                        // rotateScroller animates from the old whole-degree angle to the snapped
                        // one, while degrees takes the target at once.
                        flingRunner.rotateScroller.startScroll(from, 0, to - from, 0, flingRunner.photoView.animDuration);
                        photoView.degrees = snapped;
                    }
                    // imageRect is aligned before the fling distances below are measured from it.
                    photoView.alignRect(photoView.imageRect);
                    FlingRunner runner = photoView.flingRunner;
                    runner.getClass();
                    // Scroller positions here are distances the image can travel before its edge
                    // meets the widget edge. A positive fling starts at 0 with range
                    // 0..|imageRect.left|, and a negative one starts at Integer.MAX_VALUE and runs
                    // down by the right overflow. For example, left -300 with positive velocity
                    // gives 0..300, and right 1500 against widget right 1080 with negative
                    // velocity gives MAX_VALUE-420..MAX_VALUE.
                    runner.lastX = flingX < 0.0f ? Integer.MAX_VALUE : 0;
                    PhotoView target = runner.photoView;
                    float right = target.imageRect.right;
                    int startX = (int) (flingX > 0.0f ? Math.abs(target.imageRect.left) : right - target.widgetRect.right);
                    if (flingX < 0.0f) {
                        startX = Integer.MAX_VALUE - startX;
                    }
                    int minX = flingX < 0.0f ? startX : 0;
                    int maxX = flingX < 0.0f ? Integer.MAX_VALUE : startX;
                    // rangeX is that travel distance in either direction (300 or 420 in the
                    // examples).
                    int rangeX = flingX < 0.0f ? Integer.MAX_VALUE - minX : startX;
                    // The vertical axis is set up the same way from top and bottom.
                    runner.lastY = flingY < 0.0f ? Integer.MAX_VALUE : 0;
                    float bottom = target.imageRect.bottom;
                    int startY = (int) (flingY > 0.0f ? Math.abs(target.imageRect.top) : bottom - target.widgetRect.bottom);
                    if (flingY < 0.0f) {
                        startY = Integer.MAX_VALUE - startY;
                    }
                    int minY = flingY < 0.0f ? startY : 0;
                    int maxY = flingY < 0.0f ? Integer.MAX_VALUE : startY;
                    int rangeY = flingY < 0.0f ? Integer.MAX_VALUE - minY : startY;
                    // An axis with zero velocity gets an empty 0..0 range, so the fling cannot
                    // move it.
                    if (flingX == 0.0f) {
                        minX = 0;
                        maxX = 0;
                    }
                    if (flingY == 0.0f) {
                        minY = 0;
                        maxY = 0;
                    }
                    // Overfling past the edge is allowed only when the travel is at least twice
                    // overFling; for example, with overFling 50, a travel of 80 gets no overshoot.
                    runner.flingScroller.fling(runner.lastX, runner.lastY, (int) flingX, (int) flingY, minX, maxX, minY, maxY, Math.abs(rangeX) < runner.photoView.overFling * 2 ? 0 : runner.photoView.overFling, Math.abs(rangeY) < runner.photoView.overFling * 2 ? 0 : runner.photoView.overFling);
                    FlingRunner activeRunner = photoView.flingRunner;
                    // Marking the runner as running before posting also stops a second fling from
                    // starting until it ends.
                    activeRunner.running = true;
                    activeRunner.photoView.post(activeRunner);
                    return super.onFling(e1, e2, velocityX, velocityY);
                }
                // Nothing is scrollable, or a fling is already running, so the event is not
                // consumed.
                return false;
        }
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        switch (this.kind) {
            case 1:
                CustomEditView customEditView = (CustomEditView) this.view;
                // The character offset under the finger becomes the cursor position. Any offset
                // outside 0..text length, including a negative miss, puts the cursor at the end of
                // the text.
                int offsetAt = customEditView.getOffsetAt(e.getX(), e.getY());
                if (offsetAt < 0 || offsetAt > customEditView.text.length()) {
                    CustomEditView.moveCursor(customEditView, customEditView.text.length());
                } else {
                    CustomEditView.moveCursor(customEditView, offsetAt);
                }
                // Constant 0 is HapticFeedbackConstants.LONG_PRESS.
                customEditView.performHapticFeedback(0);
                customEditView.showMenu();
                return;
            case 6:
                PhotoView photoView = (PhotoView) this.view;
                // The long press is forwarded to the photo view's own listener if one is set, and
                // otherwise ignored.
                View.OnLongClickListener onLongClickListener = photoView.longClickListener;
                if (onLongClickListener != null) {
                    onLongClickListener.onLongClick(photoView);
                    return;
                }
                return;
            default:
                super.onLongPress(e);
                return;
        }
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        switch (this.kind) {
            case 0:
                AudioWave audioWave = (AudioWave) this.view;
                if (!audioWave.touchEnabled) {
                    return false;
                }
                // distanceX is the previous position minus the current one, so subtracting it
                // moves the wave with the finger.
                audioWave.offset -= distanceX;
                audioWave.refresh();
                audioWave.invalidate();
                return true;
            case 1:
                CustomEditView customEditView = (CustomEditView) this.view;
                // Dragging up gives a positive distanceY and scrolls further down the text. The
                // result is clamped to 0..maxScroll; for example, offset 880 plus 50 with
                // maxScroll 900 gives 900.
                customEditView.scrollOffset += (int) distanceY;
                customEditView.scrollOffset = Math.max(0, Math.min(customEditView.scrollOffset, customEditView.maxScroll));
                customEditView.dragging = true;
                customEditView.postInvalidateOnAnimation();
                return true;
            case 3:
                PictureEditView pictureEditView = (PictureEditView) this.view;
                float scrollX = pictureEditView.getScrollX();
                float scrollY = pictureEditView.getScrollY();
                CropTransform cropTransform = null;
                // dx and dy are the finger's movement, the negated scroll distances.
                float dx = -distanceX;
                float dy = -distanceY;
                CropRegion cropRegion = pictureEditView.cropRegion;
                CropMode cropMode = cropRegion.tool;
                // Edges are dragged only in CLIP mode with at least one edge grabbed in
                // activeEdges; otherwise the gesture pans the view below.
                if (cropMode == CropMode.CLIP) {
                    CropState cropState = cropRegion.cropper;
                    cropState.getClass();
                    int activeEdges = cropRegion.activeEdges;
                    if (activeEdges != 0) {
                        RectF limitRect = cropState.arrowBounds;
                        RectF clipRect = cropState.bounds;
                        CropBounds bounds = cropState.getConfig();
                        // limits comes from the outer rect with baseSize, maxEdges from the clip
                        // rect with arrowSize times 3.14, and edges from the clip rect unchanged.
                        // All three use the order left, right, top, bottom, as the clipRect.set
                        // call below shows.
                        float[] limits = GeometryUtil.insetEdges(limitRect, bounds.baseSize);
                        float[] maxEdges = GeometryUtil.insetEdges(clipRect, bounds.arrowSize * 3.14f);
                        float[] edges = GeometryUtil.insetEdges(clipRect, 0.0f);
                        // deltas is indexed by edge & 2, so edges 0 and 1 (left, right) move by dx
                        // and edges 2 and 3 (top, bottom) move by dy; the middle slot is never
                        // read.
                        float[] deltas = { dx, 0.0f, dy };
                        // Move each dragged edge, clamped between its limit and the opposite edge.
                        for (int edge = 0; edge < 4; edge++) {
                            // mapCode turns activeEdges into one bit per edge in that same order,
                            // so only grabbed edges move.
                            if (((1 << edge) & GeometryUtil.mapCode(activeEdges)) != 0) {
                                int sign = GeometryUtil.DIRECTIONS[edge & 1];
                                float moved = edges[edge] + deltas[edge & 2];
                                edges[edge] = Math.min(Math.max(moved * sign, sign * limits[edge]), maxEdges[sign + edge] * sign) * sign;
                            }
                        }
                        // The bottom edge is further capped at the outer rect's bottom, less
                        // baseSize and the default offset.
                        clipRect.set(edges[0], edges[2], edges[1], Math.min(edges[3], (limitRect.bottom - bounds.baseSize) - StickerDefaults.getInstance().defaultOffset));
                        RectF rotatedRect = new RectF();
                        Matrix matrix = cropRegion.matrix;
                        // The content rect is rotated about the crop bounds' centre to get the
                        // rotated extent passed to computeFit.
                        matrix.setRotate(cropRegion.rotation, cropRegion.bounds.centerX(), cropRegion.bounds.centerY());
                        matrix.mapRect(rotatedRect, cropRegion.contentRect);
                        RectF offsetRect = new RectF(clipRect);
                        // The clip rect is shifted by the view's scroll before it is compared with
                        // the content.
                        offsetRect.offset(scrollX, scrollY);
                        // The new transform starts from the current scroll, scale and saved
                        // rotation, then takes on the fit: its scale multiplies in and its
                        // translation is subtracted.
                        cropTransform = new CropTransform(scrollX, scrollY, cropRegion.getScale(), cropRegion.savedRotation);
                        CropTransform fit = StickerMath.computeFit(offsetRect, rotatedRect, cropRegion.bounds.centerX(), cropRegion.bounds.centerY());
                        cropTransform.scale *= fit.scale;
                        cropTransform.translateX -= fit.translateX;
                        cropTransform.translateY -= fit.translateY;
                    }
                }
                if (cropTransform == null) {
                    // Plain pan: the view scrolls by the rounded distance. A move that rounds to
                    // no change on both axes, such as 0.3 px, returns false.
                    int newScrollX = pictureEditView.getScrollX() + Math.round(distanceX);
                    int newScrollY = pictureEditView.getScrollY() + Math.round(distanceY);
                    if (pictureEditView.getScrollX() == newScrollX && pictureEditView.getScrollY() == newScrollY) {
                        return false;
                    }
                    pictureEditView.scrollTo(newScrollX, newScrollY);
                    return true;
                }
                // The crop result is applied in one step instead of scrolling.
                pictureEditView.applyTransform(cropTransform);
                return true;
            case 5:
                com.obvetro.widget.wave.AudioWave waveView = (com.obvetro.widget.wave.AudioWave) this.view;
                if (!waveView.touchEnabled) {
                    return false;
                }
                float newOffset = waveView.offset - distanceX;
                waveView.offset = newOffset;
                if (waveView.source != null) {
                    Math.abs(newOffset);
                    waveView.getContentLength();
                }
                waveView.refresh();
                waveView.invalidate();
                return true;
            case 6:
                PhotoView photoView = (PhotoView) this.view;
                // A drag stops any running fling or zoom animation so the finger takes over.
                FlingRunner flingRunner = photoView.flingRunner;
                if (flingRunner.running) {
                    flingRunner.stop();
                }
                // canScrollX chooses between a normal pan and the overscroll path.
                if (photoView.canScrollX(distanceX)) {
                    if (distanceX < 0.0f) {
                        float imageLeft = photoView.imageRect.left;
                        if (imageLeft - distanceX > photoView.widgetRect.left) {
                            distanceX = imageLeft;
                        }
                    }
                    // Inside the range the move is clamped so the image's right edge never comes
                    // inside the widget's. For example, right 1100, widget right 1080 and
                    // distanceX 50 leave a move of 20.
                    if (distanceX > 0.0f) {
                        float imageRight = photoView.imageRect.right;
                        float widgetRight = photoView.widgetRect.right;
                        if (imageRight - distanceX < widgetRight) {
                            distanceX = imageRight - widgetRight;
                        }
                    }
                    // The shift goes into animMatrix and is also kept in translateX, truncated to
                    // an int.
                    photoView.animMatrix.postTranslate( -distanceX, 0.0f);
                    photoView.translateX = (int) (photoView.translateX - distanceX);
                } else if (photoView.scrollableX || photoView.scaling || photoView.moved) {
                    PhotoView.startOverScroll(photoView);
                    // While a pinch is scaling, the distance passes through unchanged.
                    if (!photoView.scaling) {
                        // Damp the movement past the bounds.
                        if (distanceX < 0.0f) {
                            float imageLeft = photoView.imageRect.left;
                            float boundLeft = photoView.boundsRect.left;
                            if (imageLeft - distanceX > boundLeft) {
                                // Resistance follows the factor |gap - maxOverScroll| /
                                // maxOverScroll. With maxOverScroll 200, an image 50 px past its
                                // bound moves at 0.75 of the finger, and at 200 px it stops.
                                distanceX *= Math.abs(Math.abs(imageLeft - boundLeft) - photoView.maxOverScroll) / photoView.maxOverScroll;
                            }
                        }
                        if (distanceX > 0.0f) {
                            float imageRight = photoView.imageRect.right;
                            float boundRight = photoView.boundsRect.right;
                            if (imageRight - distanceX < boundRight) {
                                distanceX *= Math.abs(Math.abs(imageRight - boundRight) - photoView.maxOverScroll) / photoView.maxOverScroll;
                            }
                        }
                    }
                    photoView.translateX = (int) (photoView.translateX - distanceX);
                    photoView.animMatrix.postTranslate( -distanceX, 0.0f);
                    // moved keeps later scroll events of this gesture on the overscroll path until
                    // the next onDown resets it.
                    photoView.moved = true;
                }
                // The vertical axis uses the same clamp and damping as the horizontal one, with
                // top and bottom.
                if (photoView.canScrollY(distanceY)) {
                    if ((distanceY < 0.0f) && (photoView.imageRect.top - distanceY > photoView.widgetRect.top)) {
                        distanceY = photoView.imageRect.top;
                    }
                    if (distanceY > 0.0f) {
                        float imageBottom = photoView.imageRect.bottom;
                        float widgetBottom = photoView.widgetRect.bottom;
                        if (imageBottom - distanceY < widgetBottom) {
                            distanceY = imageBottom - widgetBottom;
                        }
                    }
                    photoView.animMatrix.postTranslate(0.0f, -distanceY);
                    photoView.translateY = (int) (photoView.translateY - distanceY);
                } else if (photoView.scrollableY || photoView.moved || photoView.scaling) {
                    PhotoView.startOverScroll(photoView);
                    if (!photoView.scaling) {
                        if (distanceY < 0.0f) {
                            float imageTop = photoView.imageRect.top;
                            float boundTop = photoView.boundsRect.top;
                            if (imageTop - distanceY > boundTop) {
                                distanceY *= Math.abs(Math.abs(imageTop - boundTop) - photoView.maxOverScroll) / photoView.maxOverScroll;
                            }
                        }
                        if (distanceY > 0.0f) {
                            float imageBottom = photoView.imageRect.bottom;
                            float boundBottom = photoView.boundsRect.bottom;
                            if (imageBottom - distanceY < boundBottom) {
                                distanceY *= Math.abs(Math.abs(imageBottom - boundBottom) - photoView.maxOverScroll) / photoView.maxOverScroll;
                            }
                        }
                    }
                    photoView.animMatrix.postTranslate(0.0f, -distanceY);
                    photoView.translateY = (int) (photoView.translateY - distanceY);
                    photoView.moved = true;
                }
                // A single applyMatrix call after both axes pushes the combined change to the
                // view.
                photoView.applyMatrix();
                return true;
            default:
                return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        switch (this.kind) {
            case 6:
                PhotoView photoView = (PhotoView) this.view;
                // The click is posted to the view's queue, and onDown and onDoubleTap remove the
                // same clickRunnable while it is still pending.
                photoView.postDelayed(photoView.clickRunnable, 0L);
                return super.onSingleTapConfirmed(e);
            default:
                return super.onSingleTapConfirmed(e);
        }
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        switch (this.kind) {
            case 6:
                // Kind 6 leaves tap handling to onSingleTapConfirmed and reports the raw tap-up as
                // not consumed.
                return false;
            default:
                return super.onSingleTapUp(e);
        }
    }
}
