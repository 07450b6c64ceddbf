/*
 * Toggles four map controls by asking the MapsFragment for each control's actions interface. Each
 * setter passes a lambda that calls that interface's never-show method with the inverse of the
 * visible flag. The library argument is accepted but not stored.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.NonNull;

import es.zaltaren.wayfinding.MapsFragment;
import es.zaltaren.wayfinding.ZaltarenMapsLibrary;

/** Shows/hides different parts of the UI */
public class MapControlsConfigurator {

    public MapsFragment fragment;

    public MapControlsConfigurator(@NonNull ZaltarenMapsLibrary library, @NonNull MapsFragment fragment) {
        this.fragment = fragment;
    }

    public void setPositioningFabVisible(boolean visible) {
        // The change takes effect only when the fragment invokes the lambda; visible=false becomes
        // neverShowPositioningButton(true).
        fragment.getPositioningActionsInterface(
                positioningViewActions -> positioningViewActions.neverShowPositioningButton(!visible));
    }

    public void setGetMeToPoiFabVisible(boolean visible) {
        fragment.getPoisActionsInterface(
                poiViewActions -> poiViewActions.neverShowGetMeThereButton(!visible));
    }

    public void setFloorsListVisible(boolean visible) {
        fragment.getFloorsActionsInterface(
                floorsViewActions -> floorsViewActions.neverShowLevelPicker(!visible));
    }

    public void setInfoViewVisible(boolean visible) {
        fragment.getInfoViewActionsInterface(
                buildingInfoViewActions -> buildingInfoViewActions.neverShowBuildingInfoView(!visible));
    }

}
