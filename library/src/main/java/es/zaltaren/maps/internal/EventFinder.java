/*
 * Finds the current building's first event whose holder reports being inside. It sets that
 * holder's active flag to the given value, clears its inside flag, writes the building back
 * through the provider and hands the holder to the callback. A null repository, a missing building
 * or no inside holder each call onError with a message instead.
 */
package es.zaltaren.maps.internal;

public class EventFinder {

    public CurrentBuildingProvider<BuildingState> repository;
    public EventFinder(CurrentBuildingProvider<BuildingState> repository) {
        this.repository = repository;
    }

    public void findActiveEvent(boolean active, Callback callback) {
        if (repository == null) {
            callback.onError("Repository can't be null");
            return;
        }
        BuildingState buildingState = repository.get();
        if (buildingState == null) {
            callback.onError("Not positioning building found");
            return;
        }
        for (GeofenceEventHolder holder : buildingState.events.items) {
            if(holder.isInside()) {
                holder.setActive(active);
                holder.setInside(false);
                // The building is written back before the callback runs, so the write happens
                // first on the success path.
                repository.set(buildingState);
                callback.onEventFound(holder);
                return;
            }
        }
        callback.onError("Not found actual event");
    }

    public interface Callback {
        void onEventFound(GeofenceEventHolder event);

        void onError(String errorMessage);
    }
}
