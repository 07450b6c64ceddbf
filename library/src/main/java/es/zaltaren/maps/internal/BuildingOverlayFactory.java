package es.zaltaren.maps.internal;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLngBounds;

import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.location.Bounds;

/**
 * Responsible for creating ground overlays (building images) on the Google Map.
 * <p>
 * It takes building information, converts bounds to LatLng, applies rotation,
 * renders the blueprint image and adds it to the map with the given z-index.
 */
public class BuildingOverlayFactory {

    /**
     * Adds the building blueprint overlay to the map.
     *
     * @param googleMap        non-null map instance
     * @param buildingInfo     building data including bounds and rotation
     * @param bitmapRenderer   renderer that produces the blueprint bitmap
     * @param zIndex           the z-index value
     * @return the GroundOverlay instance
     */
    public static GroundOverlay addBuildingOverlay(
            @NonNull GoogleMap googleMap,
            Building buildingInfo,
            ScaledBitmapRenderer bitmapRenderer,
            int zIndex
    ) {
        Bounds bounds = buildingInfo.getBounds();

        // Building the box from the two corners gives the smallest bounds that contain both.
        LatLngBounds latLngBounds = new LatLngBounds.Builder()
                .include(MapUtils.toLatLng(bounds.getNorthEast()))
                .include(MapUtils.toLatLng(bounds.getSouthWest()))
                .build();

        // The building rotation is applied as the overlay bearing in degrees. render() is called
        // on every invocation, so the blueprint is rendered once per overlay added.
        GroundOverlayOptions overlayOptions = new GroundOverlayOptions()
                .bearing((float) (buildingInfo.getRotation().degrees()))
                .positionFromBounds(latLngBounds)
                .image(BitmapDescriptorFactory.fromBitmap(bitmapRenderer.render()))
                .zIndex(zIndex);

        // GoogleMap must be used from the main thread, so this method must be as well.
        return googleMap.addGroundOverlay(overlayOptions);
    }
}
