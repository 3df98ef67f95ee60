package app.doodle.sticker;

import android.graphics.RectF;

/**
 * 可变换元素
 */
public interface Transformable {

	/**
	 * 元素在容器中的边界
	 */
	RectF getFrame();

	/**
	 * Pivot around which getRotation() is applied.
	 */
	float getPivotX();

	float getPivotY();

	/**
	 * Rotation in degrees, as used by Canvas.rotate in the views.
	 */
	float getRotation();

	/**
	 * target view angle
	 */
	void setRotation(float angle);

	/**
	 * target view left position in its parent
	 */
	void setX(float x);

	/**
	 * target view top position in its parent
	 */
	void setY(float y);
}
