/*
 * Draws a list of recorded levels as vertical bars that scroll under a fixed cursor line, and
 * converts between scroll offset, content x and milliseconds. addFrame and clipRange edit the
 * frame list, then refresh rescales the offset after a zoom, clamps it, recomputes currentPosition
 * and the cut handles, and notifies the listener; onDraw only reads that state. Time and content x
 * are linear over the whole content: x = contentLength * time / duration. While cutting, touches
 * go to the cut handles first; otherwise they go to the pinch and gesture detectors, which act on
 * the public fields.
 */
package com.obvetro.widget.wave;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import app.audio.AudioSelectListener;
import app.common.ColorUtils;
import app.dialog.ViewAnimatorUpdateListener;
import app.gesture.ViewGestureListener;
import app.gesture.ViewScaleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 录音波形: 每帧一根竖条（每秒约 25 帧），level 为半高的百分比。光标固定在 cursorX（视图中间），
 * 波形随 offset 左右移动：光标下的内容位置是 -offset，由它按比例换算出 currentPosition（毫秒）。
 * 可拖动、惯性滑动、双指缩放；剪辑时显示可拖动两端的选区 cutStartX..cutEndX（内容坐标）。
 */
public class AudioWave extends View {
	// the gesture kind of ViewGestureListener that drives this view
	public static final int MODE = 5;

	/** The levels of the frames, in recording order. */
	public static final class WaveData {
		/**
		 * Bars are drawn at level percent of the half height, capped at 100, and are never shorter
		 * than 1 px each way.
		 */
		public final ArrayList<Integer> frames = new ArrayList<Integer>();
	}

	/**
	 * getFrames hands out this live list, so changes made through it are not reflected in
	 * currentPosition until refresh runs.
	 */
	public final WaveData source = new WaveData();
	public AudioSelectListener listener;

	public long duration = 0;
	public long currentPosition = 0;
	// x of content position 0 when offset is 0, and x of the cursor line
	public float startX = 0;
	public float cursorX = 0;
	/**
	 * After refresh this lies in -contentLength..0, and -offset is the content x under the cursor.
	 */
	public float offset = 0;
	public float scale = 1.0f;
	public float minScale = 0.25f;
	public float maxScale = 4.0f;
	public boolean touchEnabled = true;

	// the span from the cursor to the end, which an override recording replaces
	public long rangeStart = 0;
	public long rangeEnd = 0;

	public boolean cutting = false;
	/**
	 * Content x of the handles, kept within 0..contentLength and start ≤ end while dragging; while
	 * cutting, refresh rebuilds them from cutStartTime and cutEndTime so they follow a zoom.
	 */
	public float cutStartX = 0;
	public float cutEndX = 0;
	public long cutStartTime = 0;
	public long cutEndTime = 0;

	public final Scroller scroller;
	public ValueAnimator flingAnimator;
	// scrolls the wave past a newly added frame; animationProgress runs 0..1
	public ValueAnimator animator;
	/**
	 * updateWave reads this to place the offset between animFrom and animTo.
	 */
	public float animationProgress = 0;
	private float animFrom = 0;
	private float animTo = 0;

	/**
	 * Width of one frame at scale 1, in px; with density 2 it is 6 px.
	 */
	private final float frameWidth;
	/**
	 * Touch reach around a handle, also used to size and place the handle circles.
	 */
	private final float handleSlop;
	private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint playedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint cutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint cutFillPaint = new Paint();
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	// 0 none, 1 the start handle, 2 the end handle
	private int draggingHandle = 0;
	/**
	 * Scale seen by the last refresh; its ratio to the new scale carries the offset over a zoom.
	 */
	private float lastScale = 1.0f;

	public AudioWave(Context context) {
		this(context, null);
	}

