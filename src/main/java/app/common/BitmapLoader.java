/*
 * Loads thumbnails and screen-sized bitmaps for images and videos. Work runs off the UI thread,
 * backed by a size-limited memory cache and JPEG files in a ".piccache" directory. display answers
 * from the memory cache or posts a LoadRequest to a handler on its own HandlerThread. runTask does
 * the decode, cropping, rotation and caching, then hands the result, which may be null, to the
 * task's callback. runTask and trimMemory share memoryCache and rotationCache with display.
 */
package app.common;

import app.ui.misc.UiUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.HandlerThread;
import android.provider.MediaStore;

import cache.ObjectLruCache;
import app.callback.CouponCallback;
import app.load.LoadRequest;
import executor.RejectedTaskHandler;
import handler.BitmapHandler;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class BitmapLoader {
	public static volatile BitmapLoader instance;
	public BitmapSizeCache memoryCache;
	public final ObjectLruCache rotationCache;
	public final BitmapHandler handler;
	public final ThreadPoolExecutor executor;
	//fifo
	public final LinkedHashMap<String, ImageTask> pendingTasks = new LinkedHashMap<>(20, 0.75f, false);

	public final Object lock = new Object();

	public BitmapLoader() {
		// maxMemory / 10240 gives one tenth of the heap expressed in KB, matching the KB units of
		// BitmapSizeCache.sizeOf. For example, a 256 MB heap gives 26214, about 25.6 MB of
		// bitmaps.
		int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 10240);
		memoryCache = new BitmapSizeCache(memoryCacheSize);
		rotationCache = new ObjectLruCache(500);
		HandlerThread thread = new HandlerThread("BitmapTaskQueue");
		// The thread must be started before getLooper, which waits until the thread's looper
		// exists.
		thread.start();
		handler = new BitmapHandler(this, thread.getLooper());
		// With 8 cores this gives 4 core and 8 maximum threads. ThreadPoolExecutor only starts
		// threads beyond the core count once the 300-slot queue is full. Tasks arriving after that
		// go to RejectedTaskHandler.
		int stack = Runtime.getRuntime().availableProcessors();
		int corePoolSize = Math.max(2, stack / 2);
		int maximumPoolSize = Math.max(5, stack);
		long keepAliveTime = 10;
		TimeUnit unit = TimeUnit.SECONDS;
		BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue(300);
		executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
				new RejectedTaskHandler(this));
	}

	/**
	 * Runs on a worker thread for one ImageTask. A non-zero reqWidth and reqHeight means a
	 * thumbnail, which is cropped square and kept on disk. Zero in either means a screen-sized
	 * decode with no disk copy.
	 */
	public static void runTask(BitmapLoader loader, ImageTask task) {
		System.currentTimeMillis();
		if (loader.memoryCache == null) {
			return;
		}
		// Thread.interrupted also clears the flag. A cancelled task returns here without calling
		// its callback.
		if (Thread.interrupted()) {
			return;
		}

		boolean isVideo = task.isVideo;
		int reqWidth = task.reqWidth;
		int reqHeight = task.reqHeight;
		String path = task.path;
		Bitmap b = null;

		if (isVideo) {
			try {
				// Disk-cache names come from path and requested size. A cached file is reused only
				// if it exists and is not older than the source file.
				if (reqWidth != 0 && reqHeight != 0) {
					String name = UiUtils.hashKey(path + '_' + reqWidth + '_' + reqHeight);
					String filename = new File(UiUtils.getCacheDir(".piccache"), name + ".temp").getAbsolutePath();
					File origFile = new File(path);
					File cacheFile = new File(filename);
					if (!cacheFile.exists() || origFile.lastModified() > cacheFile.lastModified()) {
						b = null;
					} else {
						b = BitmapFactory.decodeFile(filename);
					}
					if (b == null) {
						b = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
						if (b != null) {
							b = ThumbnailUtils.extractThumbnail(b, reqWidth, reqHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
						}
						if (b != null && loader.memoryCache != null) {
							int width = b.getWidth();
							int height = b.getHeight();
							// Crops to a square of the shorter side. For example, a 300x200
							// thumbnail becomes 200x200 before being saved as JPEG quality 90.
							int size = width > height ? height : width;
							if (size > 0) {
								try {
									b = ThumbnailUtils.extractThumbnail(b, size, size, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
								} catch (OutOfMemoryError e) {
								}
							}
						}
						if (b != null) {
							UiUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 90, b, filename);
						}
					}

				} else {
					b = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
					if (b != null) {
						b = ThumbnailUtils.extractThumbnail(b, UiUtils.getScreenWidth(), UiUtils.getScreenHeight(), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					}
				}
			} catch (OutOfMemoryError e) {
				// evict everything and shrink the cache before retrying
				loader.memoryCache.trimToSize(-1);
				ObjectLruCache lruCache = loader.memoryCache;
				synchronized (lruCache) {
					lruCache.maxSize = 1;
				}
				lruCache.trimToSize(1);
				b = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
				if (b != null) {
					b = ThumbnailUtils.extractThumbnail(b, reqWidth, reqHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				}
			}

		} else {
			int origWidth = task.origWidth;
			int origHeight = task.origHeight;

			if (reqWidth != 0 && reqHeight != 0) {
				// Image thumbnails are named by the eight-hex-digit Objects.hash of path and size,
				// with ".tmp", unlike the ".temp" names used for videos.
				String name = String.format("%08x", Objects.hash(path, reqWidth, reqHeight));
				String filename = new File(UiUtils.getCacheDir(".piccache"), name + ".tmp").getAbsolutePath();
				File origFile = new File(path);
				File cacheFile = new File(filename);
				if (!cacheFile.exists() || origFile.lastModified() > cacheFile.lastModified()) {
					b = null;
				} else {
					b = BitmapFactory.decodeFile(filename);
				}
				if (b == null) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Known original dimensions skip the bounds-only decode. Otherwise the file is
					// read once with inJustDecodeBounds to learn its size.
					if (origWidth > 0 && origHeight > 0) {
						options.inSampleSize = calculateInSampleSize(origWidth, origHeight, reqWidth, reqHeight);
					} else {
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(path, options);
						options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
					}
					options.inJustDecodeBounds = false;
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inDither = false;
					options.inPurgeable = true;
					options.inInputShareable = true;
					options.inTempStorage = new byte[16 * 1024];
					options.inScaled = false;
					try {
						b = BitmapFactory.decodeFile(path, options);
					} catch (OutOfMemoryError e) {
						b = null;
					}
					if (b != null && loader.memoryCache != null) {
						int width = b.getWidth();
						int height = b.getHeight();
						// Crops to a square only when the sides differ by more than 10% of the
						// shorter one. 400x300 differs by 100 > 30 and becomes 300x300; 400x380
						// differs by 20 < 38 and is kept.
						if (Math.abs(width - height) > Math.min(width, height) * 0.1f) {
							int size = Math.min(width, height);
							if (size > 0) {
								try {
									b = ThumbnailUtils.extractThumbnail(b, size, size, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
								} catch (OutOfMemoryError e) {
								}
							}
						}
					}
					// Only downsampled decodes (inSampleSize 2 or more) are written to disk.
					// Full-resolution decodes are not saved.
					if (options.inSampleSize >= 2 && b != null) {
						UiUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 85, b, filename);
					}
				} else if (loader.memoryCache != null) {
					int width = b.getWidth();
					int height = b.getHeight();
					if (Math.abs(width - height) > Math.min(width, height) * 0.1f) {
						int size = Math.min(width, height);
						if (size > 0) {
							try {
								b = ThumbnailUtils.extractThumbnail(b, size, size, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
							} catch (OutOfMemoryError e) {
							}
						}
					}
				}

			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				if (origWidth > 0 && origHeight > 0) {
					options.inSampleSize = calculateInSampleSize(origWidth, origHeight, UiUtils.getScreenWidth(), UiUtils.getScreenHeight());
				} else {
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, options);
					options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, UiUtils.getScreenWidth(), UiUtils.getScreenHeight());
				}
				options.inJustDecodeBounds = false;
				// On OutOfMemoryError the cache is emptied and the decode tried once more. A
				// second failure propagates out of runTask.
				try {
					b = BitmapFactory.decodeFile(path, options);
				} catch (OutOfMemoryError e) {
					loader.trimMemory();
					b = BitmapFactory.decodeFile(path, options);
				}
			}
		}

		ObjectLruCache cache = loader.rotationCache;
		// Each path's rotation is read once through UiUtils.readRotation and then served from
		// rotationCache, which holds 500 entries.
		Integer rotation = (Integer) cache.get(path);
		if (rotation == null) {
			rotation = UiUtils.readRotation(path);
			cache.put(path, rotation);
		}
		// Any multiple of 360, including 0, leaves the bitmap unrotated.
		if (rotation % 360 != 0) {
			b = UiUtils.rotateBitmap(b, rotation);
		}
		// The bitmap is stored under task.key, and the callback is invoked even when decoding
		// produced null.
		if (b != null) {
			BitmapSizeCache bitmapCache = loader.memoryCache;
			if (bitmapCache != null) {
				bitmapCache.put(task.key, b);
			}
		}
		((CouponCallback) task.callback).onBitmapLoaded(b, path);
	}

	/**
	 * Returns the larger of the two truncated ratios, never below 1. For 4000x3000 at 400x400 the
	 * ratios are 10 and 7.5→7, giving 10; for a source smaller than the request it gives 1.
	 */
	public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
		float widthF = width;
		float widthRatio = widthF / reqWidth;
		float heightF = height;
		float heightRatio = heightF / reqHeight;
		int inSampleSize = (int) widthRatio;
		int heightSample = (int) heightRatio;
		if (inSampleSize <= heightSample) {
			inSampleSize = heightSample;
		}
		return inSampleSize < 1 ? 1 : inSampleSize;
	}


	/**
	 * Double-checked locking; the volatile instance makes the fully built loader visible to other
	 * threads.
	 */
	public static BitmapLoader getInstance() {
		if (instance == null) {
			synchronized (BitmapLoader.class) {
				if (instance == null) {
					instance = new BitmapLoader();
				}
			}
		}
		return instance;
	}

	/**
	 * A memory-cache hit calls back synchronously on the caller's thread and returns. A miss packs
	 * the arguments into a LoadRequest and posts it as message 1 to the background handler.
	 */
	public final void display(boolean isVideo, String path, int origWidth, int origHeight, int reqWidth, int reqHeight, CouponCallback callback, Object... extras) {
		Bitmap cachedBitmap = (Bitmap) memoryCache.get(path + '_' + reqWidth + '_' + reqHeight);
		if (cachedBitmap != null) {
			callback.onBitmapLoaded(cachedBitmap, path);
			return;
		}
		LoadRequest request = new LoadRequest(isVideo, path, origWidth, origHeight, reqWidth, reqHeight, callback, extras);
		handler.sendMessage(handler.obtainMessage(1, request));
	}

	/**
	 * Empties the memory cache and caps maxSize at 1. Nothing in this class raises it again, so
	 * the cap stays for the loader's lifetime.
	 */
	public final void trimMemory() {
		memoryCache.trimToSize(-1);
		final ObjectLruCache cache = memoryCache;
		synchronized (cache) {
			cache.maxSize = 1;
		}
		cache.trimToSize(1);
	}
}
