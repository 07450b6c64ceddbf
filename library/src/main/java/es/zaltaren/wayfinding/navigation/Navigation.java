/*
 * Exposes a navigation's lifecycle status, its non-null destination and a route that may be
 * absent.
 */
package es.zaltaren.wayfinding.navigation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import es.zaltaren.sdk.model.directions.Route;

public interface Navigation {

    enum Status {
        REQUESTED,
        STARTED,
        ERROR,
        DESTINATION_REACHED,
        CANCELED;

        Status() { }
    }
    @NonNull
    Status getStatus();

    @NonNull
    Destination getDestination();

    /**
     * Can return null, so callers must check before using the route.
     */
    @Nullable
    Route getRoute();

}
