package es.zaltaren.maps.internal;

import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.v1.ZaltarenEvent;

/**
 * Finds the first geofence event whose trigger circle contains the location on the selected floor,
 * marks it inside and notifies the listener.
 */
public class GeofenceTriggerDetector {

    public BuildingState session;
    public Location location;
    public CurrentBuildingProvider<BuildingState> listener;

    public GeofenceTriggerDetector(BuildingState building2, Location location, CurrentBuildingProvider<BuildingState> listener) {
        this.session = building2;
        this.location = location;
        this.listener = listener;
    }

    /**
     * Returns a new empty holder, never null, when session, location, event list or selected floor
     * is missing, or when nothing triggers.
     */
    public GeofenceEventHolder findTriggeredEvent() {
        GeofenceTriggerDetector geofenceTriggerDetector = this;
        GeofenceEventHolder eventHolder = new GeofenceEventHolder();
        if (geofenceTriggerDetector.session != null && geofenceTriggerDetector.location != null && geofenceTriggerDetector.session.navigation.items != null) {
            FloorItem floor = geofenceTriggerDetector.session.getSelectedFloor();
            if (floor == null) {
                return eventHolder;
            }

            Point2D locationPoint = new Point2D(
                    geofenceTriggerDetector.location.getPosition().getCartesianCoordinate().getX(),
                    geofenceTriggerDetector.location.getPosition().getCartesianCoordinate().getY());

            for (GeofenceEventHolder currentGeofenceEvent : geofenceTriggerDetector.session.navigation.items) {
                ZaltarenEvent event = currentGeofenceEvent.event;
                // An event already inside ends the whole scan, so events after it are not checked.
                if (currentGeofenceEvent.isInside()) break;
                // Trigger floors are identified by strings, so the floor index is compared as its
                // decimal text; index 3 matches "3".
                if (event.getTrigger().getCenter().getFloorIdentifier().equals(String.valueOf(floor.index))) {
                    Point2D eventCenter = new Point2D(event.getTrigger().getCenter().getCartesianCoordinate().getX(), event.getTrigger().getCenter().getCartesianCoordinate().getY());
                    float eventRadius = event.getTrigger().getRadius();
                    if (geofenceTriggerDetector.session.isInsideCircle(eventCenter, eventRadius, locationPoint)) {
                        // An active event whose circle holds the location also ends the scan with
                        // nothing triggered.
                        if (currentGeofenceEvent.isActive()) {
                            break;
                        }
                        // Set inside before notifying so the session handed to the listener
                        // already holds the new state, and the next call stops here.
                        currentGeofenceEvent.setInside(true);
                        geofenceTriggerDetector.listener.onUpdate(geofenceTriggerDetector.session);
                        return currentGeofenceEvent;
                    }
                }
            }
        }
        return eventHolder;
    }
}
