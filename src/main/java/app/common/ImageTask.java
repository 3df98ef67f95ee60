/*
 * Holds one bitmap load: its cache key, source path, known original size and requested size, plus
 * the callback and optional extras. The future and callback fields stay mutable after
 * construction.
 */
package app.common;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.CouponCallback;

import java.util.concurrent.Future;

public final class ImageTask {
	public final String key;
	public final boolean isVideo;
	public final String path;
	public final int origWidth;
	public final int origHeight;
	public final int reqWidth;
	public final int reqHeight;
	/**
	 * Stays -1 unless an Integer is passed in extras; with several Integers, the last one wins.
	 */
	public int rotation = -1;
	public Future future;
	public CouponCallback callback;
	public final Object[] extras;

	public ImageTask(String key, boolean isVideo, String path, int origWidth, int origHeight, int reqWidth, int reqHeight, CouponCallback callback, Object... extras) {
		this.key = key;
		this.isVideo = isVideo;
		this.path = path;
		this.origWidth = origWidth;
		this.origHeight = origHeight;
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
		this.callback = callback;
		this.extras = extras;
		System.currentTimeMillis();
		// Extras are scanned by type: Integer values set rotation, and other objects are ignored.
		if (extras != null && extras.length != 0) {
			for (Object obj : extras) {
				if (obj instanceof RecyclerView) {
					RecyclerView listView = (RecyclerView) obj;
				} else if (obj instanceof Integer) {
					rotation = (Integer) obj;
				}
			}
		}
	}
}
