/*
 * Wraps a PoiMarkerInfo as a ClusterItem so a POI can be placed in a LibraryClusterManager, taking
 * position, title and snippet from the wrapped data. refreshClusterItem uses the clustering flag,
 * the selected flag and whether MapState has a current session to decide whether the item belongs
 * in the manager. It then adds, updates or removes the item and re-runs clustering. Equality and
 * hash code depend only on the POI identifier.
 */
package es.zaltaren.maps.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import es.zaltaren.wayfinding.LibrarySettings;

import java.util.Objects;

public final class MarkerClusterItem implements ClusterItem {

    public static final String TAG = MarkerClusterItem.class.getSimpleName();

    public final CameraController camera;
    public final PoiMarkerInfo markerData;
    public final LibraryClusterManager clusterManager;

    /**
     * This flag only affects visibility while MapState has a current session, and setSelected
     * alone does not refresh the item.
     */
    public boolean selected = false;

    public MarkerClusterItem(Context context, PoiMarkerInfo markerData, GoogleMap map, CameraController camera, LibrarySettings settings, LibraryClusterManager clusterManager) {
        this.markerData = markerData;
        this.camera = camera;
        this.clusterManager = clusterManager;
    }

    public void refreshClusterItem(boolean clustering) {

        // && binds tighter than ||. Without a session, clustering alone is enough. With a session,
        // the item must also be marked selected.
        boolean hasToShowPoiMarker = clustering
                && (MapState.getInstance().hasCurrentSession() && selected || !MapState.getInstance().hasCurrentSession());

        if (hasToShowPoiMarker) {
            // When updateItem returns false, the item is added instead, so the same call handles
            // both the first display and later changes.
            if (!clusterManager.updateItem(this)) {
                clusterManager.addItem(this);
            }
        } else {
            clusterManager.removeItem(this);
        }

        // Clustering is re-run on every call, including after a removal.
        clusterManager.cluster();
    }

    public void centerCamera() {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(markerData.position);
        camera.animateCamera(cameraUpdate, 400);
    }

    /**
     * The level reported is the floorId of the marker data.
     */
    public int getLevel() {
        return markerData.floorId;
    }

    public PoiMarkerInfo getMarkerData() {
        return markerData;
    }

    @NonNull
    @Override
    public LatLng getPosition() {
        return this.markerData.position;
    }

    @Nullable
    @Override
    public String getTitle() {
        return markerData.poi.getName();
    }

    @Nullable
    @Override
    public String getSnippet() {
        return markerData.getKey();
    }

    @Nullable
    @Override
    public Float getZIndex() {
        // No z-index of its own: PoiClusterRenderer sets it on the drawn marker.
        return null;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MarkerClusterItem that = (MarkerClusterItem) o;
        // A fresh wrapper for a POI counts as the same item as an older wrapper with the same POI
        // identifier, and hashCode uses that identifier to stay consistent with this.
        return Objects.equals(markerData.poi.getIdentifier(), that.markerData.poi.getIdentifier());
    }

    @Override
    public int hashCode() {
        return Objects.hash(markerData.poi.getIdentifier());
    }
}
