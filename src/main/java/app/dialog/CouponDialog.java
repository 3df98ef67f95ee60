/*
 * Builds a coupon dialog from a Coupon: a cream rounded card, a title with an accent-colored
 * phrase, the discount amount with a smaller 元 unit, the spend threshold, and a confirm button.
 * The window is 80% of the screen width and sits 50dp above center. `target` starts null and is
 * read by CouponConfirmListener on click. The constructor does not show the dialog.
 */
package app.dialog;

import app.ui.misc.MiscUtils;
import app.ui.misc.UiUtils;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.obvetro.memoir.R;

import app.callback.CouponCallback;
import app.common.StringUtils;

import app.model.Coupon;

public final class CouponDialog {

    /**
     * Stays null unless a caller assigns it; when it is null, the confirm click only dismisses.
     */
    public CouponCallback target;

    public final Dialog dialog;

    public CouponDialog(FragmentActivity context, Coupon coupon) {
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        var window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.dialog_coupon_uid_three);
        window.setWindowAnimations(R.style.DialogAnimFromBot);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        var wlp = window.getAttributes();
        wlp.width = (int) (UiUtils.getScreenWidth() * 0.8f);
        wlp.dimAmount = 0.9f;
        wlp.gravity = Gravity.CENTER;
        // A negative y with CENTER gravity moves the dialog up by 50dp.
        wlp.y = -UiUtils.dp(50);
        window.setAttributes(wlp);

        ConstraintLayout cslParent = window.findViewById(R.id.csl_parent);
        cslParent.setBackground(UiUtils.createRoundRectDrawable((float) UiUtils.dp(30), 0xFFFDF4D8));
        TextView tvTile = window.findViewById(R.id.tv_title);

        var title1 = context.getString(R.string.dcouponzero_title_one);
        // The title is the template string formatted with title1, so title1 occurs inside title2.
        var title2 = context.getString(R.string.dcouponzero_title, title1);
        var ssb = new SpannableStringBuilder(title2);

        // *加红橙色
        var colorSpan = new ForegroundColorSpan(0xFFFF5956);
        // The color is applied only when title1 is found and at least one character follows it; a
        // title1 that ends title2 stays uncolored.
        int start1 = title2.indexOf(title1);
        if (start1 >= 0 && start1 + title1.length() < title2.length()) {
            ssb.setSpan(colorSpan, start1, start1 + title1.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        tvTile.setText(ssb);

        window.findViewById(R.id.v_bg).setBackground(UiUtils.createGradientDrawable(new int[]{0xFFFF923C, 0xFFFE5442}, new float[]{(float) UiUtils.dp(20)}, GradientDrawable.Orientation.LEFT_RIGHT));
        window.findViewById(R.id.v_ao_little).setBackground(UiUtils.createSolidDrawable(0xFFFDF4D8));
        TextView tvValue = window.findViewById(R.id.tv_value);
        // The amount is passed through trimTrailingZeros and then gets 元 appended, so the unit is
        // always present for the span below.
        var value = MiscUtils.appendSuffix(StringUtils.trimTrailingZeros(String.valueOf(coupon.preferentialAmount)), "元");

        var ssb2 = new SpannableStringBuilder(value);
        var start = value.indexOf("元");
        // The first 元 is drawn at half size, so the number dominates.
        ssb2.setSpan(new RelativeSizeSpan(0.5f), start, start + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvValue.setText(ssb2);

        window.findViewById(R.id.v_vertical).setBackground(UiUtils.createGradientDrawable(new int[]{0x00FFFFFF, 0x88FFFFFF, 0x00FFFFFF}, new float[]{(float) UiUtils.dp(1)}, GradientDrawable.Orientation.TOP_BOTTOM));
        var tvCondition = (TextView) window.findViewById(R.id.tv_condition);
        tvCondition.setBackground(UiUtils.createRoundRectDrawable(UiUtils.dp(8), 0x55FFFFFF));
        // Shows 满, then the target amount through trimTrailingZeros, then 可用.
        tvCondition.setText("满" + StringUtils.trimTrailingZeros(String.valueOf(coupon.targetAmount)) + "可用");
        // Eight radii as four x/y pairs: the first two pairs are zero and the last two are 30dp.
        window.findViewById(R.id.v_bgRec).setBackground(UiUtils.createCornerDrawable(0xCCFFFFFF, new float[]{0, 0, 0, 0, (float) UiUtils.dp(30), (float) UiUtils.dp(30), (float) UiUtils.dp(30), (float) UiUtils.dp(30)}));
        var tvAchieve = (TextView) window.findViewById(R.id.tv_achieve);
        tvAchieve.setTextColor(UiUtils.createTextColorStateList(Color.WHITE, 0x00FFFFFF, android.R.attr.state_pressed));
        tvAchieve.setOnClickListener(new CouponConfirmListener(this));

        // Asks to hide the soft keyboard, using the dialog's context.
        UiUtils.hideSoftKeyboard(dialog.getContext());
    }

}
