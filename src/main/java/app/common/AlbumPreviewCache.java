/*
 * Lazily creates one process-wide holder for a raw HashMap that any caller can read or write;
 * getInstance creates it on the first call and returns it afterwards.
 */
package app.common;

import java.util.HashMap;

/**
 * 全局共享的内存缓存单例。
 */
public final class AlbumPreviewCache {

    public static AlbumPreviewCache instance;

    public final HashMap cache = new HashMap();

    public static AlbumPreviewCache getInstance() {
        if (instance == null) {
            synchronized (AlbumPreviewCache.class) {
                if (instance == null) {
                    instance = new AlbumPreviewCache();
                }
            }
        }
        return instance;
    }


}
