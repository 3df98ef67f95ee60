/*
 * A full-screen overlay for a step-by-step guide. It dims the screen, cuts a rounded hole over
 * highlightRect, draws a pulsing outline around the hole, and hosts a bubble view with title,
 * description and progress text. The dim and the hole are drawn into an offscreen bitmap sized in
 * onSizeChanged, so the hole can be cleared from the dim layer before that layer is drawn onto the
 * view. A tap inside the hole goes to the GuideController held in the listener: the overlay
 * records the handled step, removes the bubble, turns on the step gap, and triggers the host
 * effects for that step. A tap outside the hole is consumed.
 */
package app.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.callback.CouponCallback;
import app.common.AppSettings;
import app.common.ColorUtils;
import app.ui.misc.ActionListener;
import app.ui.misc.GuideController;
import app.ui.misc.OutlineGuideTask;
import app.ui.misc.UiUtils;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.HomeFragment;
import com.obvetro.memoir.ui.OutlineFragment;
import com.obvetro.widget.GuideBubbleView;

public final class GuideMaskView extends FrameLayout {

    public final int spacing = UiUtils.dpToPx(8);
    public final int cornerRadius;
    public final Paint dimPaint, clearPaint, strokePaint;
    /**
     * The outward offset of the outline from the hole; onDraw draws the outline only while this is
     * above zero.
     */
    public float gap = 0f;
    /**
     * Hole bounds in this view's coordinates. While null, nothing is drawn and every touch is
     * consumed with no other effect.
     */
    public RectF highlightRect;
    public final GuideBubbleView bubbleView;
    public final ValueAnimator glowAnimator;
    /**
     * This view's guide step, read on touch. Steps 1 and 2 forward a tap to the target view, step
     * 6 finishes the guide, and steps up to 2 give haptic feedback on taps outside the hole.
     */
    public int step = 0;
    public final TextView tv1, tv2, tv3;
    /**
     * The offscreen layer where the dim and the hole are composed; it is recreated on every size
     * change.
     */
    public Bitmap maskBitmap;
    public Canvas maskCanvas;
    public CouponCallback listener;
    /**
     * When true, the hole and the outline are skipped and only a uniform dim layer is drawn; a
     * handled tap sets it.
     */
    public boolean stepGap = false;
    public static final int step0 = 0;

    public GuideMaskView(Activity activity) {
        super(activity);
        // FrameLayout, like any ViewGroup, skips onDraw by default; this turns drawing on so the
        // mask appears.
        setWillNotDraw(false);
        setClickable(true);

        cornerRadius = UiUtils.dpToPx(8);

        dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Black at 0x33 alpha, a light dim over the whole view.
        dimPaint.setColor(0x33000000);

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLEAR sets the pixels it covers to full transparency, which punches the hole in the mask
        // bitmap.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(UiUtils.dpToPx(2));
        // Keeps the theme color's RGB and replaces its alpha with 0x66; for example, 0xFF2196F3
        // becomes 0x662196F3.
        strokePaint.setColor((ColorUtils.getThemeColor() & 0xFFFFFF) | 0x66000000); // alpha for glow effect

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with attachToRoot false so the result is the bubble itself and the cast holds;
        // it is added as a child explicitly below.
        bubbleView = (GuideBubbleView) inflater.inflate(R.layout.widget_guideview_bubble, this, false);

        tv1 = bubbleView.findViewById(R.id.tv_title);
        tv2 = bubbleView.findViewById(R.id.tv_description);
        tv3 = bubbleView.findViewById(R.id.tv_progress);

        UiUtils.setTextSizeScale(tv1, 3.0F);
        UiUtils.setTextSizeScale(tv2, 2.7F);
        UiUtils.setTextSizeScale(tv3, 2.5F);

        addView(bubbleView);

        // 动画闪烁
        glowAnimator = ValueAnimator.ofFloat(0, UiUtils.dpToPx(8));
        // Animates from 0 to 8dp and back, one second each way, and repeats forever; each frame
        // goes to a ViewAnimatorUpdateListener that holds this view.
        glowAnimator.setDuration(1000);
        glowAnimator.setRepeatCount(ValueAnimator.INFINITE);
        glowAnimator.setRepeatMode(ValueAnimator.REVERSE);
        glowAnimator.addUpdateListener(new ViewAnimatorUpdateListener(this, 0));
        glowAnimator.start();
    }


    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Waits until a size change has made the bitmap and its canvas, and until a hole rect is
        // set.
        if (maskBitmap == null || highlightRect == null) return;

