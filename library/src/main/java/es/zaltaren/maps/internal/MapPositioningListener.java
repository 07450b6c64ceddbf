/*
 * Keeps one list of event listeners and sends every building, POI and custom point selection to
 * each of them, in the order they were added. The three set methods and showPresentation all add
 * to that same list, so nothing is ever replaced, and a listener added twice hears each event
 * twice. selectPoi is the only path that can defer: it may go through a BuildingsActionsInterface
 * listener and end in onDisplaySelected through a DoneListener. The positioning callbacks and the
 * search hooks are empty, for subclasses to override.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.NonNull;

import es.zaltaren.sdk.model.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the search presenters. It keeps the search view and the presenters that hear the
 * selections, and turns a selected search result into the matching event: a building into
 * onBuildingSelected, a POI into onPoiSelected and the saved point into onCustomPoiSelected.
 * Subclasses close the search before passing a selection on; positioning events are ignored
 * here.
 */
public abstract class MapPositioningListener implements MapPresenterView {

    public final SearchViewComponent searchView;
    /**
     * The list is public and mutable, and each broadcast iterates it in place.
     */
    public final List<MapEventsListener> presentations = new ArrayList<>();

    public MapPositioningListener(SearchViewComponent searchView) {
        this.searchView = searchView;
    }

    /**
     * The map, level and positioning presenters each hear the selections.
     */
    public void setMapPresenter(MapEventsListener mapPresenter) {
        // Each setter adds to the list and replaces nothing, so calling setMapPresenter twice
        // keeps both presenters.
        showPresentation(mapPresenter);
    }

    public void setLevelPresenter(MapEventsListener levelPresenter) {
        showPresentation(levelPresenter);
    }

    public void setPositioningPresenter(MapEventsListener positioningPresenter) {
        showPresentation(positioningPresenter);
    }

    @Override
    public void showPresentation(MapEventsListener listener) {
        presentations.add(listener);
    }

    public void selectBuilding(Level building) {
        onBuildingChanged(building);
    }

    /**
     * A POI of a building that is not the current one is shown once the map presenter has shown
     * that building, as the library's selectPoi(Poi) does.
     */
    public void selectPoi(LevelInfo poi) {
        // The current building is read once, before the loop. A null current building counts as
        // different from every building.
        BuildingState current = BuildingRepository.getInstance().getCurrentBuilding();
        for (BuildingState building : BuildingRepository.getInstance().getBuildings()) {
            // The lookup key is String.valueOf(poi.getFloorId()). For example, floor id 7 is
            // looked up as "7".
            if (building.poiSelection.findPoiByIdentifier(String.valueOf(poi.getFloorId())) != null
                    && (current == null || current.buildingId != building.buildingId)) {
                for (MapEventsListener listener : presentations) {
                    if (listener instanceof BuildingsActionsInterface) {
                        ((BuildingsActionsInterface) listener).showBuildingAction(building, new DoneListener() {
                            @Override
                            public void onDone() {
                                onDisplaySelected(poi);
                            }
                        });
                    }
                }
                // Only the first building that holds the POI is used, and this return skips the
                // direct onDisplaySelected below.
                return;
            }
        }
        // This is reached when no building holds the POI, or when it is in the current building,
        // so the selection is broadcast at once.
        onDisplaySelected(poi);
    }

    public void selectCustomPoi(SavedMapPoint poi) {
        onCustomPoiChanged(poi);
    }

    public void onBuildingChanged(Level building) {
        for (MapEventsListener listener : presentations) {
            listener.onBuildingSelected(building);
        }
    }

    @Override
    public void onDisplaySelected(@NonNull LevelInfo selected) {
        for (MapEventsListener listener : presentations) {
            listener.onPoiSelected(selected);
        }
    }

    public void onCustomPoiChanged(SavedMapPoint poi) {
        for (MapEventsListener listener : presentations) {
            listener.onCustomPoiSelected(poi);
        }
    }

    /**
     * Hooks for the search's own state. They do nothing here.
     */
    public void onSessionChanged(boolean newSession) {
    }

    public void onClose() {
    }

    public void onOpenSearch() {
    }

    /**
     * Returns true when the back press was consumed; here it never is.
     */
    public boolean consumeBackPress() {
        return false;
    }

    /**
     * NoOpPositioningListener reports false.
     */
    public boolean isPositioningEnabled() {
        return true;
    }

    @Override
    public void positioningModuleDidStartPositioningInBuilding(BuildingState building) {
    }

    @Override
    public void positioningModuleDidCenteredBuilding(BuildingState building) {
    }

    @Override
    public void positioningModuleStartReloadPositioningData() {
    }

    @Override
    public void onLocationUpdate(Location location) {
    }

    @Override
    public void onComputePosition() {
    }

    @Override
    public void onUserNotInBuilding() {
    }
}
