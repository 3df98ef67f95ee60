/*
 * Runs a step-by-step guide overlay on an activity's decor view. On first use, showStep creates a
 * GuideMaskView and a close button. On every call it records the step, stores it through
 * ViewUtils.putString, sets a highlight rectangle around the anchor view and fades the mask and
 * its bubble in. dismissGuide and removeCloseButton detach those views and null the fields, so a
 * later showStep builds them again. The step fields are public and shared with the click listeners
 * created here.
 */
package app.ui.misc;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.obvetro.memoir.R;
import app.callback.CouponCallback;
import app.dialog.GuideMaskView;

public final class GuideController {
    public GuideMaskView guideView;
    public final Activity activity;
    public ImageView closeButton;
    public int step = 0;
    public int stepCount = 0;
    /** The last step whose highlight was tapped. */
    public int handledStep = 0;
    public ActionListener callback;

    public GuideController(FragmentActivity act) {
        activity = act;
    }

    public final void removeCloseButton() {
        if (closeButton != null) {
            ((ViewGroup)activity.getWindow().getDecorView()).removeView(closeButton);
            closeButton = null;
        }
    }

    public final void dismissGuide() {
        if (guideView != null) {
            ((ViewGroup)activity.getWindow().getDecorView()).removeView(guideView);
            GuideMaskView guide = guideView;
            // The glow animator is cancelled and the mask bitmap recycled before the reference is
            // dropped, so the detached view stops animating and its bitmap memory is freed at
            // once.
            ValueAnimator animator = guide.glowAnimator;
            if (animator != null) {
                animator.cancel();
            }
            Bitmap bitmap = guide.maskBitmap;
            if (bitmap != null) {
                bitmap.recycle();
                guide.maskBitmap = null;
            }
            guideView = null;
        }
    }

    public final void showStep(int st, View anchor, String title, String message) {
        step = st;
        // The key is built from the step number, so step 3 stores "step3" under slot 32.
        ViewUtils.putString(32, "step" + st);
        Activity ac = activity;
        ViewGroup root = (ViewGroup)ac.getWindow().getDecorView();
        // The mask and close button are built only when no mask exists. Later steps reuse them and
        // update only the listener, texts, highlight and animations.
        if (guideView == null) {
            guideView = new GuideMaskView(ac);
            // -1 is MATCH_PARENT for both width and height, so the mask covers the whole window.
            root.addView(guideView, new ViewGroup.LayoutParams(-1, -1));
            if (closeButton == null) {
                closeButton = new ImageView(ac);
                closeButton.setContentDescription("关闭引导");
                int buttonSize = ViewUtils.dp2px(35);
                int margin = ViewUtils.dp2px(12);
                // The top margin adds the status bar height to 20dp so the button sits below the
                // status bar.
                int closeMargin = ViewUtils.dp2px(20) + ViewUtils.getStatusBarHeight(ac);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(buttonSize, buttonSize);
                lp.gravity = Gravity.START | Gravity.TOP;
                lp.leftMargin = margin;
                lp.topMargin = closeMargin;
                closeButton.setLayoutParams(lp);
                int padding = ViewUtils.dp2px(12);
                closeButton.setPadding(padding, padding, padding, padding);
                StateListDrawable closeDrawable = ViewUtils.createStateListDrawable(Color.BLACK, 0x00FFFFFF,
                    R.mipmap.close, R.mipmap.close, android.R.attr.state_pressed);
                closeButton.setImageDrawable(closeDrawable);
                GradientDrawable bg = ViewUtils.createGradientDrawable(Color.WHITE);
                closeButton.setBackground(bg);
                closeButton.setOnClickListener(new ActionClickListener(1, this));
            }
            if (closeButton != null) {
                // The button is re-added only when it has no parent, because adding a view that
                // already has a parent throws IllegalStateException.
                if (closeButton.getParent() == null) {
                    ViewGroup r = (ViewGroup)ac.getWindow().getDecorView();
                    r.addView(closeButton);
                }
                closeButton.setVisibility(View.VISIBLE);
                closeButton.setAlpha(0.0F);
                closeButton.animate().alpha(1.0F).setDuration(200).start();
            }
        }
        // The listener is replaced on every step so a tap refers to this step's anchor.
        guideView.setOnGuideClickListener(new CouponCallback(this, anchor, 25));
        GuideMaskView guide = guideView;
        guide.step = st;
        if (guide.bubbleView != null && guide.bubbleView.getParent() == null) {
            guide.addView(guide.bubbleView);
        }
        guide.tv1.setText(title);
        guide.tv2.setText(message);
        // The total shown is the literal 6, so step 2 renders "2/6".
        guide.tv3.setText(String.format("%d/6", new Object[] { st }));
        int[] targetLoc = new int[2];
        anchor.getLocationOnScreen(targetLoc);
        int[] maskLoc = new int[2];
        guide.getLocationOnScreen(maskLoc);
        // Subtracting the two screen positions gives the anchor's position inside the mask. For
        // example, an anchor at (100, 300) and a mask at (0, 24) give (100, 276). With spacing 8
        // and a 200x50 anchor, the rectangle becomes (92, 268, 308, 334).
        int relativeX = targetLoc[0] - maskLoc[0];
        int relativeY = targetLoc[1] - maskLoc[1];
        // Anchor bounds relative to the mask, grown by the margin on every side
        guide.highlightRect = new RectF(
            relativeX - guide.spacing,
            relativeY - guide.spacing,
            relativeX - guide.spacing + anchor.getWidth() + guide.spacing * 2,
            relativeY - guide.spacing + anchor.getHeight() + guide.spacing * 2
        );
        guide.post(new androidx.appcompat.app.n0_2(guide, 11, anchor));
        guide.invalidate();
        guideView.setInStepGap(false);
        GuideMaskView current = guideView;
        // Alpha is reset to 0 before animating, so each step fades in from transparent even when
        // the mask was already showing.
        current.setAlpha(0.0F);
        current.setVisibility(View.VISIBLE);
        current.animate().alpha(1.0F).setDuration(200).start();
        View bubble = current.bubbleView;
        if (bubble != null) {
            // The bubble starts at 80% scale and fully transparent. It then grows and fades in
            // over 300 ms after a 100 ms delay, just behind the mask fade.
            bubble.setScaleX(0.8F);
            current.bubbleView.setScaleY(0.8F);
            current.bubbleView.setAlpha(0.0F);
            current.bubbleView.animate()
                .scaleX(1.0F)
                .scaleY(1.0F)
                .alpha(1.0F)
                .setDuration(300)
                .setStartDelay(100)
                .start();
        }
    }
}
