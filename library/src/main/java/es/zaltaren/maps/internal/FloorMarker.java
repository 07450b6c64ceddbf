/*
 * Wraps a map Marker together with the numeric id of its floor, so markers can be shown, hidden or
 * removed per floor. setVisible passes the flag straight through to the marker.
 */
package es.zaltaren.maps.internal;

import com.google.android.gms.maps.model.Marker;

public class FloorMarker {

    public int floorId;
    public Marker marker;

    public FloorMarker(int floorId, Marker marker) {

        this.floorId = floorId;
        this.marker = marker;
    }

    public void setVisible(boolean visible) {

        if (visible) {

            marker.setVisible(true);
            return;
        }

        marker.setVisible(false);
    }

    public void remove() {

        marker.remove();
    }

    public int getFloorId() {

        return floorId;
    }
}
