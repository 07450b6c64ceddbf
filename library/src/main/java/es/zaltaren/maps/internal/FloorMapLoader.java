/*
 * Loads the plan image of a floor. It first checks a BitmapCache keyed by the last path segment of
 * the floor's map URL, and otherwise fetches the image through the SDK communication manager.
 * Fetched images over 4096 pixels on either side are rejected with a toast, and very large ones
 * may be scaled down. Each outcome is delivered through notifyResult to the BitmapCallback on
 * MainThreadExecutor, with a null bitmap meaning error.
 */
package es.zaltaren.maps.internal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import es.zaltaren.maps.library.R;
import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.model.cartography.Floor;

public class FloorMapLoader {

    public final Context context;
    public final BitmapCache cache;
    /**
     * Used only by notifyResult, so every callback runs through this executor instead of on the
     * thread that produced the result.
     */
    public final MainThreadExecutor executor = MainThreadExecutor.getInstance();

    // ===== Callback interface (inner) =====
    public interface BitmapCallback {
        void onSuccess(Bitmap bitmap);
        void onError();
    }

    public FloorMapLoader(Context context, BitmapCache cache) {
        this.context = context;
        this.cache = cache;
    }

    public void loadFloorMap(Floor floor,
                             BitmapCallback callback) {

        // A cache hit returns straight away, with no broadcast and no fetch.
        Bitmap cached = getCachedBitmap(floor);
        if (cached != null) {
            notifyResult(cached, callback);
            return;
        }

        // Sends "download_status" with download=false before the fetch begins.
        broadcastDownloadStopped();

        ZaltarenSdk.communicationManager().fetchMapFromFloor(
                floor,
                new AuthErrorHandler<Bitmap>() {
                    @Override
                    public void onSuccess(Bitmap rawBitmap) {

                        int width = rawBitmap.getWidth();
                        int height = rawBitmap.getHeight();

                        // Either dimension alone can cause rejection: a 5000x3000 image fails even
                        // though its area is below the scaling threshold. Rejected images are
                        // never cached, so they are fetched again on the next load.
                        if (width > 4096 || height > 4096) {
                            Toast.makeText(
                                    context,
                                    R.string.zaltaren_error_image_resolution,
                                    Toast.LENGTH_SHORT
                            ).show();
                            notifyResult(null, callback);
                            return;
                        }

                        Bitmap finalBitmap = rawBitmap;

                        // 3500*3500 is 12,250,000 pixels; the largest accepted product, 4096*4096
                        // = 16,777,216, still fits in an int. With autoscaling on, 4000x3600
                        // becomes 1333x1200 through integer division by 3.
                        if (width * height > 3500 * 3500 &&
                                AppPreferences.getInstance(context).isAutoScaleFloorPlans()) {

                            finalBitmap = Bitmap.createScaledBitmap(
                                    rawBitmap,
                                    width / 3,
                                    height / 3,
                                    false
                            );
                        }

                        // The callback is posted before caching, and both use finalBitmap, so
                        // later loads get the scaled image from the cache.
                        notifyResult(finalBitmap, callback);
                        putCachedBitmap(floor, finalBitmap);
                    }

                    @Override
                    public void onFailure(es.zaltaren.sdk.error.Error error) {
                        // AuthErrorHandler handles the error first; the callback then receives
                        // null, which becomes onError.
                        super.onFailure(error);
                        notifyResult(null, callback);
                    }
                }
        );
    }

    /**
     * Returns the text after the last '/', e.g. "a/b/c.png" gives "c.png". String.split drops
     * trailing empty strings, so "a/b/" gives "b". Floors whose URLs end in the same segment share
     * a cache entry.
     */
    public final String lastPathSegment(String url) {
        String[] split = url.split("/");
        return split[split.length - 1];
    }

    public final Bitmap getCachedBitmap(Floor floor) {
        String key = lastPathSegment(floor.getMapUrl().toString());
        return cache.getBitmap(key);
    }

    public final void putCachedBitmap(Floor floor, Bitmap bitmap) {
        String key = lastPathSegment(floor.getMapUrl().toString());
        cache.putBitmap(key, bitmap);
    }

    public final void broadcastDownloadStopped() {
        Intent i = new Intent("download_status");
        i.putExtra("download", false);
        // With a null context the broadcast is skipped.
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        }
    }

    public final void notifyResult(Bitmap bitmap, BitmapCallback callback) {
        // Posted rather than run directly, so callbacks happen on the executor's thread even for a
        // synchronous cache hit.
        executor.post(() -> {
            if (bitmap == null) callback.onError();
            else callback.onSuccess(bitmap);
        });
    }
}
