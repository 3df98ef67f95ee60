/*
 * Binds the PaymentDialog's packages list to package cards in a RecyclerView. Each card shows a
 * top label, the price from getPriceText, a bottom line and an optional corner badge; the card at
 * owner.selectedIndex gets a theme-colored border and price. itemWidth, when positive, fixes each
 * card's width at creation and again at bind. Every bind attaches a fresh ItemSelectListener bound
 * to this adapter.
 */
package app.dialog;

import app.common.ColorUtils;
import app.model.VipPackage;
import app.ui.misc.StringUtils;
import app.ui.misc.ViewUtils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;

/**
 * 套餐适配器
 */
public final class PackageListAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {

	public final PaymentDialog owner;
	/**
	 * Zero or less keeps the layout's own width.
	 */
	public int itemWidth = 0;

	public PackageListAdapter(PaymentDialog owner1) {
		owner = owner1;
	}

	@Override
	public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
		PaymentViewHolder vh = (PaymentViewHolder) holder;
		VipPackage package_ = (VipPackage) owner.packages.get(position);

		// 设置Item宽度
		if (itemWidth > 0) {
			ViewGroup.LayoutParams lp = vh.contentLayout.getLayoutParams();
			lp.width = itemWidth;
			vh.contentLayout.setLayoutParams(lp);
		}

		// A blank topText falls back to monthDuration plus a unit chosen by unitType: e.g.
		// unitType 2 with monthDuration 3 shows "3个月"; an unknown unitType shows "套餐".
		if (package_.topText == null || package_.topText.trim().isEmpty()) {
			String text;
			switch (package_.unitType) {
				case 1:
					text = package_.monthDuration + "年";
					break;
				case 2:
					text = package_.monthDuration + "个月";
					break;
				case 3:
					text = package_.monthDuration + "天";
					break;
				default:
					text = "套餐";
					break;
			}
			vh.topText.setText(text);
		} else {
			vh.topText.setText(package_.topText);
		}

		String priceText = package_.getPriceText();
		vh.amountText.setText(priceText);

		vh.bottomText.setVisibility(View.VISIBLE);
		if (!PaymentDialog.isBlank(package_.bottomText)) {
			vh.bottomText.setText(package_.bottomText);
		} else {
			// Without a bottomText, shows a struck-through original price of payAmount / 0.8
			// rounded: payAmount 80 gives "原价：￥100"; a null or non-positive amount leaves only the
			// label.
			String originalPriceStr = "原价：" + (package_.payAmount != null && package_.payAmount > 0.0D ? "￥" + Math.round(package_.payAmount / 0.8f) : "");
			SpannableStringBuilder ssb = new SpannableStringBuilder(originalPriceStr);
			ssb.setSpan(new StrikethroughSpan(), 0, originalPriceStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			vh.bottomText.setText(ssb);
		}

		// Badge priority: leftText if set, else the new-user text when trailDays is positive, else
		// hidden.
		if (!PaymentDialog.isBlank(package_.leftText)) {
			vh.leftText.setText(package_.leftText);
			vh.leftText.setVisibility(View.VISIBLE);
		} else {
			if (package_.trailDays != null && package_.trailDays > 0) {
				vh.leftText.setText("新人赠送");
				vh.leftText.setVisibility(View.VISIBLE);
			} else {
				vh.leftText.setVisibility(View.GONE);
			}
		}

		// === 选中效果（主题色） ===
		int themeColor = ColorUtils.getThemeColor();
		// Selection is read from owner.selectedIndex on each bind, so changing it needs a notify
		// call to repaint the cards.
		if (position == owner.selectedIndex) {
			ViewUtils.dp(6f);
			Drawable selectedBg = ViewUtils.createStrokeDrawable(
					themeColor, themeColor,
					ViewUtils.dp(1f), 0x00000000, 0xFFFFFF, new float[]{ViewUtils.dp(8f)}, android.R.attr.state_selected);
			vh.background.setBackground(selectedBg);
			vh.amountText.setTextColor(themeColor);
		} else {
			ViewUtils.dp(6f);
			Drawable normalBg = ViewUtils.createStrokeDrawable(
					0xffe0e0e0,
					0xffe0e0e0,
					-ViewUtils.dp(1f),
					0x00000000, 0xFFFFFF, new float[]{ViewUtils.dp(8f)}, 0);
			vh.background.setBackground(normalBg);
			vh.amountText.setTextColor(0xFF000000);
		}

		vh.itemView.setOnClickListener(new ItemSelectListener(this));
	}

	@Override
	public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = StringUtils.inflate(parent, R.layout.recycler_item_package, parent, false);
		if (itemWidth > 0) {
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			// Inflated views with no params get RecyclerView params of itemWidth by wrap-content
			// height.
			if (lp == null) {
				lp = new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			} else {
				lp.width = itemWidth;
			}
			view.setLayoutParams(lp);
		}
		PaymentViewHolder vh = new PaymentViewHolder(view);

		float radius = ViewUtils.dp(5f);
		GradientDrawable leftBg = ViewUtils.createGradientDrawable(
				0xFFFF4A3C,
				new float[]{radius, radius, radius, radius, radius, radius, 0, 0}
		);
		// The badge background is built once per holder, not per bind.
		vh.leftText.setBackground(leftBg);
		return vh;
	}

	@Override
	public final int getItemCount() {
		return owner.packages.size();
	}
}
