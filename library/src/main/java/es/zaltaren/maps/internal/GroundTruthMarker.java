/*
 * Draws a single flat, non-draggable ground-truth marker on a GoogleMap at a given GeoPoint. Each
 * showPosition call replaces the previous marker. removeMarker removes the marker from the map and
 * nulls the field, so a second clearPosition does nothing.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import es.zaltaren.maps.library.R;

public class GroundTruthMarker implements GroundTruthOverlay {

    @NonNull public GoogleMap map;
    @Nullable public Marker marker;
    /**
     * Read each time a marker is built, so a change affects only markers added afterwards.
     */
    public int zIndex = 40;

    public GroundTruthMarker(@NonNull GoogleMap map) {
        this.map = map;
    }

    @Override
    public void showPosition(GeoPoint center) {
        // Removing first keeps at most one marker from this object on the map.
        removeMarker();
        LatLng position = new LatLng(center.latitude, center.longitude);
        addMarker(position);
    }

    @Override
    public void clearPosition() {
        removeMarker();
    }

    public final void removeMarker() {
        if (marker != null) {
            marker.remove();
            marker = null;
        }
    }

    public final void addMarker(LatLng position) {
        MarkerOptions options = new MarkerOptions()
                .position(position)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.zaltaren_ground_truth))
                .visible(true)
                .zIndex(zIndex)
                .draggable(false)
                .flat(true);
        marker = map.addMarker(options);
    }
}
