/*
 * Builds an insertion menu in a PopupWindow whose content view is an LLBubble. The menu has image,
 * video, text, audio and AI rows plus a close icon, each wired to a ContentMenuClickListener that
 * reports to the public listener field. Callers set listener, may adjust the title with
 * showInsertHint and the AI row with setAiVisible, and then call showNearView. showNearView
 * measures the content, places it above or below an anchor view, and points the bubble's arrow at
 * the anchor's centre.
 */
package app.dialog;

import app.model.MediaType;
import app.ui.misc.ActionListener;
import app.ui.misc.ViewUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvetro.memoir.R;
import com.obvetro.widget.LLBubble;

public final class ContentMenuPopup extends PopupWindow {
	public final View	aiItem;
	public final View	aiSeparator;

	public ContentMenuPopup(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.popup_content_menu, null);
		setContentView(contentView);

		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// With focus off and outside touches on, a touch outside the popup dismisses it without
		// the popup taking key focus. The null background leaves the look to the bubble content
		// view.
		setFocusable(false);
		setOutsideTouchable(true);
		setBackgroundDrawable(null);

		TextView tvPopupTitle = contentView.findViewById(R.id.tv_popup_title);
		tvPopupTitle.setText(R.string.articleedit_select_hint);
		ViewUtils.setScaledTextSize(tvPopupTitle, 2.7f);

		ViewUtils.setScaledTextSize((TextView) contentView.findViewById(R.id.tv_menu_image), 2.7f);
		ViewUtils.setScaledTextSize((TextView) contentView.findViewById(R.id.tv_menu_video), 2.7f);
		ViewUtils.setScaledTextSize((TextView) contentView.findViewById(R.id.tv_menu_text), 2.7f);
		ViewUtils.setScaledTextSize((TextView) contentView.findViewById(R.id.tv_menu_audio), 2.7f);
		TextView aiLabel = contentView.findViewById(R.id.tv_menu_ai);
		ViewUtils.setScaledTextSize(aiLabel, 2.7f);

		View menuImage = contentView.findViewById(R.id.ll_menu_image);
		View menuVideo = contentView.findViewById(R.id.ll_menu_video);
		View menuText = contentView.findViewById(R.id.ll_menu_text);
		View menuAudio = contentView.findViewById(R.id.ll_menu_audio);
		aiItem = contentView.findViewById(R.id.ll_menu_ai);
		aiSeparator = contentView.findViewById(R.id.separator_ai);

		applyMenuBackground(menuImage);
		applyMenuBackground(menuVideo);
		applyMenuBackground(menuText);
		applyMenuBackground(menuAudio);
		applyMenuBackground(aiItem);

		// Row indices 0 to 4 stand for image, video, text, audio and AI. ContentMenuClickListener
		// turns them into the action codes 2, 1, 4, 3 and 5.
		menuImage.setOnClickListener(new ContentMenuClickListener(this, 0));
		menuVideo.setOnClickListener(new ContentMenuClickListener(this, 1));
		menuText.setOnClickListener(new ContentMenuClickListener(this, 2));
		menuAudio.setOnClickListener(new ContentMenuClickListener(this, 3));
		aiItem.setOnClickListener(new ContentMenuClickListener(this, 4));

