package es.zaltaren.maps.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

/**
 * Specific actions regarding the buildings.
 */
public interface BuildingsActionsInterface {

    /**
     * Shows the given buildings in the map.
     *
     * @param building     the building to be showed.
     * @param doneListener an event to know when the action is done.
     */
    void showBuildingAction(@NonNull BuildingState building, @Nullable DoneListener doneListener);

    /**
     * Sends a building to the library to show it.
     *
     * @param building the building to show in the library.
     */
    void sendBuilding(BuildingState building);

    /**
     * Clears the building showed by the library.
     */
    void clearBuilding();

    /**
     * Performs a long click on the map.
     *
     * @param latLng the coordinates of the long click.
     */
    void onMapLongClick(LatLng latLng);

}
