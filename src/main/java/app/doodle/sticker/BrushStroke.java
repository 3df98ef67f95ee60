/*
 * Bundles one brush stroke's path, mode, color and width: doodle and eraser strokes take the thin
 * default width, and every other mode takes the thick one.
 */
package app.doodle.sticker;

import android.graphics.Path;

public class BrushStroke {

	/**
	 * 笔刷模式
	 */
	public CropMode mode;
	/**
	 * 笔刷颜色
	 */
	public int color;
	/**
	 * 笔刷轨迹
	 */
	public final Path path;
	/**
	 * 笔刷宽度
	 */
	public float width;

	public BrushStroke(Path path, CropMode mode,
			int strokeColor) {
		this.width = mode == CropMode.DOODLE || mode == CropMode.ERASER ? StickerDefaults.getInstance().thinWidth
				: StickerDefaults.getInstance().thickWidth;
		this.path = path;
		this.mode = mode;
		this.color = strokeColor;
		if (mode == CropMode.MOSAIC) {
			path.setFillType(Path.FillType.EVEN_ODD);
		}

	}

}
