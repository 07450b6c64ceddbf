/*
 * The tracker keeps only the zoom last given to setZoom, which starts at 0. track loads the
 * buildings through the provider, and when they arrive toSettings builds the MapSettings, reading
 * the active building at that moment. For example, with buildings [A, B] where B is active,
 * positioned and inside, the result has position 1, tier 1, polygons [B], level set to B's
 * selected floor index and scale set to the zoom.
 */
package es.zaltaren.maps.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports, after each camera move, where the buildings stand for the camera. The buildings'
 * states must already be updated for the move (NearestBuildingFinder does that and stores them).
 *
 * The MapSettings it hands out holds: items, every building; position, the index in items of the
 * building at the centre of the map (the active one), -1 for none; tier, the index of the
 * building the user is positioned in, -1 for none; level, the id of the selected floor of the
 * centre building, -1 for none; scale, the zoom; polygons, the buildings whose outline is in
 * view.
 */
public class CameraTracker {

    public interface CameraCallback {
        void onCameraUpdated(MapSettings settings);

        void onError();
    }

    public final CurrentBuildingProvider<BuildingState> provider;
    public float zoom;

    public CameraTracker(CurrentBuildingProvider<BuildingState> provider) {
        this.provider = provider;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    /**
     * Answers once, when the buildings have loaded, or with onError when they cannot.
     */
    public void track(CameraCallback callback) {
        provider.loadBuildings(new CurrentBuildingProvider.DataCallback<List<BuildingState>>() {
            @Override
            public void onSuccess(List<BuildingState> buildings) {
                callback.onCameraUpdated(toSettings(buildings));
            }

            @Override
            public void onError() {
                callback.onError();
            }
        });
    }

    public final MapSettings toSettings(List<BuildingState> buildings) {
        BuildingState active = provider.getActiveBuilding();
        int centerIndex = -1;
        int positionedIndex = -1;
        List<BuildingState> visible = new ArrayList<>();
        for (int i = 0; i < buildings.size(); i++) {
            BuildingState building = buildings.get(i);
            // Buildings are matched to the active one by buildingId, and only the first match
            // counts; the positioned index follows the same first-wins rule.
            if (centerIndex == -1 && active != null && building.buildingId == active.buildingId) {
                centerIndex = i;
            }
            if (positionedIndex == -1 && building.isWasPositioned()) {
                positionedIndex = i;
            }
            // Every building flagged by isWasInside goes into polygons, in list order, not only
            // the first.
            if (building.isWasInside()) {
                visible.add(building);
            }
        }
        int selectedFloorId = -1;
        if (centerIndex != -1) {
            // Without a centre building, or when it has no selected floor, level stays -1.
            FloorItem floor = buildings.get(centerIndex).getSelectedFloor();
            if (floor != null) {
                selectedFloorId = floor.index;
            }
        }
        MapSettings settings = new MapSettings();
        settings.setItems(buildings);
        settings.setPosition(centerIndex);
        settings.setTier(positionedIndex);
        settings.setLevel(selectedFloorId);
        settings.setScale(zoom);
        settings.setPolygons(visible);
        return settings;
    }
}
