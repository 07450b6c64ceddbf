/*
 * Collects interceptors for location, navigation and directions request builders and applies them
 * just before a request is built. Each build method hands the caller's builder to every
 * interceptor of its kind, in the order they were added, and then calls build on it, so the
 * request reflects all of their changes. The lists are plain ArrayLists that keep duplicates, and
 * clearInterceptors empties all three together.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.NonNull;

import es.zaltaren.maps.library.domain.interceptor.Interceptor;
import es.zaltaren.sdk.directions.DirectionsRequest;
import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.navigation.NavigationRequest;

import java.util.ArrayList;
import java.util.List;

public class RequestInterceptors {

    /**
     * Adding the same interceptor twice makes it run twice per build.
     */
    public List<Interceptor<LocationRequest.Builder>> locationInterceptors = new ArrayList<>();
    public List<Interceptor<NavigationRequest.Builder>> navigationInterceptors = new ArrayList<>();
    public List<Interceptor<DirectionsRequest.Builder>> directionInterceptors = new ArrayList<>();

    public void addLocationInterceptor(Interceptor<LocationRequest.Builder> interceptor) {
        locationInterceptors.add(interceptor);
    }

    public void addNavigationInterceptor(Interceptor<NavigationRequest.Builder> interceptor) {
        navigationInterceptors.add(interceptor);
    }

    public void addDirectionsInterceptor(Interceptor<DirectionsRequest.Builder> interceptor) {
        directionInterceptors.add(interceptor);
    }

    public LocationRequest buildLocationRequest(@NonNull LocationRequest.Builder locationRequestBuilder) {
        for (Interceptor<LocationRequest.Builder> interceptor : locationInterceptors) {
            // Interceptors change the builder in place, so each one sees the edits made by those
            // before it; with no interceptors, the builder is built unchanged.
            interceptor.handle(locationRequestBuilder);
        }
        return locationRequestBuilder.build();
    }

    public NavigationRequest buildNavigationRequest(@NonNull NavigationRequest.Builder navigationRequestBuilder) {
        for (Interceptor<NavigationRequest.Builder> interceptor : navigationInterceptors) {
            interceptor.handle(navigationRequestBuilder);
        }
        return navigationRequestBuilder.build();
    }

    public DirectionsRequest buildDirectionsRequest(@NonNull DirectionsRequest.Builder directionsRequestBuilder) {
        for (Interceptor<DirectionsRequest.Builder> interceptor : directionInterceptors) {
            interceptor.handle(directionsRequestBuilder);
        }
        return directionsRequestBuilder.build();
    }

    /**
     * After this, builds apply no interceptors until new ones are added.
     */
    public void clearInterceptors() {
        locationInterceptors.clear();
        navigationInterceptors.clear();
        directionInterceptors.clear();
    }
}
