/*
 * Process-wide in-memory LRU cache of bitmaps keyed by string, limited to an eighth of the VM's
 * maximum heap; both the limit and each entry's size are in kilobytes.
 */
package es.zaltaren.maps.internal;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapCache {

    public final LruCache<String, Bitmap> cache;

    public static BitmapCache getInstance() {
        return instance;
    }

    public static final BitmapCache instance = new BitmapCache();

    public BitmapCache() {
        // Example: a 256 MB max heap gives 262144 KB, so the cache holds up to 32768 KB of bitmap
        // bytes.
        final int memoryLimitInKilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int availableMemory = memoryLimitInKilobytes / 8;
        cache = new LruCache<String, Bitmap>(availableMemory) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public void putBitmap(String key, Bitmap bitmap) {
        synchronized (cache) {
            if (key == null || bitmap == null) {
                new StringBuilder().append("Key ").append(key).append(" not found on cache");
                return;
            }

            // An existing entry for the key is kept, never replaced, and this lookup also marks it
            // as recently used; null keys or bitmaps are ignored.
            if (getBitmap(key) == null) {
                cache.put(key, bitmap);
                new StringBuilder().append("Put ").append(key).append(" in cache");
            }
        }
    }

    public synchronized Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    public void clear() {
        cache.evictAll();
    }

}
