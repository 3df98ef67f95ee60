/*
 * Keeps entries in an access-ordered map with a running weight total in size. Every operation
 * updates size under the instance lock, and put always ends by trimming to maxSize.
 */
package cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A least-recently-used cache: entries are weighed by sizeOf (1 each unless overridden) and the
 * least recently used ones are dropped while the total is above maxSize. maxSize may be changed
 * at any time; trimToSize applies a new limit at once (-1 empties the cache).
 */
public class ObjectLruCache {
    /**
     * With access order set to true, get and put move an entry to the end, so iteration starts at
     * the least recently used entry.
     */
    private final LinkedHashMap<Object, Object> map = new LinkedHashMap<>(0, 0.75f, true);
    public int maxSize;
    public int size;

    public ObjectLruCache(int maxSize) {
        this.maxSize = maxSize;
    }

    /** The weight of one entry. */
    public int sizeOf(Object key, Object value) {
        return 1;
    }

    public final synchronized Object get(Object key) {
        return map.get(key);
    }

    public final Object put(Object key, Object value) {
        Object previous;
        synchronized (this) {
            // The new weight is added and a replaced value's weight is subtracted, so size stays
            // the sum of live weights; for example, with maxSize 2, putting a, b and c reaches
            // size 3 and the trim drops a.
            size += sizeOf(key, value);
            previous = map.put(key, value);
            if (previous != null) {
                size -= sizeOf(key, previous);
            }
        }
        // This runs after the lock is released, but trimToSize takes the same lock itself.
        trimToSize(maxSize);
        return previous;
    }

    public final synchronized Object remove(Object key) {
        Object previous = map.remove(key);
        if (previous != null) {
            size -= sizeOf(key, previous);
        }
        return previous;
    }

    public final void trimToSize(int limit) {
        synchronized (this) {
            Iterator<Map.Entry<Object, Object>> it = map.entrySet().iterator();
            while (size > limit && it.hasNext()) {
                Map.Entry<Object, Object> eldest = it.next();
                it.remove();
                size -= sizeOf(eldest.getKey(), eldest.getValue());
            }
            // An empty map resets size to 0, which clears any leftover total if sizeOf gave the
            // same entry different weights over time.
            if (map.isEmpty()) {
                size = 0;
            }
        }
    }
}