	public AudioWave(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		frameWidth = 3 * density;
		handleSlop = 16 * density;
		int themeColor = ColorUtils.getThemeColor();
		wavePaint.setColor(0xffbdbdbd);
		wavePaint.setStrokeCap(Paint.Cap.ROUND);
		playedPaint.setColor(themeColor);
		playedPaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setColor(0xffe0e0e0);
		linePaint.setStrokeWidth(density);
		cursorPaint.setColor(Color.RED);
		cursorPaint.setStrokeWidth(1.5f * density);
		cutPaint.setColor(themeColor);
		cutPaint.setStrokeWidth(2 * density);
		cutFillPaint.setColor((themeColor & 0x00ffffff) | 0x33000000);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new ViewGestureListener(this, MODE));
		scaleDetector = new ScaleGestureDetector(context, new ViewScaleListener(this, 1));
	}

	public void setListener(AudioSelectListener listener) {
		this.listener = listener;
	}

	public List<Integer> getFrames() {
		return source.frames;
	}

	public float getContentLength() {
		// E.g. 250 frames at 6 px and scale 2 give 3000 px.
		return source.frames.size() * frameWidth * scale;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
		refresh();
		invalidate();
	}

	public long getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(long position) {
		// With duration 0, timeToX returns 0, so the cursor goes to the start; refresh then
		// recomputes currentPosition from the clamped offset.
		offset = -timeToX(position);
		refresh();
		invalidate();
	}

	public long getCutStartTime() {
		return cutStartTime;
	}

	public long getCutEndTime() {
		return cutEndTime;
	}

	/** The cursor is at the end of the audio (or there is none): a recording is appended. */
	public boolean isAppendMode() {
		// Being within half a frame of the end still counts: 100 frames of 6 px give length 600,
		// so -offset ≥ 597 appends.
		return source.frames.isEmpty() || -offset >= getContentLength() - frameWidth * scale / 2;
	}

	/**
	 * Adds one frame at the cursor and moves the cursor past it; duration is the new total length.
	 * Once the view is laid out the move is animated.
	 */
	public void addFrame(int level, long duration) {
		float width = frameWidth * scale;
		// While the scroll animation runs, offset still lags, so animTo is used so the new frame
		// goes after the one just added rather than before it.
		float base = animator != null && animator.isRunning() ? animTo : offset;
		// The frame boundary nearest the cursor, clamped to 0..size; e.g. base -600 with width 6
		// gives index 100, the end of a 100-frame list.
		int index = Math.max(0, Math.min(source.frames.size(), Math.round(-base / width)));
		source.frames.add(index, level);
		this.duration = duration;
		float target = -(index + 1) * width;
		if (animator != null) {
			animator.cancel();
		}
		// Before layout there is nothing on screen to animate, so the offset jumps straight to the
		// target.
		if (getWidth() > 0) {
			animFrom = offset;
			animTo = target;
			animator = ValueAnimator.ofFloat(0.0f, 1.0f);
			animator.setDuration(40L);
			animator.setInterpolator(new LinearInterpolator());
			animator.addUpdateListener(new ViewAnimatorUpdateListener(this, 1));
			animator.start();
		} else {
			offset = target;
			refresh();
		}
	}

	/** One step of the scroll started by addFrame. */
	public void updateWave() {
		// A straight-line step from animFrom to animTo; refresh clamps the result and reports the
		// new position.
		offset = animFrom + (animTo - animFrom) * animationProgress;
		refresh();
	}

	/** Removes the frames between the two times (ms) and leaves the cursor where the span began. */
	public void clipRange(long start, long end) {
		int count = source.frames.size();
		if (count > 0 && duration > 0) {
			// Times map to frames by proportion: 250 frames over 10000 ms, with start 2000 and end
			// 4000, give from 50 and to 100, so frames 50..99 are removed.
			int from = (int) Math.max(0, Math.min(count, Math.round((double) start * count / duration)));
			// to is at least from, so an end before the start removes nothing instead of making
			// subList throw.
			int to = (int) Math.max(from, Math.min(count, Math.round((double) end * count / duration)));
			source.frames.subList(from, to).clear();
			// The duration drops by the requested span, not by the frames removed, and never goes
			// below 0.
			duration = Math.max(0, duration - (end - start));
			offset = -from * frameWidth * scale;
		}
		// Runs even with no frames or no duration, so the position and the listener still update.
		refresh();
	}

	/** Takes the cut times from the handle positions. */
	public void updateCutRange() {
		cutStartTime = xToTime(cutStartX);
		cutEndTime = xToTime(cutEndX);
	}

	public void resetCutRange() {
		cutStartX = 0;
		cutEndX = 0;
		cutStartTime = 0;
		cutEndTime = 0;
	}

	/**
	 * Keeps the offset within the content, works out the position under the cursor from it, and
	 * tells the listener.
	 */
	public void refresh() {
		// after a zoom the cursor stays at the same place in the audio
		offset = offset * scale / lastScale;
		lastScale = scale;
		float length = getContentLength();
		offset = Math.max(-length, Math.min(0, offset));
		currentPosition = xToTime(-offset);
		rangeStart = currentPosition;
		rangeEnd = duration;
		if (cutting) {
			// The handles are rebuilt from their times so a zoom keeps them on the same audio.
			cutStartX = timeToX(cutStartTime);
			cutEndX = timeToX(cutEndTime);
		}
		if (listener != null) {
			listener.updatePlayback();
		}
	}

	private long xToTime(float x) {
		float length = getContentLength();
		// Empty content maps to 0 instead of dividing by zero; 750 of 1500 px with duration 10000
		// gives 5000 ms.
		return length > 0 ? (long) (duration * (double) x / length) : 0;
	}

	private float timeToX(long time) {
		return duration > 0 ? (float) (getContentLength() * (double) time / duration) : 0;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With startX at mid-width, offset 0 puts the content start under the cursor.
		startX = w / 2f;
		cursorX = startX;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled) {
			return false;
		}
		// A touch that is not on a handle falls through to the detectors, including its
		// ACTION_DOWN.
		if (cutting && dragCutHandle(event)) {
			return true;
		}
		boolean handled = scaleDetector.onTouchEvent(event);
		// The gesture detector is called before the ||, so it sees every event even when the pinch
		// detector handled it.
		handled = gestureDetector.onTouchEvent(event) || handled;
		return handled || super.onTouchEvent(event);
	}

	// moves a handle of the cut range when the touch began on one
	private boolean dragCutHandle(MotionEvent event) {
		// View x to content x: e.g. a touch at 600 with startX 540 and offset -300 gives 360.
		float x = event.getX() - startX - offset;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// The start handle is tested first, so it wins when both are within reach.
				if (Math.abs(x - cutStartX) <= handleSlop) {
					draggingHandle = 1;
				} else if (Math.abs(x - cutEndX) <= handleSlop) {
					draggingHandle = 2;
				} else {
					draggingHandle = 0;
				}
				return draggingHandle != 0;
			case MotionEvent.ACTION_MOVE:
				if (draggingHandle == 0) {
					return false;
				}
				// Clamped to the content; the lines below stop a handle from passing the other
				// one.
				x = Math.max(0, Math.min(getContentLength(), x));
				if (draggingHandle == 1) {
					cutStartX = Math.min(x, cutEndX);
				} else {
					cutEndX = Math.max(x, cutStartX);
				}
				updateCutRange();
				invalidate();
				if (listener != null) {
					listener.updatePlayback();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				boolean dragged = draggingHandle != 0;
				draggingHandle = 0;
				return dragged;
			default:
				// Other actions, such as a second finger, are swallowed only while a handle is
				// held.
				return draggingHandle != 0;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		float centerY = getHeight() / 2f;
		float maxHalf = centerY * 0.9f;
		canvas.drawLine(0, centerY, width, centerY, linePaint);

		float frame = frameWidth * scale;
		float left = startX + offset;
		wavePaint.setStrokeWidth(Math.max(1, frame * 0.6f));
		playedPaint.setStrokeWidth(Math.max(1, frame * 0.6f));
		List<Integer> frames = source.frames;
		// Only visible frames are drawn: width 1080, left 240 and frame 6 give first 0 and last
		// 141, capped at the list size.
		int first = Math.max(0, (int) (-left / frame));
		int last = Math.min(frames.size(), (int) ((width - left) / frame) + 1);
		for (int i = first; i < last; i++) {
			float x = left + i * frame + frame / 2;
			float half = Math.max(1, maxHalf * Math.min(100, frames.get(i)) / 100f);
			// Bars left of the cursor, the part already played, use the theme color.
			canvas.drawLine(x, centerY - half, x, centerY + half, x < cursorX ? playedPaint : wavePaint);
		}

		if (cutting) {
			float from = left + cutStartX;
			float to = left + cutEndX;
			canvas.drawRect(from, 0, to, getHeight(), cutFillPaint);
			canvas.drawLine(from, 0, from, getHeight(), cutPaint);
			canvas.drawLine(to, 0, to, getHeight(), cutPaint);
			canvas.drawCircle(from, getHeight() - handleSlop / 2, handleSlop / 3, cutPaint);
			canvas.drawCircle(to, getHeight() - handleSlop / 2, handleSlop / 3, cutPaint);
		}
		// The cursor is drawn last so it stays above the bars and the cut range.
		canvas.drawLine(cursorX, 0, cursorX, getHeight(), cursorPaint);
	}
}
