/*
 * Single shared controller that requests a route and then runs navigation along it. requestRoute
 * marks the controller active, registers it with progressSource, builds a directions request from
 * the tag labels in settings and sends it. A successful result goes to the listener and starts
 * navigation with thresholds from settings. Optionally, the location engine is limited to the
 * route. requestCount tags each request, so that results of older requests and results after
 * stopRouteUpdates are dropped. stopRouteUpdates undoes all of this. setProgressSource and
 * setSettings must be called before requestRoute or stopRouteUpdates, because both fields are used
 * without a null check.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.Nullable;

import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.directions.DirectionsManager;
import es.zaltaren.sdk.directions.DirectionsModifier;
import es.zaltaren.sdk.directions.DirectionsOptions;
import es.zaltaren.sdk.directions.DirectionsRequest;
import es.zaltaren.sdk.directions.TagModifier;
import es.zaltaren.sdk.location.LocationParametersUpdate;
import es.zaltaren.sdk.location.LocationParametersUpdateListener;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.directions.Route;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.model.navigation.NavigationProgress;
import es.zaltaren.sdk.navigation.NavigationListener;
import es.zaltaren.sdk.navigation.NavigationManager;
import es.zaltaren.sdk.navigation.NavigationRequest;
import es.zaltaren.sdk.utils.Handler;

import java.util.ArrayList;

/**
 * Manager class for request of routes and navigation.
 */
public class NavigationController implements LocationProvider.LocationRegistryListener {

    public interface RouteListener extends NavigationListener, Handler<Route> {
    }

    public static final String TAG = "l9";
    /**
     * Created eagerly when the class loads; getInstance always returns this object.
     */
    @Nullable public static final NavigationController INSTANCE = new NavigationController();

    public LocationProvider progressSource;
    /**
     * Set by requestRoute and cleared by stopRouteUpdates, which does nothing while it is false.
     */
    public boolean active;
    @Nullable public RouteListener listener;
    /**
     * Incremented before each location parameters update, so each update sent to the location
     * manager carries a new id.
     */
    public int routeId = 0;
    /**
     * Generation counter; a result counts only while its request number still equals this value.
     */
    public int requestCount = 0;

    @Nullable public NavigationManager navigationManager;
    @Nullable public DirectionsManager directionsManager;
    @Nullable public RequestInterceptors requestCustomizer;
    public AppPreferences settings;
    public boolean outsideRoute;

    public static NavigationController getInstance() {
        return INSTANCE;
    }

    public void setProgressSource(LocationProvider progressSource) {
        this.progressSource = progressSource;
    }

    public void setSettings(AppPreferences settings) {
        this.settings = settings;
    }

    public void setNavigationManager(@Nullable NavigationManager navigationManager) {
        this.navigationManager = navigationManager;
    }

    public void setDirectionsManager(@Nullable DirectionsManager directionsManager) {
        this.directionsManager = directionsManager;
    }

    public void setRequestCustomizer(@Nullable RequestInterceptors requestCustomizer) {
        this.requestCustomizer = requestCustomizer;
    }