		ImageView closeBtn = contentView.findViewById(R.id.iv_close);
		Drawable stateIcon = ViewUtils.createStateIcon(Color.BLACK, 0x00FFFFFF, R.mipmap.close, R.mipmap.close, android.R.attr.state_pressed);
		closeBtn.setImageDrawable(stateIcon);
		// Index 5 reaches the listener's default branch, so the close icon dismisses the popup
		// without notifying listener.
		closeBtn.setOnClickListener(new ContentMenuClickListener(this, 5));
	}

	/**
	 * Gives each row a stroke drawable built from a fully transparent colour and a faint
	 * translucent black, with 8dp corner radii.
	 */
	public static void applyMenuBackground(View view) {
		view.setBackground(ViewUtils.createStrokeDrawable(0x00000000, 0x1F000000, new float[]{ViewUtils.dpToPx(8)}));
	}

	/**
	 * Passing true hides the AI row and its separator; GONE means they take no space. Passing
	 * false shows them. Nothing happens if either view was not found in the layout.
	 */
	public final void setAiVisible(boolean hidden) {
		if (aiItem == null || aiSeparator == null) {
			return;
		}
		int visibility = hidden ? View.GONE : View.VISIBLE;
		aiItem.setVisibility(visibility);
		aiSeparator.setVisibility(visibility);
	}

	public ActionListener listener;

	/**
	 * Resets the title to the default hint, then replaces it with an insert-before or insert-after
	 * label that names the module type. This happens only when the type's ordinal is 0 to 3; other
	 * ordinals keep the default hint. moduleType must not be null.
	 */
	public final void showInsertHint(boolean before, MediaType moduleType) {
		View contentView = getContentView();
		if (contentView == null) {
			return;
		}
		TextView tvPopupTitle = contentView.findViewById(R.id.tv_popup_title);
		if (tvPopupTitle == null) {
			return;
		}
		String moduleName;
		switch (moduleType.ordinal()) {
			case 0:
				moduleName = "音频";
				break;
			case 1:
				moduleName = "文字";
				break;
			case 2:
				moduleName = "视频";
				break;
			case 3:
				moduleName = "图片";
				break;
			default:
				moduleName = "";
				break;
		}
		tvPopupTitle.setText(R.string.articleedit_select_hint);
		if (before) {
			if (!TextUtils.isEmpty(moduleName)) {
				tvPopupTitle.setText("在此" + moduleName + "之前添加");
			}
		} else {
			if (!TextUtils.isEmpty(moduleName)) {
				tvPopupTitle.setText("在此" + moduleName + "之后添加");
			}
		}
	}

	/**
	 * measure(0, 0) measures the content with unspecified size, so its natural width and height
	 * are known before the window is shown. The method then computes a screen position and an
	 * arrow offset. With forceAbove null or false, the popup goes above only when there is less
	 * room below than above. With TRUE it always tries below first.
	 */
	public final void showNearView(View anchor, Boolean forceAbove) {
		LLBubble bubble = (LLBubble) getContentView();
		getContentView().measure(0, 0);
		final int px_8 = ViewUtils.dpToPx(8);

		int contentHeight = getContentView().getMeasuredHeight();
		int contentWidth = getContentView().getMeasuredWidth();

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int anchorX = location[0];
		int anchorY = location[1];
		int anchorHeight = anchor.getHeight();
		int anchorWidth = anchor.getWidth();

		int screenHeight = ViewUtils.getScreenHeight();
		int screenWidth = ViewUtils.getScreenWidth();

		int spaceBelow = screenHeight - (anchorY + anchorHeight);
		int spaceAbove = anchorY;

		// The popup starts centred on the anchor. Example: anchorX 100, anchor width 200 and
		// content width 400 give popupX = 100 + (200 - 400) / 2 = 0.
		int popupX = anchorX + (anchorWidth - contentWidth) / 2;
		int popupY;

		int finalXInset = ViewUtils.dpToPx(0);

		float popupArrowHalfWidth = ViewUtils.dpToPx(16);
		float popupArrowInset = ViewUtils.dpToPx(8);
		float shadowRadius = ViewUtils.dpToPx(6);

		int minutesPadding = px_8;
		float minArrowX = minutesPadding;

		// If centring pushes the popup past the left edge, it is placed 20dp left of the anchor's
		// left edge, clamped to 0. If it overflows the right edge, its right edge sits 20dp past
		// the anchor's right edge, clamped to the screen width. finalXInset is 0, so the bounds
		// are the screen edges themselves.
		if (popupX < finalXInset) {
			popupX = anchorX - ViewUtils.dpToPx(20);
			if (popupX < finalXInset) {
				popupX = finalXInset;
			}
		} else if (popupX + contentWidth > screenWidth - finalXInset) {
			popupX = anchorX + anchorWidth - contentWidth + ViewUtils.dpToPx(20);
			if (popupX + contentWidth > screenWidth - finalXInset) {
				popupX = screenWidth - contentWidth - finalXInset;
			}
		}

		float maxArrowX = contentWidth - minutesPadding - popupArrowHalfWidth;
		// The arrow offset inside the bubble is the anchor centre relative to popupX, minus the
		// side padding, clamped to [padding, width - padding - arrow half width]. Example with
		// padding 16px, half width 32px, content 400px, popupX 0 and the anchor centre at 200px:
		// 200 - 0 - 16 = 184, which lies within [16, 352].
		float finalArrowX = Math.max(minArrowX, Math.min(maxArrowX, anchorWidth / 2 + anchorX - popupX - minutesPadding));

		int arrowSide; // 2：菜单在锚点下方，4：菜单在锚点上方

		// Placement above falls back to below when the top would go off screen. Placement below
		// falls back to above when the bottom would pass the screen height.
		if (spaceBelow < spaceAbove && (forceAbove == null || !forceAbove)) {
			popupY = anchorY - contentHeight - finalXInset;
			if (popupY < finalXInset) {
				popupY = anchorY + anchorHeight + finalXInset;
				arrowSide = 2;
			} else {
				arrowSide = 4;
			}
		} else {
			popupY = anchorY + anchorHeight + finalXInset;
			if (popupY + contentHeight > screenHeight - finalXInset) {
				popupY = anchorY - contentHeight - finalXInset;
				arrowSide = 4;
			} else {
				arrowSide = 2;
			}
		}

		float cornerRadius = ViewUtils.dpToPx(30);

		bubble.shadowRadius = shadowRadius;
		bubble.cornerRadius = cornerRadius;
		// 阴影颜色为半透明黑色
		bubble.shadowColor = 0x22000000;
		bubble.fillColor = 0xFFFFFFFF;
		// Besides the bubble's colour and shadow fields, its paint gets the same white colour and
		// a 6dp centred shadow layer with no offset.
		bubble.paint.setColor(0xFFFFFFFF);
		bubble.paint.setShadowLayer(shadowRadius, 0f, 0f, 0x22000000);

		bubble.arrowHalfWidth = popupArrowHalfWidth;
		bubble.arrowInset = popupArrowInset;
		bubble.arrowX = finalArrowX;
		bubble.arrowSide = arrowSide;
		// invalidate makes the bubble redraw with the new arrow position and side before the
		// window is shown at the computed coordinates.
		bubble.invalidate();

		PopupWindow window = this;
		// With NO_GRAVITY, popupX and popupY are absolute screen coordinates; the anchor only
		// supplies the window token.
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, popupX, popupY);
	}
}
