/*
 * LRU cache for bitmaps that charges each entry by its pixel memory in KB. For example, a 400x400
 * RGB_565 bitmap has 800 row bytes, costing 800*400/1024 = 312.
 */
package app.common;

import android.graphics.Bitmap;

import cache.ObjectLruCache;

public final class BitmapSizeCache extends ObjectLruCache {
	public BitmapSizeCache(int maxSize) {
		super(maxSize);
	}

	@Override
	public final int sizeOf(Object key, Object value) {
		String name = (String) key;
		Bitmap bm = (Bitmap) value;
		int kb = bm.getRowBytes() * bm.getHeight() / 1024;
		return kb;
	}
}
