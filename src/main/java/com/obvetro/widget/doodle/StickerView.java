/*
 * Gives the picture editor a sticker that can be dragged, rotated and scaled. A subclass supplies
 * the content through onCreateContentView, which the constructor calls before adding the handles.
 * Measuring and layout leave half a handle of margin round the content. While editing,
 * dispatchDraw outlines the content, and drawChild keeps the content out of this view's own
 * drawing. The editor paints the content through drawOn from this view's position, rotation and
 * scale, so every change to those calls invalidateHost. Selection and removal only reach a host
 * that is a PictureEditView.
 */
package com.obvetro.widget.doodle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.doodle.sticker.CropRegion;
import app.doodle.sticker.ScrollHost;
import app.doodle.sticker.StickerTouchListener;
import app.doodle.sticker.Transformable;
import app.ui.misc.UiUtils;

import com.obvetro.memoir.R;

/**
 * A sticker on the picture editor: a content view with three handles round it (delete at the top
 * left, rotate at the top right, scale at the bottom right). The content is always drawn by the
 * editor (drawOn), so that it is clipped to the picture and saved with it; this view itself only
 * shows the frame and handles, while it is being edited. A touch starts editing and drags it.
 */
public abstract class StickerView extends ViewGroup implements Transformable {
    /**
     * Set by beginEditing and never cleared in this class; it decides both the frame outline and
     * whether the handles are drawn.
     */
    public boolean editing;
    /**
     * Created on the first editing draw and refilled on each draw with the content's bounds in
     * this view's coordinates, which are inset half a handle from every edge.
     */
    public RectF editFrame;
    /**
     * May be null, in which case host redraws are skipped and remove does nothing.
     */
    public ScrollHost host;
    public final View contentView;
    public final ImageView removeView;
    public final ImageView rotateView;
    public final ImageView scaleView;
    /**
     * Reused by every getFrame call, and applyScale maps it in place, so a caller that keeps the
     * rectangle must copy it before the next call.
     */
    private final RectF frame = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int handleSize;
    private float lastRawX;
    private float lastRawY;

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handleSize = UiUtils.dp(24);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStrokeWidth(UiUtils.dp(1));
        setWillNotDraw(false);

