/*
 * Holds shared sticker defaults in one lazily created instance, guarded by double-checked locking
 * on the class.
 */
package app.doodle.sticker;

import app.ui.misc.UiUtils;

/**
 * 全局默认配置
 */
public final class StickerDefaults {
	/**
	 * 贴纸默认距离容器底部的额外边距
	 */
	public final float defaultOffset;

	/**
	 * 默认角度
	 */
	public final float defaultAngle;
	/**
	 * 细笔刷宽度 (涂鸦、橡皮擦)
	 */
	public final float thinWidth;
	/**
	 * 粗笔刷宽度
	 */
	public final float thickWidth;

	public StickerDefaults() {
		defaultOffset = 105;
		defaultAngle = 45;
		thinWidth = UiUtils.dp(3);
		thickWidth = UiUtils.dp(20);
	}

	/**
	 * volatile makes the fully built instance visible to threads that skip the lock.
	 */
	public volatile static StickerDefaults instance;

	public static StickerDefaults getInstance() {
		if (instance == null) {
			synchronized (StickerDefaults.class) {
				if (instance == null) {
					instance = new StickerDefaults();
				}
			}
		}
		return instance;
	}

}
