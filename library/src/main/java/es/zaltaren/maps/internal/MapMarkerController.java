/*
 * Keeps the map's POI markers in a map keyed by POI id, together with an optional floor overlay
 * and a favourite-position marker, and drives their visibility through a cluster manager.
 * updateMarkers and refreshMarkersForFloor both begin with resetMarkers, which removes the stored
 * items from the cluster manager and hides the overlay and the favourite marker. They then call
 * refreshClusterItem on the items and show the overlay and the favourite marker only when these
 * are on the floor being shown. Selection flags one item, pushes it back with updateItem and
 * re-clusters. The favourite marker is handled separately under the id 100000.
 */
package es.zaltaren.maps.internal;

import android.content.Context;
import android.graphics.BitmapFactory;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import es.zaltaren.maps.library.R;
import es.zaltaren.wayfinding.LibrarySettings;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the POI markers keyed by PoiMarkerInfo.id, one floor overlay, the favourite position
 * marker, and the currently selected POI marker.
 */
public final class MapMarkerController {

    public final Context context;
    public final LibrarySettings librarySettings;

    /**
     * Filled by updateMarkers and emptied only by clearAllMarkers, so items survive floor
     * refreshes and resets.
     */
    public final HashMap<Integer, MarkerClusterItem> markers = new HashMap<>();

    /**
     * Shown only when its floor id matches the floor being drawn.
     */
    public FloorMarker overlay;
    @Nullable public SavedMapPoint favouritePosition;

    public final LibraryClusterManager clusterManager;
    /**
     * Set by selectMarker and cleared by deselectMarker, which also resets the item's selected
     * flag and re-clusters.
     */
    public MarkerClusterItem selectedMarker;

    public MapMarkerController(Context context, LibrarySettings librarySettings, LibraryClusterManager clusterManager) {
        this.context = context;
        this.librarySettings = librarySettings;
        this.clusterManager = clusterManager;
    }

    public void setOverlay(FloorMarker overlay) {
        this.overlay = overlay;
    }

    public void clearOverlay() {
        if (overlay != null) {
            overlay.remove();
            overlay = null;
        }
    }

