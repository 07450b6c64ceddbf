/*
 * View that shows or skips an event and supplies the Context used when reporting it.
 */
package es.zaltaren.maps.internal;

import android.content.Context;

public interface EventView {
    void showEvent(GeofenceEventHolder selected);

    void skipEvent();

    Context getEventContext();
}
