/*
 * Static geometry helpers for stickers. They fit a bound against a container, scale an item to sit
 * centred in padded container space, and compute arrowhead points at a line's end. computeFit
 * reuses the shared tempMatrix as scratch.
 */
package app.doodle.sticker;

import app.common.CommonUtils;
import app.ui.misc.UiUtils;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

public abstract class StickerMath {

	public static final Matrix tempMatrix = new Matrix();

	/**
	 * 计算边界到容器的缩放和平移量，使其在容器内
	 * 
	 * @return 缩放、平移信息
	 */
	public static CropTransform computeFit(RectF bound, RectF container, float pivotX,
			float pivotY) {

		CropTransform output = new CropTransform(0f, 0f, 1f, 0f);

		// 如果已在区域内 返回 缩放1、平移0、旋转0
		if (container.contains(bound)) {
			return output;
		}

		// Scale rises only when the bound is larger than the container on some axis, and it takes
		// the larger ratio; a 200×150 bound in a 100×100 container gives scale 2.
		if (container.width() < bound.width()
				|| container.height() < bound.height()) {
			float wScale;
			float hScale;

			hScale = bound.height() / container.height();
			wScale = bound.width() / container.width();

			output.scale = Math.max(wScale, hScale);

		}

		RectF adjusted = new RectF();
		Matrix testMatrix = tempMatrix;
		// The container is scaled about the pivot, then shifted so its edges reach the bound, with
		// left and top checked before right and bottom; a scaled left of 10 against a bound left
		// of 0 gives translateX -10.
		testMatrix.setScale(output.scale, output.scale, pivotX, pivotY);
		testMatrix.mapRect(adjusted, container);

		// 左边需要平移
		if (adjusted.left > bound.left) {
			output.translateX = (bound.left - adjusted.left)
					+ output.translateX;
		} else if (adjusted.right < bound.right) {
			// 右边需要平移
			output.translateX = (bound.right - adjusted.right)
					+ output.translateX;
		}

		if (adjusted.top > bound.top) {
			output.translateY = (bound.top - adjusted.top)
					+ output.translateY;
		} else if (adjusted.bottom < bound.bottom) {
			// 下边需要平移
			output.translateY = (bound.bottom - adjusted.bottom)
					+ output.translateY;
		}

		return output;
	}

	/**
	 * 计算 item 的 缩放和平移量以 居中显示
	 */
	public static void layoutInside(RectF container, RectF item, float padding) {

		// The bottom padding adds defaultOffset, and both vertical paddings drop to 0 when the
		// container is too short for them.
		float bottomPadding = padding + StickerDefaults.getInstance().defaultOffset;
		// Empty rectangles return early, which also keeps zero item sizes out of the divisions
		// below.
		if (container.isEmpty() || item.isEmpty()) {
			return;
		}

		float paddingTop = padding;
		float paddingLeft = padding;
		float paddingRight = padding;

		if (container.width() < paddingLeft + paddingRight) {
			// 如果容器小于边距，设置为0
			paddingLeft = 0;
			paddingRight = 0;
		}

		if (container.height() < paddingTop + bottomPadding) {
			paddingTop = 0;
			bottomPadding = 0;
		}

		float toFillWidth = container.width() - paddingLeft - paddingRight;
		float toFillHeight = container.height() - paddingTop - bottomPadding;

		// The smaller ratio keeps the aspect ratio. Container 1000×2000, item 500×500 and padding
		// 20 leave 960×1855 to fill, so scale is 1.92 and the item becomes 960×960 at the origin
		// before the offset.
		float scale = Math.min(toFillWidth / item.width(), toFillHeight
				/ item.height());

		item.set(0, 0, item.width() * scale, item.height() * scale);

		float itemCenter;
		float containerCenter;

		itemCenter = CommonUtils.divideOffset(paddingLeft, paddingRight, 2f,
				container.centerX());
		containerCenter = item.centerX();

		item.offset(itemCenter - containerCenter, CommonUtils.divideOffset(
				paddingTop, bottomPadding, 2f, container.centerY())
				- item.centerY());

	}

	/**
	 * 终点处的两个箭头点：把从终点指回起点、长度为 10dp 的向量分别旋转 ±45°
	 */
	public static void computeHandlePoints(float startX, float startY,
			float endX, float endY, PointF outputP1, PointF outputP2) {
		float arrowLength = UiUtils.dp(10.0f);

		double length = Math.sqrt(Math.pow(startY - endY, 2)
				+ Math.pow(startX - endX, 2));
		// backX and backY reduce to (start - end) scaled to arrowLength. With start (0, 0), end
		// (100, 0) and an arrowLength of 10, they give (-10, 0), and the outputs are (92.93,
		// -7.07) and (92.93, 7.07). Coincident points make length 0 and the outputs NaN.
		double backX = endX - (endX - startX) * arrowLength / length - endX;
		double backY = endY - (endY - startY) * arrowLength / length - endY;

		double angle = Math.toRadians(45.0);
		double reverseAngle = Math.toRadians(-45.0);

		double leftP1 = Math.cos(angle) * backX - Math.sin(angle) * backY;
		double leftP2 = Math.sin(angle) * backX + Math.cos(angle) * backY;

		double leftP1Reverse = Math.cos(reverseAngle) * backX
				- Math.sin(reverseAngle) * backY;
		double leftP2Reverse = Math.sin(reverseAngle) * backX
				+ Math.cos(reverseAngle) * backY;

		outputP1.x = (float) (leftP1 + endX);
		outputP1.y = (float) (leftP2 + endY);
		outputP2.x = (float) (leftP1Reverse + endX);
		outputP2.y = (float) (leftP2Reverse + endY);
	}

}
