package es.zaltaren.maps.internal;

import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.v1.ZaltarenEvent;

/**
 * Finds the first geofence event whose trigger circle contains the location on the selected floor,
 * marks it inside and notifies the provider.
 */
public class GeofenceTriggerDetector {

    public BuildingState building;
    public Location location;
    public CurrentBuildingProvider<BuildingState> provider;

    public GeofenceTriggerDetector(BuildingState building, Location location, CurrentBuildingProvider<BuildingState> provider) {
        this.building = building;
        this.location = location;
        this.provider = provider;
    }

    /**
     * Returns a new empty holder, never null, when building, location, event list or selected floor
     * is missing, or when nothing triggers.
     */
    public GeofenceEventHolder findTriggeredEvent() {
        GeofenceEventHolder eventHolder = new GeofenceEventHolder();
        if (building != null && location != null && building.events.items != null) {
            FloorItem floor = building.getSelectedFloor();
            if (floor == null) {
                return eventHolder;
            }

            Point2D locationPoint = new Point2D(
                    location.getPosition().getCartesianCoordinate().getX(),
                    location.getPosition().getCartesianCoordinate().getY());

            for (GeofenceEventHolder currentGeofenceEvent : building.events.items) {
                ZaltarenEvent event = currentGeofenceEvent.event;
                // An event already inside ends the whole scan, so events after it are not checked.
                if (currentGeofenceEvent.isInside()) break;
                // Trigger floors are identified by strings, so the floor index is compared as its
                // decimal text; index 3 matches "3".
                if (event.getTrigger().getCenter().getFloorIdentifier().equals(String.valueOf(floor.index))) {
                    Point2D eventCenter = new Point2D(event.getTrigger().getCenter().getCartesianCoordinate().getX(), event.getTrigger().getCenter().getCartesianCoordinate().getY());
                    float eventRadius = event.getTrigger().getRadius();
                    if (building.isInsideCircle(eventCenter, eventRadius, locationPoint)) {
                        // An active event whose circle holds the location also ends the scan with
                        // nothing triggered.
                        if (currentGeofenceEvent.isActive()) {
                            break;
                        }
                        // Set inside before notifying so the building handed to the provider
                        // already holds the new state, and the next call stops here.
                        currentGeofenceEvent.setInside(true);
                        provider.onUpdate(building);
                        return currentGeofenceEvent;
                    }
                }
            }
        }
        return eventHolder;
    }
}