    /**
     * Favourite points are told apart by getDate(). Showing one with the same date as the current
     * favourite does nothing; otherwise the old marker is removed and a new one is added through
     * the cluster manager passed in, which need not be the field.
     */
    public void showFavouritePosition(SavedMapPoint favouritePosition, LibraryClusterManager clusterManager) {

        if (this.favouritePosition != null && this.favouritePosition.getDate().equals(favouritePosition.getDate())) {
            return;
        } else {
            if (this.favouritePosition != null) {
                this.favouritePosition.removeMarker();
            }

            this.favouritePosition = favouritePosition;

            // The map position's x is used as latitude and y as longitude.
            Marker marker = clusterManager.addMarker(new MarkerOptions()
                    .position(new LatLng(
                            favouritePosition.getMapPosition().x,
                            favouritePosition.getMapPosition().y)));
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(
                    BitmapUtils.scaleBitmap(
                            BitmapFactory.decodeResource(context.getResources(), R.drawable.zaltaren_marker_favourtie_position_unselected),
                            100
                    )
            ));

            marker.setSnippet(favouritePosition.getUniqueKey());

            favouritePosition.setMarker(marker);
        }
    }

    public void clearFavouritePosition() {
        if (favouritePosition != null) {
            favouritePosition.removeMarker();
        }
        favouritePosition = null;
    }

    /**
     * A stored POI item centres the camera itself. For the favourite id, the camera is animated to
     * the saved point with a duration argument of 400, which requires favouritePosition to be
     * non-null.
     */
    public void onMarkerClick(int markerId, CameraController cameraController) {
        MarkerClusterItem markerClusterItem = markers.get(markerId);
        if (markerClusterItem != null) {
            markerClusterItem.centerCamera();
        }
        // 100000 is the id of the favourite position marker
        if (markerId == 100000) {
            cameraController.animateCamera(
                    CameraUpdateFactory.newLatLng(new LatLng(favouritePosition.getMapPosition().x, favouritePosition.getMapPosition().y)),
                    400
            );
        }
    }

    /**
     * Any stored item under the id is selected; the id 100000 also swaps in the selected favourite
     * icon. Other unknown ids are ignored.
     */
    public void selectMarkerById(int markerId) {
        MarkerClusterItem markerClusterItem = markers.get(markerId);

        if (markerClusterItem != null) {
            selectMarker(markerClusterItem);
        }

        if (markerId == 100000) {
            setFavouritePositionIcon(R.drawable.zaltaren_marker_favourite_position_selected);
        }
    }

    public void deselectMarker() {
        if (selectedMarker != null) {
            selectedMarker.setSelected(false);
            clusterManager.updateItem(selectedMarker);
            clusterManager.cluster();
            selectedMarker = null;
        }
    }

    /**
     * Rebuilds the visible POI set. shownLevelId ends up as the level of the last entry iterated,
     * so the order of the map's values decides it; with no entries it stays 0. This single value
     * decides whether the overlay and the favourite marker appear.
     */
    public synchronized void updateMarkers(Map<Integer, PoiMarkerInfo> markersForUpdate, boolean isBuildingLoaded, GoogleMap googleMap, CameraController cameraController) {
        int shownLevelId = 0;

        resetMarkers();

        for (PoiMarkerInfo poiData : markersForUpdate.values()) {
            MarkerClusterItem markerClusterItem = getOrCreateMarker(poiData, googleMap, cameraController);

            // Any earlier selection is drawn unselected after an update, although selectedMarker
            // still refers to it.
            markerClusterItem.setSelected(false);

            markerClusterItem.refreshClusterItem(isBuildingLoaded);

            shownLevelId = markerClusterItem.getLevel();

            markers.put(poiData.id, markerClusterItem);
        }

        // Update overlay visibility
        if (overlay != null && shownLevelId == overlay.getFloorId()) {
            // Unlike refreshMarkersForFloor, the overlay here follows isBuildingLoaded instead of
            // always becoming visible.
            setOverlayVisible(isBuildingLoaded);
        }

        // Showing the favourite requires a non-empty custom saved POI in preferences and a
        // matching level; favouritePosition must then be non-null.
        if (!AppPreferences.getInstance(context).getCustomSavedPoi().equals("") &&
                shownLevelId == favouritePosition.getLevelId()) {
            setFavouritePositionVisible(true);
        }

    }

    /**
     * Redraws one floor from the stored items without creating any: all are hidden, then only
     * items whose floorId matches are refreshed. The favourite icon is reset to unselected only
     * once the building is loaded.
     */
    public synchronized void refreshMarkersForFloor(boolean isBuildingLoaded, int floorId) {
        resetMarkers();

        for (MarkerClusterItem markerClusterItem :
                markers.values()) {

            if (markerClusterItem.getMarkerData().floorId == floorId) {
                markerClusterItem.refreshClusterItem(isBuildingLoaded);
            }
        }

        // Update overlay visibility
        if (overlay != null && overlay.getFloorId() == floorId) {
            setOverlayVisible(true);
        }

        if (favouritePosition != null && favouritePosition.getLevelId() == floorId) {
            setFavouritePositionVisible(true);
            if (isBuildingLoaded) {
                setFavouritePositionIcon(R.drawable.zaltaren_marker_favourtie_position_unselected);
            }
        }
    }

    /**
     * Unlike resetMarkers, this also forgets the items, so the next updateMarkers creates new ones
     * through getOrCreateMarker.
     */
    public void clearAllMarkers() {
        clearClusterItems();
        markers.clear();
    }

    /**
     * Hides without forgetting: items leave the cluster manager but stay in markers for later
     * refreshes.
     */
    public synchronized void resetMarkers() {
        clearClusterItems();
        setOverlayVisible(false);
        setFavouritePositionVisible(false);
    }

    public void setOverlayVisible(boolean isVisible) {
        if (overlay != null) {
            overlay.setVisible(isVisible);
        }
    }

    public void setFavouritePositionVisible(boolean isVisible) {
        if (favouritePosition != null) {
            favouritePosition.setVisible(isVisible);
        }
    }

    /**
     * Replaces the favourite marker's icon in place, so favouritePosition and its marker must be
     * non-null. The snippet is set again as in showFavouritePosition.
     */
    public void setFavouritePositionIcon(@DrawableRes int drawableId) {
        Marker marker = favouritePosition.getMarker();

        marker.setIcon(BitmapDescriptorFactory.fromBitmap(
                BitmapUtils.scaleBitmap(
                        BitmapFactory.decodeResource(context.getResources(), drawableId),
                        100
                )
        ));

        marker.setSnippet(favouritePosition.getUniqueKey());

        favouritePosition.setMarker(marker);
    }

    public void selectMarker(MarkerClusterItem markerClusterItem) {
        markerClusterItem.setSelected(true);

        clusterManager.updateItem(markerClusterItem);
        clusterManager.cluster();

        selectedMarker = markerClusterItem;
    }

    /**
     * A newly created item is not stored here; updateMarkers puts it into markers.
     */
    public MarkerClusterItem getOrCreateMarker(PoiMarkerInfo poiData, GoogleMap googleMap, CameraController cameraUpdater) {
        if (markers.containsKey(poiData.id)) {
            return markers.get(poiData.id);
        } else {
            return new MarkerClusterItem(context, poiData, googleMap, cameraUpdater, librarySettings, clusterManager);
        }
    }

    /**
     * Removes only this controller's items, since every building shares the cluster manager.
     * cluster() after the removal so it is rendered.
     */
    public void clearClusterItems() {
        for (MarkerClusterItem markerClusterItem : markers.values()) {
            clusterManager.removeItem(markerClusterItem);
        }
        clusterManager.cluster();
    }

}
