/*
 * Loads a building through the provider and hands the loaded result and its floors to the
 * callback. The building is the given one, or else the provider's current one. Without a provider
 * or a building, onError is called and no load starts. A failed load also reports onError.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.Nullable;

import java.util.List;

public class RouteLoader {

    public CurrentBuildingProvider<BuildingState> source;

    public RouteLoader(CurrentBuildingProvider<BuildingState> source) {
        this.source = source;
    }

    public void loadRoutes(RoutesCallback callback) {
        // Passing null means the provider's current building is used.
        loadRoutes(null, callback);
    }

    /**
     * A non-null selected building takes precedence over the provider's current one.
     */
    public void loadRoutes(@Nullable BuildingState selected, RoutesCallback callback) {
        if (source == null) {
            callback.onError();
        } else {
            BuildingState current;
            if (selected != null) {
                current = selected;
            } else {
                current = source.getCurrent();
            }
            if (current == null) {
                callback.onError();
                // The return keeps a null building from reaching source.load.
                return;
            }
            source.load(current, new CurrentBuildingProvider.DataCallback<BuildingState>() {
                @Override
                public void onSuccess(BuildingState result) {
                    // The floors come from the freshly loaded result, not from the building that
                    // was passed in.
                    callback.onRoutesLoaded(result, result.floors);
                }

                @Override
                public void onError() {
                    callback.onError();
                }
            });
        }
    }

    public interface RoutesCallback {
        void onRoutesLoaded(BuildingState place, List<FloorItem> floors);
        void onError();
    }

}