    /**
     * Request for requestRoute between two points in the map
     */
    public synchronized void requestRoute(final Location location, final Point destination,
            DirectionsRequest.AccessibilityMode accessibility, final boolean minimiceFloorChanges,
            final boolean forcePositioningPoiLocation, RouteListener listener) {
        // The flag and the listener registration take effect before the manager check, so they
        // hold even when the method returns at the check.
        active = true;
        progressSource.addListener(this);
        if (directionsManager == null || navigationManager == null) {
            return;
        }

        // Replaced before the request. Callbacks of an earlier request read this field when they
        // fire; once a newer request is made, they are dropped.
        this.listener = listener;
        // Pre-increment gives each request its own number. If requests 1 and 2 are made quickly,
        // the result of request 1 arrives when requestCount is 2 and is dropped.
        final int requestNumber = ++requestCount;
        // Stops navigation along any previous route before the new directions are requested.
        navigationManager.removeUpdates();

        ArrayList<TagModifier> prioritizedTags = new ArrayList<TagModifier>();
        ArrayList<TagModifier> avoidedTags = new ArrayList<TagModifier>();

        ArrayList<String> priorityLabels = settings.getPriorityLabels();
        ArrayList<String> avoidLabels = settings.getAvoidLabels();

        DirectionsOptions.Builder directionsOptionsBuilder = new DirectionsOptions.Builder();

        // Empty labels are skipped, so a list that holds only empty strings adds no modifier.
        for (String tag : priorityLabels) {
            if (!tag.isEmpty()) {
                prioritizedTags.add(new TagModifier.Builder().tag(tag).build());
            }
        }

        for (String tag : avoidLabels) {
            if (!tag.isEmpty()) {
                avoidedTags.add(new TagModifier.Builder().tag(tag).build());
            }
        }

        if (prioritizedTags.size() > 0) {
            DirectionsModifier directionsModifier = new DirectionsModifier.Builder()
                    .action(DirectionsModifier.Actions.PRIORITIZE)
                    .tags(prioritizedTags)
                    .build();
            directionsOptionsBuilder.prioritizeModifier(directionsModifier);
        }

        if (avoidedTags.size() > 0) {
            DirectionsModifier directionsModifier = new DirectionsModifier.Builder()
                    .action(DirectionsModifier.Actions.AVOID)
                    .tags(avoidedTags)
                    .build();
            directionsOptionsBuilder.avoidModifier(directionsModifier);
        }

        DirectionsRequest.Builder directionsBuilder;
        // With no usable tags, the request gets freshly built empty options instead of the options
        // builder.
        if (avoidedTags.isEmpty() && prioritizedTags.isEmpty()) {
            // No tags to avoid nor to prioritize (equivalent to no options)
            directionsBuilder = new DirectionsRequest.Builder()
                    .accessibilityMode(accessibility)
                    .minimizeFloorChanges(minimiceFloorChanges)
                    .from(location)
                    .to(destination)
                    .options(new DirectionsOptions.Builder().build());
        } else {
            directionsBuilder = new DirectionsRequest.Builder()
                    .accessibilityMode(accessibility)
                    .minimizeFloorChanges(minimiceFloorChanges)
                    .from(location)
                    .to(destination)
                    .options(directionsOptionsBuilder.build());
        }

        // When a customizer is set, it receives the builder and builds the request itself.
        final DirectionsRequest directionsRequest =
                requestCustomizer != null ? requestCustomizer.buildDirectionsRequest(directionsBuilder) : directionsBuilder.build();

        directionsManager.requestDirections(directionsRequest, new AuthErrorHandler<Route>() {
            @Override public synchronized void onSuccess(Route route) {
                // Read when the result arrives. After stopRouteUpdates has cleared listener, or a
                // newer request was made, late results are dropped and navigation is not started.
                Handler<Route> routeCallback = NavigationController.this.listener;
                if (routeCallback == null || requestNumber != requestCount) {
                    return;
                }
                // The route reaches the listener before navigation starts. The navigation request
                // below takes its thresholds from settings. Times in seconds become milliseconds
                // with the cast done before the multiplication, so 2.5 s for ignoring floor
                // changes gives 2000 ms.
                routeCallback.onSuccess(route);

                // Start navigation
                NavigationRequest.Builder navigationRequest =
                        new NavigationRequest.Builder()
                                .route(route)
                                .ignoreLowQualityLocations(settings.isIgnoreLowQualityLocations())
                                .distanceToIgnoreFirstIndication(settings.getNavigationDistanceToIgnoreFirstIndication())
                                .distanceToChangeIndicationThreshold(settings.getNavigationDistanceToNextIndication())
                                .distanceToChangeFloorThreshold(settings.getNavigationDistanceToChangeFloor())
                                .distanceToGoalThreshold(settings.getNavigationDistanceToGoal())
                                .indicationsInterval((long) settings.getNavigationIndicationsInterval() * 1000L) //Value of preference configured in secs
                                .outsideRouteThreshold(settings.getNavigationOutsideRouteThreshold())
                                .roundIndicationsStep((int) settings.getNavigationRoundIndications())
                                .timeToFirstIndication((long) settings.getNavigationTimeFirstIndication() * 1000L) //Value of preference configured in secs
                                .timeToIgnoreUnexpectedFloorChanges((int) settings.getNavigationTimeIgnorePlantChanges() * 1000); //Value of preference configured in secs

                //If we have set the "Braze to the navigation path" setting, update the location params.
                if (settings.isDirectionsUseRouteToAdjustLocation()) {
                    final LocationParametersUpdate.Builder builder =
                            new LocationParametersUpdate.Builder();
                    // Scopes the update to the building of the route's origin.
                    builder.buildingIdentifier(
                            directionsRequest.getFrom().getBuildingIdentifier());
                    builder.locationDelimitedByRoute(true);
                    // A new id each time, so this route's points replace any earlier route set.
                    builder.routeId(++routeId);
                    builder.addRoutePoints(route.points());

                    ZaltarenSdk.locationManager()
                            .updateLocationParameters(builder.build(), new LocationParametersUpdateListener() {
                                @Override public void onApplied(LocationParametersUpdate update) {
                                    new StringBuilder().append("Updating route points: Sucessfully processed update:")
                                            .append(update);
                                }

                                @Override public void onError(es.zaltaren.sdk.error.Error error) {
                                    new StringBuilder().append("Updating route points: Failed with error: ").append(error);
                                }
                            });
                }

                final NavigationRequest request = requestCustomizer != null ? requestCustomizer
                        .buildNavigationRequest(navigationRequest) : navigationRequest.build();
                // Navigation events go to navigationListener, which forwards progress to
                // progressSource rather than to the route listener.
                navigationManager.requestNavigationUpdates(request, navigationListener);
            }

            @Override public synchronized void onFailure(es.zaltaren.sdk.error.Error error) {
                Handler<Route> routeCallback = NavigationController.this.listener;
                // Same guard as onSuccess; only a failure of the current request reaches the
                // listener and then stops all route updates.
                if (routeCallback == null || requestNumber != requestCount) {
                    return;
                }
                routeCallback.onFailure(error);
                stopRouteUpdates();
            }
        });
    }

