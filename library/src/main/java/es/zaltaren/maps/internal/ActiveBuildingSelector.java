/*
 * Reads the provider's current building, not its active one, and walks its events in list order,
 * answering synchronously with exactly one callback call.
 */
package es.zaltaren.maps.internal;

/**
 * Finds the event that is being shown for the current building: the first of its events the user
 * is inside. Nothing is changed or stored.
 */
public class ActiveBuildingSelector {

    public interface SelectionCallback {
        void onSelected(GeofenceEventHolder selected);

        void onError();
    }

    public final CurrentBuildingProvider<BuildingState> provider;

    public ActiveBuildingSelector(CurrentBuildingProvider<BuildingState> provider) {
        this.provider = provider;
    }

    /**
     * onError when there is no current building or the user is inside none of its events.
     */
    public void findCurrentEvent(SelectionCallback callback) {
        BuildingState building = provider.getCurrentBuilding();
        if (building != null) {
            // The order of building.events.items decides which event wins when the user is inside
            // several; the return stops at the first.
            for (GeofenceEventHolder holder : building.events.items) {
                if (holder.isInside()) {
                    callback.onSelected(holder);
                    return;
                }
            }
        }
        // Reached both when there is no building and after a full walk with no match.
        callback.onError();
    }
}