        // 清空
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // The dim is cleared and redrawn every frame, so a hole from an earlier frame is filled
        // again when the rect moves or stepGap turns on.
        maskCanvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);

        // 镂空区域
        if (!stepGap)
            maskCanvas.drawRoundRect(highlightRect, cornerRadius, cornerRadius, clearPaint);

        // 绘制遮罩层
        canvas.drawBitmap(maskBitmap, 0, 0, null);

        // 发光描边效果
        if (gap > 0f && !stepGap) {
            // The outline rect grows by gap on each side. For example, a gap of 4 around a hole at
            // (100,200)-(300,260) gives (96,196)-(304,264).
            RectF glowRect = new RectF(
                    highlightRect.left - gap,
                    highlightRect.top - gap,
                    highlightRect.right + gap,
                    highlightRect.bottom + gap
            );
            // The corner radius grows by the same gap, so the outline stays concentric with the
            // rounded hole.
            canvas.drawRoundRect(glowRect, cornerRadius + gap, cornerRadius + gap, strokePaint);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (maskBitmap != null) {
            // The old bitmap is recycled before it is replaced, which frees its pixels at once.
            maskBitmap.recycle();
        }
        // The bitmap matches the new size; createBitmap throws if either the width or the height
        // is zero.
        maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is handled; moves and ups fall through to the final return and are
        // consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            if (highlightRect != null && highlightRect.contains(x, y)) {
                if (listener != null) {
                    // This view's step at the moment of the tap; the host effects below use the
                    // controller's step instead.
                    final int clickedStep = step;
                    CouponCallback callback = (CouponCallback) listener;
                    // The listener carries the controller as receiver and the highlighted view as
                    // value; both casts fail if it holds anything else.
                    GuideController controller = (GuideController) callback.receiver;
                    View target = (View) callback.value;
                    if (clickedStep == 1 || clickedStep == 2) {
                        // Only steps 1 and 2 pass the tap on to the real target view.
                        target.performClick();
                    }
                    // Marks the controller's current step as handled. The step 3 branch checks
                    // this same field on the outline page's controller.
                    controller.handledStep = controller.step;
                    GuideMaskView maskView = controller.guideView;
                    if (maskView != null) {
                        GuideBubbleView bubble = maskView.bubbleView;
                        if (bubble != null) {
                            maskView.removeView(bubble);
                        }
                        // With the bubble removed and the gap on, later frames draw only the dim
                        // layer, with no hole or outline.
                        controller.guideView.setInStepGap(true);
                    }
                    ActionListener guideCallback = controller.callback;
                    if (guideCallback != null) {
                        int guideStep = controller.step;
                        Object host = guideCallback.target;
                        if (guideStep == 1) {
                            ((HomeFragment) host).guideStep1Done = true;
                        }
                        if (guideStep == 3) {
                            // Steps 3 to 5 each look up page 1 of the home fragment's outline
                            // pager, and each acts only if that page is an OutlineFragment.
                            Fragment page = ((HomeFragment) host).outlinePagerAdapter.getFragment(1);
                            if (page instanceof OutlineFragment) {
                                OutlineFragment outline = (OutlineFragment) page;
                                GuideController outlineGuide = outline.getGuideController();
                                // The article guide is shown only after the outline page's own
                                // controller has handled its step 3.
                                if (outlineGuide != null && outlineGuide.handledStep == 3) {
                                    outline.showArticleGuide();
                                }
                            }
                        }
                        if (guideStep == 4) {
                            Fragment page = ((HomeFragment) host).outlinePagerAdapter.getFragment(1);
                            if (page instanceof OutlineFragment) {
                                OutlineFragment outline = (OutlineFragment) page;
                                GuideController outlineGuide = outline.getGuideController();
                                HomeFragment home = outline.getHomeFragment();
                                if (outlineGuide != null && home != null && outlineGuide.step == 4) {
                                    // Steps 4 and 5 post an OutlineGuideTask after 500ms, with
                                    // argument 2 or 3, when the outline controller is at the
                                    // matching step. Step 4 also needs a non-null home fragment.
                                    outline.handler.postDelayed(new OutlineGuideTask(outline, 2), 500L);
                                }
                            }
                        }
                        if (guideStep == 5) {
                            Fragment page = ((HomeFragment) host).outlinePagerAdapter.getFragment(1);
                            if (page instanceof OutlineFragment) {
                                OutlineFragment outline = (OutlineFragment) page;
                                GuideController outlineGuide = outline.getGuideController();
                                if (outlineGuide != null && outlineGuide.step == 5) {
                                    outline.handler.postDelayed(new OutlineGuideTask(outline, 3), 500L);
                                }
                            }
                        }
                    }
                    // Step 6 ends the guide. The controller's guide view fades to transparent over
                    // 150ms, and its end action is built from that view and a callback that holds
                    // the controller.
                    if (clickedStep == 6) {
                        GuideController completed = (GuideController) callback.receiver;
                        // The completion flag is saved even when the guide view is already null
                        // and no fade runs.
                        AppSettings.getInstance().setBoolean("KEY_BOL_GUIDE_OUTLINE_COMPLETED", true);
                        final View anim = completed.guideView;
                        if (anim != null) {
                            androidx.activity.b_2 onHidden = new androidx.activity.b_2(8, completed);
                            anim.animate()
                                    .alpha(0f)
                                    .setDuration(150)
                                    .withEndAction(new androidx.appcompat.app.n0_2(anim, 12, onHidden))
                                    .start();
                        }
                    }
                }
                // Taps inside the hole are consumed even when no listener is set.
                return true;
            } else {
                // Steps 0 to 2 give haptic feedback for taps outside the hole; later steps ignore
                // those taps.
                if (step <= 2)
                    performHapticFeedback(268435456);
            }

        }
        // Every event is consumed, so no view under the overlay gets touches while it is attached.
        return true;
    }

    public void setInStepGap(boolean f) {
        this.stepGap = f;
    }

    /**
     * The listener must hold a GuideController as receiver and a View as value, because
     * onTouchEvent casts both.
     */
    public void setOnGuideClickListener(CouponCallback l) {
        this.listener = l;
    }
}