    /**
     * Stop route request and navigation
     */
    public synchronized void stopRouteUpdates() {
        // Returns early when not active, so a second call in a row does nothing.
        if (directionsManager == null || navigationManager == null || !active) {
            return;
        }

        //If we have set the "Braze to the navigation path" setting, update the location params.
        if (settings.isDirectionsUseRouteToAdjustLocation()) {
            final LocationParametersUpdate.Builder builder =
                    new LocationParametersUpdate.Builder();
            // Lifts the route limit with a new routeId; no route points are sent.
            builder.locationDelimitedByRoute(false);
            builder.routeId(++routeId);

            ZaltarenSdk.locationManager()
                    .updateLocationParameters(builder.build(), new LocationParametersUpdateListener() {
                        @Override public void onApplied(LocationParametersUpdate update) {
                            new StringBuilder().append("Disabling route update: Sucessfully processed update:")
                                    .append(update);
                        }

                        @Override public void onError(es.zaltaren.sdk.error.Error error) {
                            new StringBuilder().append("Disabling route points: Failed with error: ").append(error);
                        }
                    });
        }

        // Cleared first, so route results and navigation events that arrive later find no listener
        // and are dropped.
        listener = null;
        navigationManager.removeUpdates();
        progressSource.removeListener(this);
        active = false;
    }

    /**
     * Passes every location to the navigation manager, whether or not navigation is active.
     */
    public void updateLocation(Location location) {
        if (directionsManager == null || navigationManager == null) {
            return;
        }
        navigationManager.updateWithLocation(location);
    }

    public boolean isActive() {
        return active;
    }

    public NavigationListener navigationListener = new NavigationListener() {

        @Override public synchronized void onProgress(final NavigationProgress progress) {
            // Any progress clears the outside-route flag, which onUserOutsideRoute sets.
            outsideRoute = false;
            progressSource.updateProgress(progress);
        }

        @Override public synchronized void onDestinationReached() {
            // Destination and outside-route events reach the listener only while a route is
            // active; after stopRouteUpdates they are dropped.
            if (listener == null) {
                return;
            }
            listener.onDestinationReached();
        }

        @Override public synchronized void onUserOutsideRoute() {
            outsideRoute = true;
            if (listener == null) {
                return;
            }
            listener.onUserOutsideRoute();
        }
    };

    @Override public void onUpdate(final Location location,
            @Nullable final NavigationProgress progress) {
        // Called while the controller is registered with progressSource; only progress is
        // forwarded, and the location is not used here.
        if (listener == null) {
            return;
        }
        if (progress != null) {
            listener.onProgress(progress);
        }
    }
}