        // This runs before a subclass constructor body, so the subclass can only set fields that
        // have no initialiser of their own. Adding the content first puts it under the handles in
        // child order.
        contentView = onCreateContentView(context);
        addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        removeView = addHandle(context, R.mipmap.widget_sticker_delete);
        rotateView = addHandle(context, R.mipmap.widget_sticker_spin);
        scaleView = addHandle(context, R.mipmap.widget_sticker_rotate);
        new StickerTouchListener(this, scaleView, rotateView);
        removeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                remove();
            }
        });
    }

    public abstract View onCreateContentView(Context context);

    private ImageView addHandle(Context context, int icon) {
        ImageView handle = new ImageView(context);
        handle.setImageResource(icon);
        handle.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(handle, new LayoutParams(handleSize, handleSize));
        return handle;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content is measured without limits, so it takes its natural size and the parent's
        // specs are ignored; for example, content of 100x40 with 24 px handles gives a sticker of
        // 124x64.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        contentView.measure(unspecified, unspecified);
        int handleSpec = MeasureSpec.makeMeasureSpec(handleSize, MeasureSpec.EXACTLY);
        removeView.measure(handleSpec, handleSpec);
        rotateView.measure(handleSpec, handleSpec);
        scaleView.measure(handleSpec, handleSpec);
        // Half a handle of room on every side, so the handles sit on the content's corners.
        setMeasuredDimension(contentView.getMeasuredWidth() + handleSize, contentView.getMeasuredHeight() + handleSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // With a width of 124 and handles of 24, half is 12 and the content spans 12 to 112, so
        // each handle's centre falls on a content corner.
        int half = handleSize / 2;
        contentView.layout(half, half, width - half, height - half);
        removeView.layout(0, 0, handleSize, handleSize);
        rotateView.layout(width - handleSize, 0, width, handleSize);
        scaleView.layout(width - handleSize, height - handleSize, width, height);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (editing) {
            if (editFrame == null) {
                editFrame = new RectF();
            }
            // Refilled on every draw, so the outline follows any change to the content's size.
            editFrame.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
            canvas.drawRect(editFrame, framePaint);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The content is drawn by the editor; the handles only while editing.
        return child != contentView && editing && super.drawChild(canvas, child, drawingTime);
    }

    /**
     * Draws the content onto the editor's canvas where this view shows it: moved, rotated and
     * scaled as the view is.
     */
    public void drawOn(Canvas canvas) {
        canvas.save();
        // The steps repeat the view's own transform, with rotation and scale about the pivot in
        // view coordinates. The last translate moves past the handle margin, so the content lands
        // where it would sit inside this view. The canvas must use the same coordinates as this
        // view's parent.
        canvas.translate(getX(), getY());
        canvas.rotate(getRotation(), getPivotX(), getPivotY());
        canvas.scale(getScaleX(), getScaleY(), getPivotX(), getPivotY());
        canvas.translate(contentView.getLeft(), contentView.getTop());
        contentView.draw(canvas);
        canvas.restore();
    }

    /**
     * The editor zoomed by factor with matrix: the sticker keeps its place on the picture and
     * grows with it.
     */
    public void applyScale(android.graphics.Matrix matrix, float factor) {
        // getFrame ignores scale and rotation, so this is the unscaled box in parent coordinates,
        // mapped through the editor's matrix. For example, a frame from 100 to 200 under a 2x
        // matrix about 0 becomes 200 to 400 with centre 300, and with pivot 50 setX gets 250.
        RectF frame = getFrame();
        matrix.mapRect(frame);
        setScale(getScale() * factor);
        setX(frame.centerX() - getPivotX());
        setY(frame.centerY() - getPivotY());
    }

    public float getScale() {
        return getScaleX();
    }

    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
        invalidateHost();
    }

    @Override
    public void setRotation(float rotation) {
        super.setRotation(rotation);
        invalidateHost();
    }

    @Override
    public RectF getFrame() {
        // Uses the raw width and height, so the box is the same however the sticker is rotated or
        // scaled.
        frame.set(getX(), getY(), getX() + getWidth(), getY() + getHeight());
        return frame;
    }

    /**
     * Shows the handles and becomes the editor's selected sticker.
     */
    public void beginEditing() {
        // Repeated touch-downs on a sticker that is already selected neither reselect it nor
        // redraw it.
        if (editing) {
            return;
        }
        editing = true;
        invalidate();
        if (host instanceof PictureEditView) {
            ((PictureEditView) host).cropRegion.selectSticker(this);
        }
        invalidateHost();
    }

    public void remove() {
        if (host instanceof PictureEditView) {
            PictureEditView editView = (PictureEditView) host;
            CropRegion cropRegion = editView.cropRegion;
            // The selection is cleared before the sticker leaves the list, so the crop region
            // never keeps a removed sticker selected.
            if (cropRegion.selectedSticker == this) {
                cropRegion.selectedSticker = null;
            }
            cropRegion.stickers.remove(this);
            editView.removeView(this);
            editView.invalidate();
        }
    }

    private void invalidateHost() {
        if (host != null) {
            host.invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are used because the view moves under the finger, and local
        // coordinates would shift with each setX. Returning true for every action keeps the whole
        // gesture on this view.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                beginEditing();
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // For example, a last raw X of 300 and a new one of 310 move the sticker 10 px
                // right.
                setX(getX() + event.getRawX() - lastRawX);
                setY(getY() + event.getRawY() - lastRawY);
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                invalidateHost();
                return true;
            default:
                return true;
        }
    }
}
