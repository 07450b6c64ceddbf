/*
 * Wraps one ZaltarenEvent with two flags, active and inside, and answers questions about it: its
 * name, its trigger floor and whether a location falls in its conversion circle. Two holders are
 * equal when their events are equal, so sets and maps key them by event alone and ignore the
 * flags. deactivateLater clears active after a minute on the Handler's thread.
 */
package es.zaltaren.maps.internal;

import android.os.Handler;

import es.zaltaren.sdk.model.cartography.Circle;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.v1.ZaltarenEvent;

/**
 * Tracks the state of one ZaltarenEvent: whether it is active and whether the user is inside.
 */
public class GeofenceEventHolder {

    public boolean active = false;
    public boolean inside = false;
    public Handler handler;

    public ZaltarenEvent event;

    public GeofenceEventHolder() {
        // The no-argument Handler binds to the calling thread's Looper, so the holder must be
        // built on a thread that has one.
        this.handler = new Handler();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isInside() {
        return inside;
    }

    public void setInside(boolean inside) {
        this.inside = inside;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || GeofenceEventHolder.class != o.getClass()) return false;

        GeofenceEventHolder that = (GeofenceEventHolder) o;

        return event.equals(that.event);
    }

    @Override
    public int hashCode() {
        return event.hashCode();
    }

    public void deactivateLater() {
        // An inactive holder posts nothing; each call on an active one queues its own 60000 ms
        // reset.
        if(!active) return;
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        active = false;
                    }
                },
                60000L);
    }

    public boolean hasConversion() {
        return this.event.getConversion() != null;
    }

    public int getFloorId() {
        // The trigger's floor identifier is parsed as an int; a non-numeric one throws
        // NumberFormatException.
        return Integer.parseInt(event.getTrigger().getCenter().getFloorIdentifier());
    }

    public String getName() {
        return event.getName();
    }

    public boolean containsLocation(Location location) {
        Circle area = event.getConversion();
        if (area == null) {
            return false;
        }

        // Only the X and Y of the Cartesian coordinates are compared; the floors of the location
        // and the circle are not checked.
        CartesianCoordinate center = area.getCenter().getCartesianCoordinate();
        Circle2D circle = new Circle2D(center.getX(), center.getY(), area.getRadius());
        CartesianCoordinate locationCoordinate = location.getCartesianCoordinate();
        Point2D point = new Point2D(locationCoordinate.getX(), locationCoordinate.getY());
        return circle.contains(point);
    }
}
