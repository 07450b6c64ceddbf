package es.zaltaren.maps.internal;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * The type Ground overlay controller.
 */
public class GroundOverlayController {
    public TaskRunner executor;
    public GoogleMap map;
    public GroundOverlay overlay;

    /**
     * Instantiates a new Ground overlay controller.
     *
     * @param executor the executor
     * @param map      the map
     */
    public GroundOverlayController(TaskRunner executor, GoogleMap map) {
        this.executor = executor;
        this.map = map;
    }

    /**
     * Sets image.
     *
     * @param image    the image
     * @param coords   the coords
     * @param rotation the rotation
     */
    public void setImage(@NonNull Bitmap image, @NonNull LatLngBounds coords, float rotation) {
        // The bitmap descriptor is built inside the executed task; adding it to the map is then
        // posted as a separate task.
        this.executor.execute(() -> addOverlay(BitmapDescriptorFactory.fromBitmap(image), coords, rotation));
    }

    public final void addOverlay(@NonNull BitmapDescriptor image, @NonNull LatLngBounds coords, float rotation) {
        this.executor.post(() -> {
            // Removing the previous overlay first keeps at most one overlay from this controller
            // on the map.
            if (overlay != null) {
                overlay.remove();
            }
            // A zIndex of 1 draws it above ground overlays left at the default zIndex of 0.
            overlay = map.addGroundOverlay(new GroundOverlayOptions().zIndex(1.0f).image(image).bearing(rotation).visible(true).positionFromBounds(coords));
        });
    }

    /**
     * Removes an overlay.
     */
    public void removeOverlay() {
        // The reference is kept after removal; the next setImage replaces it.
        if (overlay != null) {
            overlay.remove();
        }
    }
}
