/*
 * Draws and maintains the map layers for one building level state (mapState): the floor plan
 * image, POI markers through MapMarkerController, geofence polygons, route lines with floor-change
 * markers, a calibration plan overlay and a trail of accuracy circles and direction lines for the
 * user position. Floor loading is asynchronous: loadFloorImage asks FloorMapLoader for the bitmap,
 * and its success callback places the image, refreshes the saved-point and POI markers, notifies
 * floorImagesListener and broadcasts a download status. lastRoute and floorChanges remember what
 * is drawn, so drawRoute redraws only when the route changes, and clearState resets them. Several
 * entry points do nothing below zoom 14, and release drops the image renderer and the context that
 * marker icons and broadcasts need.
 */
package es.zaltaren.maps.internal;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import es.zaltaren.maps.library.R;
import es.zaltaren.maps.library.ui.moduleInterface.LoadFloorImagesInterface;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Geofence;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.directions.Indication;
import es.zaltaren.sdk.model.directions.RouteStep;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Dimensions;
import es.zaltaren.wayfinding.LibrarySettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class BuildingMapController {
    /**
     * Accuracy circles, one added per location update, kept so clearCircles can remove them all.
     */
    public final List<Circle> circles = new ArrayList<>(0);
    /**
     * Direction lines from each previous user position to the next, removed together by
     * clearPolylines.
     */
    public final List<Polyline> polylines = new ArrayList<>(0);
    /**
     * Level state read by almost every method; its selectedFloor() can be null, and most callers
     * check for that.
     */
    public Level mapState;
    /**
     * Single marker reused by obtainMarker; once set, later show or hide calls move nothing and
     * only change its icon or visibility.
     */
    public Marker activeMarker;
    public Context context;
    /**
     * True until the first camera move after a location update, which zooms to 21; refreshOverlays
     * sets it back to true.
     */
    public boolean firstZoom = true;
    public FloorTileOverlayManager routeTracker;
    public GroundOverlayController imageRenderer;
    public final MapMarkerController navigation;
    public LibraryClusterManager markerFactory;
    public final AppPreferences preferences;
    public List<Marker> floorMarkers = new ArrayList<>();
    public LatLngBounds floorBounds;
    public GroundOverlay floorOverlay;
    /**
     * Previous user position; bearingTo and drawDirectionLine start from it, and it is null before
     * the first update and after clearUserTrail.
     */
    public Location userLocation;
    /**
     * Floor-change points currently drawn as markers, compared by value with the newly built list
     * in drawRoute.
     */
    public List<FloorChange> floorChanges = new ArrayList<>();
    /**
     * Polygons added by drawGeofence; every enabled drawGeofences call removes them from the map
     * before drawing again.
     */
    public List<Polygon> geofencePolygons = new ArrayList<>();
    public boolean geofencesEnabled;
    /**
     * Coloured geofences per floor; while null, loadFloorImage falls back to the repository's
     * geofences with a default colour, and drawGeofencesForFloor needs it set before it is called.
     */
    public Map<Floor, List<GeofenceWithColor>> geofencesByFloor = null;
    @Nullable
    public LoadFloorImagesInterface floorImagesListener;
    public final RouteRenderer routeCache;
    @Nullable
    public GroundOverlay routeOverlay;
    @Nullable
    public List<List<LatLng>> lastRoute;

    public BuildingMapController(Level building,
                                 Context context,
                                 MarkerBitmaps iconProvider,
                                 GroundOverlayController imageRenderer,
                                 boolean geofencesEnabled,
                                 LibrarySettings librarySettings,
                                 LibraryClusterManager markerFactory) {
        this.mapState = building;
        this.context = context;
        this.markerFactory = markerFactory;
        this.navigation = new MapMarkerController(context, librarySettings, markerFactory);
        this.imageRenderer = imageRenderer;
        // Preferences supply the saved point, the solid or patterned route style and whether
        // geofences are shown.
        this.preferences = AppPreferences.getInstance(context);
        BuildingRepository repository = BuildingRepository.getInstance();
        new BuildingLookup(repository);
        this.geofencesEnabled = geofencesEnabled;
        this.routeCache = new RouteRenderer();
        this.routeTracker = new FloorTileOverlayManager();
    }

    public void setFloorImagesListener(@Nullable LoadFloorImagesInterface listener) {
        floorImagesListener = listener;
    }

    public void setMapState(Level mapState) {
        this.mapState = mapState;
    }

    public boolean isActive() {
        return mapState.active;
    }

    public void updateCamera(int markerId, CameraController cameraController) {
        navigation.onMarkerClick(markerId, cameraController);
    }

    /**
     * The location is used only when no activeMarker exists yet; the marker gets the building icon
     * and the building id as its snippet.
     */
    public void showUserMarker(LatLng location, LibraryClusterManager markerFactory) {
        Marker marker = obtainMarker(location, markerFactory);
        marker.setIcon(
                BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                        context.getResources(), R.drawable.zaltaren_icono_buildings_3535)));
        marker.setSnippet(String.valueOf(this.mapState.buildingId));
        setMarkerVisible(marker, true);
        activeMarker = marker;
    }

    public void setGeofencesByFloor(Map<Floor, List<GeofenceWithColor>> geofencesByFloor) {
        this.geofencesByFloor = geofencesByFloor;
    }

    /**
     * Does nothing when no floor is selected; otherwise draws the stored coloured geofences for
     * that floor.
     */
    public void drawGeofencesForFloor(GoogleMap map) {
        LevelDisplay selectedFloor = mapState.selectedFloor();
        if(selectedFloor != null) {
            drawGeofences(geofencesByFloor.get(selectedFloor.floor), map);
        }
    }


    /**
     * May create the marker just to hide it, so a later showUserMarker reuses this one at its
     * first position.
     */
    public void hideUserMarker(LatLng location, LibraryClusterManager markerFactory) {
        Marker marker = obtainMarker(location, markerFactory);
        setMarkerVisible(marker, false);
        activeMarker = marker;
    }

    public void hideActiveMarker() {
        if (activeMarker == null) {
            return;
        }
        if (activeMarker.isVisible()) setMarkerVisible(activeMarker, false);
    }

    /**
     * withPlan also hides the floor image; POI markers, route lines, floor-change markers and the
     * calibration overlay are cleared in every case.
     */
    public void resetFloor(boolean withPlan) {
        if (imageRenderer != null && imageRenderer.overlay != null && withPlan) imageRenderer.overlay.setVisible(false);
        navigation.resetMarkers();
        clearRouteState();
        removeFloorOverlay();
    }

    /**
     * Returns at once when no floor is selected; the bitmap arrives later through the callback,
     * while route tiles and geofences below are drawn immediately.
     */
    public void loadFloorImage(GoogleMap map, LibraryClusterManager markerFactory, CameraController cameraController) {
        LevelDisplay floor = mapState.selectedFloor();
        if (floor == null || floor.floor == null) {
            return;
        }
        new FloorMapLoader(context, BitmapCache.getInstance())
                .loadFloorMap(floor.floor, new FloorMapLoader.BitmapCallback() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        // Removes any earlier floorOverlay so two floor images are not left
                        // stacked.
                        if (floorOverlay != null) {
                            floorOverlay.remove();
                            floorOverlay = null;
                        }
                        // Bounds must be set before applyFloorImage, which reads floorBounds
                        // rather than taking them as an argument.
                        floorBounds = currentBounds();
                        applyFloorImage(
                                map,
                                bitmap,
                                (float) mapState.building.getRotation().degrees());
                        updateRoute(markerFactory);
                        Map<Integer, PoiMarkerInfo> markersByFloor =
                                mapState.items.getItemsFor(floor.levelId);
                        // Markers are activated only while the preparer is still UNPREPARED.
                        boolean activate =
                                mapState.preparer.getState() == BuildingPreparer.PreparationState.UNPREPARED;
                        navigation.updateMarkers(
                                markersByFloor,
                                activate,
                                map,
                                cameraController);
                        // "-1" means no POI is selected; any other value must parse as an int or
                        // parseInt throws.
                        if (!mapState.poiId.equals("-1")){
                            navigation.selectMarkerById(Integer.parseInt(mapState.poiId));
                        }
                        onFloorImageLoaded(mapState, floor);
                        // Broadcast on both success and error, so receivers hear that the download
                        // attempt ended either way.
                        sendDownloadStatus();
                    }

                    @Override
                    public void onError() {
                        sendDownloadStatus();
                    }
                });
        routeTracker.showFloor(map, floor.floor.getIdentifier());

        Map<Floor, List<Geofence>> localGeofencesByFloor =
                BuildingRepository.getInstance().getGeofences(
                        String.valueOf(mapState.buildingId));

        // Coloured geofences take precedence; the repository ones are used only when no coloured
        // map has been set.
        if(geofencesByFloor != null) {
            drawGeofences(geofencesByFloor.get(floor.floor), map);
        } else if(localGeofencesByFloor != null) {
            drawGeofences(toGeofenceWrappers(localGeofencesByFloor.get(floor.floor)), map);
        }
    }

    /**
     * A null list gives an empty list; each geofence gets the same fill colour.
     */
    public List<GeofenceWithColor> toGeofenceWrappers(List<Geofence> geofences) {
        if (geofences == null) {
            return new ArrayList<>();
        } else {
            List<GeofenceWithColor> geofenceWrappers = new ArrayList<>();
            for (Geofence geofence : geofences) {
                // Default semi-transparent fill colour (ARGB)
                geofenceWrappers.add(
                        new GeofenceWithColor(2147090304, geofence));
            }
            return geofenceWrappers;
        }
    }

    public void refreshFloor(GoogleMap map, LibraryClusterManager markerFactory, CameraController cameraController) {
        updateFloor(map, markerFactory, cameraController);
    }

    /**
     * Uses mapState.zoomLevelValue, not the camera zoom; below 14 nothing changes, otherwise
     * markers and route are cleared before the reload so the new floor's markers are not wiped
     * afterwards.
     */
    public void updateFloor(GoogleMap map, LibraryClusterManager markerFactory, CameraController cameraController) {
        if (mapState.zoomLevelValue < 14.0) return;
        navigation.clearAllMarkers();
        resetFloor(false);
        loadFloorImage(map, markerFactory, cameraController);
    }

    /**
     * A circle is drawn on each call, but the camera moves only once a previous position exists,
     * because the bearing needs two points. First call: stores position P1. Second call with P2:
     * bearing from P1 to P2, animate to zoom 21, draw line P1 to P2, then store P2. Later calls
     * keep the current zoom.
     */
    public void onLocationUpdate(GoogleMap map, CameraController cameraController, LatLng userPosition) {
        if (map == null || userPosition == null) return;
        drawAccuracyCircle(map, userPosition);
        if (userLocation != null) {
            float bearing = bearingTo(userPosition);
            if (firstZoom) {
                moveCamera(map, cameraController, userPosition, bearing, 21);
                firstZoom = false;
            } else {
                moveCamera(
                        map,
                        cameraController,
                        userPosition,
                        bearing,
                        map.getCameraPosition().zoom);
            }
        }
        userLocation = new Location("location");
        userLocation.setLatitude(userPosition.latitude);
        userLocation.setLongitude(userPosition.longitude);
    }

    /**
     * drawDirectionLine reads userLocation, so the previous position must already be stored when
     * this runs.
     */
    public void moveCamera(
            GoogleMap gmap,
            CameraController cameraController,
            LatLng userLocation,
            float bearing,
            float zoom) {
        cameraController.animateCamera(
                CameraUpdateFactory.newCameraPosition(
                        new CameraPosition.Builder()
                                .target(userLocation)
                                .bearing(bearing)
                                .zoom(zoom)
                                .build()));
        drawDirectionLine(gmap, userLocation);
    }

    /**
     * With userLocation null the next location update only draws a circle and stores the position,
     * without moving the camera.
     */
    public void clearUserTrail() {
        clearCircles();
        clearPolylines();
        userLocation = null;
    }

    /**
     * Checks the camera zoom; markers are reset before the floor check, so they are cleared even
     * when no floor is selected. The calibration plan for the selected floor replaces the user
     * trail and the old overlay, and firstZoom is set so the next camera move zooms in again.
     */
    public void refreshOverlays(GoogleMap map) {
        if (map == null) return;
        float zoom = map.getCameraPosition().zoom;
        if (zoom < 14.0F) return;
        navigation.resetMarkers();
        List<CalibrationData> calibrations = mapState.preparer.getItems();
        LevelDisplay floor = mapState.selectedFloor();
        if (floor == null) return;
        List<CalibrationData> floorCalibrations = filterByFloor(floor.levelId, calibrations);
        clearUserTrail();
        removeFloorOverlay();
        drawFloorPlan(map, floorCalibrations);
        firstZoom = true;
    }

    public void setNavigationEnabled(boolean isEnabled) {
        LevelDisplay floor = mapState.selectedFloor();
        // Floor id 0 is passed when no floor is selected.
        int floorId = floor == null ? 0 : floor.levelId;
        navigation.refreshMarkersForFloor(isEnabled, floorId);
    }

    public void clearRouteState() {
        clearState(true);
    }

    /**
     * levelId is passed on as the marker id to select.
     */
    public void updateNavigation(boolean isActiveMap, int levelId) {
        if (isActiveMap) {
            navigation.selectMarkerById(levelId);
        } else {
            navigation.deselectMarker();
        }
    }

    public void showRoute() {
        navigation.selectMarkerById(Integer.parseInt(mapState.poiId));
    }

    /**
     * Returns at once when no floor is selected, and below zoom 14 clears the route and
     * floor-change markers. An empty point list leaves the previous route drawn; clearState(false)
     * keeps floor-change markers because they are rebuilt separately below.
     */
    public void drawRoute(NavigationRouteState route, GoogleMap map) {
        LevelDisplay floor = mapState.selectedFloor();
        if (floor == null) return;
        if(map.getCameraPosition().zoom < 14.0F) {
            clearState(true);
            return;
        }
        List<List<LatLng>> points = routeCache.getFloorPoints(route, floor);
        if (!points.equals(lastRoute) && !points.isEmpty()) {
            clearState(false);
            for (List<LatLng> path : points) {
                routeCache.drawRoute(
                        path,
                        map,
                        preferences.isPaintRouteWithSolidPattern());
            }
            lastRoute = points;
        }
        List<FloorChange> changePoints = buildFloorChanges(route, floor);
        // FloorChange compares by point and next level, so markers are redrawn only when some
        // change point or target level differs.
        if (!floorChanges.equals(changePoints)) {
            clearFloorMarkers();
            for (int i = 0; i < changePoints.size(); i++) {
                drawFloorChangeMarker(map, floor.levelNumber, changePoints.get(i));
            }
            floorChanges = changePoints;
        }
    }

    public void clearNavigation() {
        navigation.clearAllMarkers();
    }

    /**
     * Needs a selected floor; on that floor the navigation overlay is replaced by one plain marker
     * at the point.
     */
    public void addRouteMarker(int floorId, LatLng point, GoogleMap map) {
        if (mapState.selectedFloor().levelId == floorId) {
            Marker marker = markerFactory.addMarker(new MarkerOptions().position(point));
            navigation.clearOverlay();
            navigation.setOverlay(new FloorMarker(floorId, marker));
        }
    }

    public void resetNavigation() {
        navigation.clearOverlay();
    }

    public void onMapChanged(GoogleMap map) {
        clearRouteState();
    }

    /**
     * After this the context is null, so calls that read resources or broadcast can no longer be
     * made.
     */
    public void release() {
        if (imageRenderer != null) {
            imageRenderer.removeOverlay();
            imageRenderer = null;
        }
        context = null;
    }

    public void setMarkerVisible(Marker marker, boolean visible) {
        marker.setVisible(visible);
    }

    public Marker obtainMarker(LatLng position, LibraryClusterManager markerFactory) {
        if (activeMarker != null) return activeMarker;
        return createMarker(position, markerFactory);
    }

    /**
     * Every created marker gets the same fixed title.
     */
    public Marker createMarker(LatLng position, LibraryClusterManager markerFactory) {
        MarkerOptions options = new MarkerOptions().position(position);
        Marker marker = markerFactory.addMarker(options);
        marker.setTitle("marker title");
        return marker;
    }

    public void onFloorImageLoaded(Level building, LevelDisplay floor) {
        if (floorImagesListener != null) {
            floorImagesListener.onFloorImageLoaded(building.building, floor.floor);
        }
    }

    /**
     * Local broadcast with action "download_status" and download=true; it needs a non-null
     * context.
     */
    public void sendDownloadStatus() {
        Intent intent = new Intent("download_status");
        intent.putExtra("download", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void updateRoute(LibraryClusterManager markerFactory) {
        // An empty saved point clears the favourite marker; otherwise the stored string is parsed
        // into a SavedMapPoint and shown.
        if (preferences.getCustomSavedPoi().equals("")) {
            navigation.clearFavouritePosition();
        } else {
            SavedMapPoint point = new SavedMapPoint(preferences.getCustomSavedPoi());
            navigation.showFavouritePosition(point, markerFactory);
        }
    }

    /**
     * When geofences are disabled even the old polygons stay; otherwise they are removed, and new
     * ones are drawn only if the preference is on and the list is not null.
     */
    public void drawGeofences(
            List<GeofenceWithColor> geofences,
            GoogleMap map) {
        if (!geofencesEnabled) {
            return;
        }
        for (Polygon polygon : geofencePolygons) {
            polygon.remove();
        }

        if (preferences.isShowGeofences() && geofences != null) {
            for (GeofenceWithColor geofence : geofences) {
                drawGeofence(geofence, map);
            }
        }
    }

    /**
     * Polygons use a black 5 px stroke at z-index 10, above the circle (7) and direction line (6)
     * and below floor-change markers (16); a geofence without points adds nothing.
     */
    public void drawGeofence(GeofenceWithColor geofence, GoogleMap map) {
        PolygonOptions polygonOptions = new PolygonOptions();
        List<LatLng> coordinates = new ArrayList<>();
        for (Point polygonPoint : geofence.getGeofence().getPolygonPoints()) {
            coordinates.add(new LatLng(polygonPoint.getCoordinate().getLatitude(),
                    polygonPoint.getCoordinate().getLongitude()));
        }
        polygonOptions.addAll(coordinates);
        polygonOptions.strokeColor(Color.BLACK);
        polygonOptions.strokeWidth(5);
        polygonOptions.fillColor(geofence.getColor());
        polygonOptions.zIndex(10);

        if (!coordinates.isEmpty()) {
            geofencePolygons.add(map.addPolygon(polygonOptions));
        }
    }

    /**
     * Does nothing after release, when imageRenderer is null.
     */
    public void applyFloorImage(GoogleMap map, Bitmap bitmap, float rotation) {
        if (imageRenderer == null) return;
        imageRenderer.setImage(bitmap, floorBounds, rotation);
    }

    public LatLngBounds currentBounds() {
        return MapUtils.toLatLngBounds(mapState.building.getBounds());
    }

    /**
     * Circle of 1 m radius with no stroke, drawn above the direction line.
     */
    public void drawAccuracyCircle(GoogleMap gmap, LatLng userLocation) {
        CircleOptions options = new CircleOptions().center(userLocation)
                .fillColor(Color.argb(100, 30, 144, 255))
                .radius(1)
                .zIndex(7)
                .strokeWidth(0);
        Circle circle = gmap.addCircle(options);
        circles.add(circle);
    }

    public void drawDirectionLine(GoogleMap gmap, LatLng destiny) {
        PolylineOptions polylineOptions = new PolylineOptions()
                .add(new LatLng[]{
                        new LatLng(userLocation.getLatitude(), userLocation.getLongitude()), destiny})
                .color(Color.argb(50, 30, 144, 255))
                .width(30f)
                .zIndex(6);
        Polyline line = gmap.addPolyline(polylineOptions);
        polylines.add(line);
    }

    public void clearCircles() {
        if (circles.isEmpty()) return;
        for (Circle circle : circles) {
            circle.setVisible(false);
            circle.remove();
        }
        circles.clear();
    }

    public void clearPolylines() {
        if (polylines.isEmpty()) return;
        for (Polyline polyline : polylines) {
            polyline.setVisible(false);
            polyline.remove();
        }
        polylines.clear();
    }

    /**
     * Returns degrees east of true north from the stored previous position, which must be set.
     */
    public float bearingTo(LatLng point) {
        Location targetLocation = new Location("location");
        targetLocation.setLatitude(point.latitude);
        targetLocation.setLongitude(point.longitude);
        return userLocation.bearingTo(targetLocation);
    }

    /**
     * Keeps only the calibrations whose floor id equals levelId, in their original order.
     */
    public List<CalibrationData> filterByFloor(
            int levelId, List<CalibrationData> calibrations) {
        List<CalibrationData> floorCalibrations = new ArrayList<>(0);
        for (CalibrationData calibration : calibrations) {
            if (calibration.calibration.getFloorId() == levelId) {
                floorCalibrations.add(calibration);
            }
        }
        return floorCalibrations;
    }

    /**
     * Building width and height are rounded to whole units, and only calibrations with a file add
     * a point list; the resulting overlay is kept in routeOverlay for later removal.
     */
    public void drawFloorPlan(GoogleMap map, List<CalibrationData> planCalibrations) {
        Dimensions buildingDimensions = mapState.building.getDimensions();
        int dimensionWidth = (int) Math.round(buildingDimensions.getWidth());
        int dimensionHeight = (int) Math.round(buildingDimensions.getHeight());
        List<List<CartesianCoordinate>> overlayPoints = new ArrayList<>();
        for (CalibrationData item : planCalibrations) {
            if (item.calibration.getFile() != null) {
                overlayPoints.add(item.calibration.gtPoints());
            }
        }
        PolylineOverlay overlay = new PolylineOverlay(dimensionWidth,
                dimensionHeight,
                overlayPoints,
                1.5f,
                PolylineOverlay.DEFAULT_COLOR);
        routeOverlay = BuildingOverlayFactory.addBuildingOverlay(
                map,
                mapState.building,
                overlay,
                14);
    }

    /**
     * Removes each marker from the map, then starts a new empty list.
     */
    public void clearFloorMarkers() {
        for (Marker marker : floorMarkers) {
            marker.remove();
        }
        floorMarkers = new ArrayList<>();
    }

    /**
     * For each step starting on the selected floor (matched by levelId) whose next indication is
     * CHANGE_FLOOR, it scans forward through the chained floor changes. The point kept is the
     * start of the first step that is not a change, and the level is the last change's target.
     * Example: steps A(change to 2), B(change to 3), C(walk), D: from A the scan sets 2, then 3,
     * stops at C and adds (C's start, 3). The subList leaves out the final step, so a change at
     * the last step is skipped before lastLevel is unboxed, and a chain ending on the selected
     * levelNumber adds nothing.
     */
    public List<FloorChange> buildFloorChanges(NavigationRouteState route, LevelDisplay selectedFloor) {
        List<FloorChange> floorChanges = new ArrayList<>();
        List<RouteStep> routeSteps = route.getRoute().getSteps();
        for (RouteStep routeStep : routeSteps) {
            if (!routeStep.getFrom().getFloorIdentifier().equals(String.valueOf(selectedFloor.levelId)))
                continue;
            if (!route.getRoute()
                    .indicationForNextStep(routeStep.getId())
                    .getIndicationType()
                    .equals(Indication.Action.CHANGE_FLOOR)) {
                continue;
            }
            Point pointFromStep = null;
            Integer lastLevel = null;
            List<RouteStep> subRoutes = routeSteps.subList(
                    routeSteps.indexOf(routeStep),
                    routeSteps.size() - 1);
            for (RouteStep step : subRoutes) {
                Indication instruction = route.getRoute().indicationForNextStep(step.getId());
                pointFromStep = step.getFrom();
                if (!instruction.getIndicationType().equals(Indication.Action.CHANGE_FLOOR))
                    break;
                lastLevel = instruction.getNextLevel();
            }
            if (pointFromStep == null || selectedFloor.levelNumber == lastLevel) continue;
            floorChanges.add(new FloorChange(pointFromStep, lastLevel));
        }
        return floorChanges;
    }

    /**
     * A marker already at the same position is not added twice; the up icon is used when nextLevel
     * is above selectedFloor, otherwise the down icon.
     */
    public void drawFloorChangeMarker(
            GoogleMap map, int selectedFloor, FloorChange floorChange) {
        Point point = floorChange.getPoint();
        int nextLevel = floorChange.getNextLevel();
        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(point.getCoordinate().getLatitude(),
                point.getCoordinate().getLongitude()));
        for (Marker floorMarker : floorMarkers) {
            if (floorMarker.getPosition().equals(options.getPosition())) return;
        }

        Resources resources = context.getResources();
        int drawableId = (nextLevel > selectedFloor) ?
                R.drawable.zaltaren_ic_go_up :
                R.drawable.zaltaren_ic_go_down;
        BitmapDrawable bitmapDrawable = (BitmapDrawable) resources.getDrawable(drawableId);
        Bitmap b = bitmapDrawable.getBitmap();
        // The icon is scaled to a third and the text is sized to a third of that width: a 150×150
        // drawable becomes 50×50 with text size 16, and "2º" is drawn at x 30, y 18.5.
        b = Bitmap.createScaledBitmap(b, b.getWidth() / 3, b.getHeight() / 3, false);
        Bitmap bitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        String text = String.format(Locale.getDefault(), "%dº", nextLevel);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        bitmapDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        bitmapDrawable.draw(canvas);
        paint.setTextSize(b.getWidth() / 3);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        // Two-character labels such as "2º" start further right (60% of width) than longer ones
        // such as "-1º" (53%).
        float xPos = (text.length() == 2) ?
                (float) (b.getWidth() * 0.60) :
                (float) (b.getWidth() * 0.53);
        float yPos = (float) (b.getHeight() * 0.37);
        canvas.drawText(text, xPos, yPos, paint);

        options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        options.zIndex(16);
        Marker floorMarker = markerFactory.addMarker(options);
        this.floorMarkers.add(floorMarker);
    }

    /**
     * hideNavigation false clears only the route lines and lastRoute, keeping the floor-change
     * markers and their list.
     */
    public void clearState(boolean hideNavigation) {
        routeCache.clearRoutes();
        lastRoute = null;
        if(hideNavigation) {
            this.floorChanges.clear();
            clearFloorMarkers();
        }
    }

    /**
     * Does nothing when no calibration plan has been drawn.
     */
    public void removeFloorOverlay() {
        if (routeOverlay == null) {
            return;
        }
        routeOverlay.remove();
    }

    /**
     * A point where the route leaves the floor and the level it leads to; equals and hashCode use
     * both, which drawRoute relies on to compare lists.
     */
    public class FloorChange {
        public Point point;
        public int nextLevel;

        public FloorChange(Point point, int nextLevel) {
            this.point = point;
            this.nextLevel = nextLevel;
        }

        public Point getPoint() {
            return point;
        }

        public int getNextLevel() {
            return nextLevel;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) return true;
            if (object == null || FloorChange.class != object.getClass()) return false;

            FloorChange that = (FloorChange) object;

            if (nextLevel != that.nextLevel) return false;
            return point.equals(that.point);
        }

        @Override
        public int hashCode() {
            int result = point.hashCode();
            result = 31 * result + nextLevel;
            return result;
        }
    }

}
