/*
 * Stand-in for the part of Google Play services that renders maps on a device: one map as the
 * renderer keeps it behind com.google.android.gms.maps.GoogleMap (its camera, projection, UI
 * settings, listeners and the objects added to it), in memory, with the user's taps and
 * gestures as calls a test makes. Nothing is drawn.
 */
package es.zaltaren.standin.maps;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzad;
import com.google.android.gms.maps.internal.zzan;
import com.google.android.gms.maps.internal.zzar;
import com.google.android.gms.maps.internal.zzat;
import com.google.android.gms.maps.internal.zzav;
import com.google.android.gms.maps.internal.zzax;
import com.google.android.gms.maps.internal.zzd;
import com.google.android.gms.maps.internal.zzp;
import com.google.android.gms.maps.internal.zzt;
import com.google.android.gms.internal.maps.zzah;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.google.android.gms.maps.GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION;
import static com.google.android.gms.maps.GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION;
import static com.google.android.gms.maps.GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE;
import static es.zaltaren.standin.maps.StandInCameraUpdate.WebMercator;

/**
 * One map. The real GoogleMap forwards to {@link #delegate}; a test reads the state here and
 * acts as the user with {@link #clickMarker}, {@link #clickInfoWindow}, {@link #clickMap},
 * {@link #longClickMap} and {@link #moveCameraByGesture}.
 * <p>
 * As on a device, getMapAsync, camera events and the end of camera animations arrive later on
 * the main thread: moveCamera changes the camera at once and posts started (reason 3), move and
 * idle; animateCamera posts started, then after its duration (none given: the next main-looper
 * pass) sets the camera and calls move, the callback's onFinish and idle. A new move or
 * animation, or stopAnimation, cancels the running animation (onCancel). Cameras are clamped to
 * the min/max zoom preferences and the target bounds. The user's actions call the listeners at
 * once.
 */
public final class StandInMap {

    /** Zoom limits of the renderer for a normal map; the preferences start and reset to these. */
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private static final String[] GESTURES = {"RotateGesturesEnabled", "ScrollGesturesEnabled", "TiltGesturesEnabled", "ZoomGesturesEnabled"};

    final IGoogleMapDelegate delegate;
    private final IProjectionDelegate projection;
    private final IUiSettingsDelegate uiSettingsDelegate;
    private final Context context;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    private volatile View view;
    private volatile CameraPosition camera;
    private volatile int[] padding = {0, 0, 0, 0};
    private volatile float minZoomPreference = MIN_ZOOM;
    private volatile float maxZoomPreference = MAX_ZOOM;
    private volatile LatLngBounds targetBounds;
    private int mapType = GoogleMap.MAP_TYPE_NORMAL;
    private boolean buildingsEnabled = true;
    private boolean indoorEnabled = true;
    private MapStyleOptions mapStyle;
    private final Map<String, Boolean> uiSettings = new ConcurrentHashMap<>();

    private final List<StandInMapObject> objects = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> idCounters = new HashMap<>();
    private volatile StandInMarker infoWindowMarker;
    private Animation animation;

    // Listener wrappers the real GoogleMap hands over (null when cleared). The info window
    // long-click and drag listeners and the adapter are kept only: nothing drags a marker and no
    // info window is drawn.
    private zzan onMapClick;
    private zzar onMapLongClick;
    private zzav onMarkerClick;
    private zzp onCameraIdle;
    private zzt onCameraMove;
    private com.google.android.gms.maps.internal.zzv onCameraMoveStarted;
    private zzad onInfoWindowClick;
    private com.google.android.gms.maps.internal.zzah onInfoWindowLongClick;
    private zzax onMarkerDrag;
    private com.google.android.gms.maps.internal.zzi infoWindowAdapter;

    StandInMap(Context context, CameraPosition initialCamera) {
        this.context = context;
        this.camera = initialCamera != null ? initialCamera : CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
        uiSettings.put("CompassEnabled", true);
        uiSettings.put("IndoorLevelPickerEnabled", true);
        uiSettings.put("MapToolbarEnabled", true);
        uiSettings.put("MyLocationButtonEnabled", true);
        uiSettings.put("ScrollGesturesEnabledDuringRotateOrZoom", true);
        uiSettings.put("ZoomControlsEnabled", false);
        for (String gesture : GESTURES) {
            uiSettings.put(gesture, true);
        }
        delegate = StandInProxies.create(IGoogleMapDelegate.class, this::handle);
        // The projection answers only getVisibleRegion, though the public Projection also converts
        // between screen points and LatLng with toScreenLocation and fromScreenLocation.
        projection = StandInProxies.create(IProjectionDelegate.class, (name, args) ->
                name.equals("getVisibleRegion") ? getVisibleRegion() : StandInProxies.UNHANDLED);
        uiSettingsDelegate = StandInProxies.create(IUiSettingsDelegate.class, this::handleUiSettings);
    }

    // Members of IGoogleMapDelegate (play-services-maps 19.0.0).
    private Object handle(String name, Object[] args) {
        switch (name) {
            case "getCameraPosition":
                return camera;
            case "moveCamera":
                moveCamera(update(args[0]));
                return null;
            case "animateCamera":
                animateCamera(update(args[0]), 0, null, REASON_DEVELOPER_ANIMATION);
                return null;
            case "animateCameraWithCallback":
                animateCamera(update(args[0]), 0, (zzd) args[1], REASON_DEVELOPER_ANIMATION);
                return null;
            case "animateCameraWithDurationAndCallback":
                animateCamera(update(args[0]), (Integer) args[1], (zzd) args[2], REASON_DEVELOPER_ANIMATION);
                return null;
            case "stopAnimation":
                cancelAnimation();
                return null;
            case "getProjection":
                return projection;
            case "getUiSettings":
                return uiSettingsDelegate;
            case "getMapType":
                return mapType;
            case "setMapType":
                mapType = (Integer) args[0];
                return null;
            case "setPadding":
                padding = new int[]{(Integer) args[0], (Integer) args[1], (Integer) args[2], (Integer) args[3]};
                return null;
            case "isBuildingsEnabled":
                return buildingsEnabled;
            case "setBuildingsEnabled":
                buildingsEnabled = (Boolean) args[0];
                return null;
            case "isIndoorEnabled":
                return indoorEnabled;
            case "setIndoorEnabled":
                indoorEnabled = (Boolean) args[0];
                return true;
            case "setMapStyle":
                mapStyle = (MapStyleOptions) args[0];
                // Any style is accepted and true is returned, whereas GoogleMap.setMapStyle
                // returns false when the style JSON has problems.
                return true;
            case "setMinZoomPreference":
                minZoomPreference = (Float) args[0];
                maxZoomPreference = Math.max(maxZoomPreference, minZoomPreference);
                return null;
            case "setMaxZoomPreference":
                maxZoomPreference = (Float) args[0];
                minZoomPreference = Math.min(minZoomPreference, maxZoomPreference);
                return null;
            case "resetMinMaxZoomPreference":
                minZoomPreference = MIN_ZOOM;
                maxZoomPreference = MAX_ZOOM;
                return null;
            case "setLatLngBoundsForCameraTarget":
                targetBounds = (LatLngBounds) args[0];
                return null;
            case "addMarker":
                return add(new StandInMarker(this, nextId("m"), (MarkerOptions) args[0])).delegate;
            case "addGroundOverlay":
                return add(new StandInGroundOverlay(this, nextId("go"), (GroundOverlayOptions) args[0])).delegate;
            case "addTileOverlay":
                return add(new StandInTileOverlay(this, nextId("to"), (TileOverlayOptions) args[0])).delegate;
            case "addPolyline":
                return add(new StandInPolyline(this, nextId("pl"), (PolylineOptions) args[0])).delegate;
            case "addPolygon":
                return add(new StandInPolygon(this, nextId("pg"), (PolygonOptions) args[0])).delegate;
            case "addCircle":
                return add(new StandInCircle(this, nextId("ci"), (CircleOptions) args[0])).delegate;
            case "clear":
                for (StandInMapObject object : objects) {
                    object.markRemoved();
                }
                objects.clear();
                infoWindowMarker = null;
                return null;
            case "setOnMapClickListener":
                onMapClick = (zzan) args[0];
                return null;
            case "setOnMapLongClickListener":
                onMapLongClick = (zzar) args[0];
                return null;
            case "setOnMarkerClickListener":
                onMarkerClick = (zzav) args[0];
                return null;
            case "setOnCameraIdleListener":
                onCameraIdle = (zzp) args[0];
                return null;
            case "setOnCameraMoveListener":
                onCameraMove = (zzt) args[0];
                return null;
            case "setOnCameraMoveStartedListener":
                onCameraMoveStarted = (com.google.android.gms.maps.internal.zzv) args[0];
                return null;
            case "setOnInfoWindowClickListener":
                onInfoWindowClick = (zzad) args[0];
                return null;
            case "setOnInfoWindowLongClickListener":
                onInfoWindowLongClick = (com.google.android.gms.maps.internal.zzah) args[0];
                return null;
            case "setOnMarkerDragListener":
                onMarkerDrag = (zzax) args[0];
                return null;
            case "setInfoWindowAdapter":
                infoWindowAdapter = (com.google.android.gms.maps.internal.zzi) args[0];
                return null;
            default:
                return StandInProxies.UNHANDLED;
        }
    }

    // Members of IUiSettingsDelegate: setXxx stores the flag Xxx, isXxx reads it.
    private Object handleUiSettings(String name, Object[] args) {
        if (name.equals("setAllGesturesEnabled")) {
            for (String gesture : GESTURES) {
                uiSettings.put(gesture, (Boolean) args[0]);
            }
            return null;
        }
        if (name.startsWith("set")) {
            uiSettings.put(name.substring(3), (Boolean) args[0]);
            return null;
        }
        if (name.startsWith("is")) {
            return uiSettings.get(name.substring(2));
        }
        return StandInProxies.UNHANDLED;
    }

    private static StandInCameraUpdate update(Object wrapper) {
        return (StandInCameraUpdate) ObjectWrapper.unwrap((IObjectWrapper) wrapper);
    }

    private synchronized String nextId(String prefix) {
        Integer next = idCounters.get(prefix);
        next = next == null ? 0 : next;
        idCounters.put(prefix, next + 1);
        return prefix + next;
    }

    private StandInMapObject add(StandInMapObject object) {
        objects.add(object);
        return object;
    }

    void removeObject(StandInMapObject object) {
        objects.remove(object);
        if (infoWindowMarker == object) {
            infoWindowMarker = null;
        }
    }

    /** The view the map view or fragment shows; its size is the map's size. */
    View createView(Context viewContext) {
        View created = new FrameLayout(viewContext);
        view = created;
        return created;
    }

    /** getMapAsync: the map is handed over later on the main thread. */
    void deliver(final zzat callback) {
        mainThread.post(() -> StandInProxies.call(() -> callback.zzb(delegate)));
    }

    void showInfoWindow(StandInMarker marker) {
        infoWindowMarker = marker;
    }

    void hideInfoWindow(StandInMarker marker) {
        if (infoWindowMarker == marker) {
            infoWindowMarker = null;
        }
    }

    // --- camera

    private CameraPosition clamp(CameraPosition position) {
        float zoom = Math.max(minZoomPreference, Math.min(maxZoomPreference, position.zoom));
        LatLng target = position.target;
        LatLngBounds bounds = targetBounds;
        if (bounds != null && !bounds.contains(target)) {
            double latitude = Math.max(bounds.southwest.latitude, Math.min(bounds.northeast.latitude, target.latitude));
            double longitude = target.longitude;
            if (bounds.southwest.longitude <= bounds.northeast.longitude) {
                longitude = Math.max(bounds.southwest.longitude, Math.min(bounds.northeast.longitude, longitude));
            } else if (longitude < bounds.southwest.longitude && longitude > bounds.northeast.longitude) {
                // Bounds across the antimeridian: the nearer of the two edges.
                longitude = bounds.southwest.longitude - longitude < longitude - bounds.northeast.longitude
                        ? bounds.southwest.longitude : bounds.northeast.longitude;
            }
            target = new LatLng(latitude, longitude);
        }
        return new CameraPosition(target, zoom, position.tilt, position.bearing);
    }

    private void moveCamera(StandInCameraUpdate update) {
        cancelAnimation();
        camera = clamp(update.apply(camera, density()));
        mainThread.post(() -> {
            notifyMoveStarted(REASON_DEVELOPER_ANIMATION);
            notifyMove();
            notifyIdle();
        });
    }

    private void animateCamera(StandInCameraUpdate update, int durationMs, zzd callback, final int reason) {
        cancelAnimation();
        Animation started = new Animation(clamp(update.apply(camera, density())), callback);
        animation = started;
        mainThread.post(() -> notifyMoveStarted(reason));
        mainThread.postDelayed(started, durationMs);
    }

    private void cancelAnimation() {
        Animation running = animation;
        if (running != null) {
            animation = null;
            mainThread.removeCallbacks(running);
            if (running.callback != null) {
                StandInProxies.call(running.callback::zzb); // onCancel
            }
        }
    }

    private void notifyMoveStarted(int reason) {
        com.google.android.gms.maps.internal.zzv listener = onCameraMoveStarted;
        if (listener != null) {
            StandInProxies.call(() -> listener.zzb(reason));
        }
    }

    private void notifyMove() {
        zzt listener = onCameraMove;
        if (listener != null) {
            StandInProxies.call(listener::zzb);
        }
    }

    private void notifyIdle() {
        zzp listener = onCameraIdle;
        if (listener != null) {
            StandInProxies.call(listener::zzb);
        }
    }

    /** A running camera animation; it ends when the main looper runs it. */
    private final class Animation implements Runnable {
        final CameraPosition target;
        final zzd callback;

        Animation(CameraPosition target, zzd callback) {
            this.target = target;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (animation != this) {
                return;
            }
            animation = null;
            // The camera jumps to the target in one step and move is called once, whereas Play
            // services moves the camera through frames and calls onCameraMove repeatedly during an
            // animation.
            camera = target;
            notifyMove();
            if (callback != null) {
                StandInProxies.call(callback::zzc); // onFinish
            }
            notifyIdle();
        }
    }

    private Resources resources() {
        View current = view;
        return current != null ? current.getResources() : context.getResources();
    }

    private float density() {
        return resources().getDisplayMetrics().density;
    }

    /**
     * What the camera shows: the map view (the screen until it is laid out) less the padding,
     * centred on the camera target, in Web Mercator; bearing and tilt are not applied. May be
     * called off the main thread, as android-maps-utils does.
     */
    public VisibleRegion getVisibleRegion() {
        CameraPosition current = camera;
        int[] insets = padding;
        View shown = view;
        DisplayMetrics metrics = resources().getDisplayMetrics();
        int width = shown != null && shown.getWidth() > 0 ? shown.getWidth() : metrics.widthPixels;
        int height = shown != null && shown.getHeight() > 0 ? shown.getHeight() : metrics.heightPixels;
        double visibleWidth = Math.max(0, width - insets[0] - insets[2]);
        double visibleHeight = Math.max(0, height - insets[1] - insets[3]);
        double world = WebMercator.TILE_SIZE * metrics.density * Math.pow(2, current.zoom);
        double centerX = WebMercator.x(current.target.longitude) * world;
        double centerY = WebMercator.y(current.target.latitude) * world;
        double north = WebMercator.latitude(Math.max(0, centerY - visibleHeight / 2) / world);
        double south = WebMercator.latitude(Math.min(world, centerY + visibleHeight / 2) / world);
        double west;
        double east;
        if (visibleWidth >= world) {
            west = -180;
            east = 180 - 1e-9;
        } else {
            west = WebMercator.longitude((centerX - visibleWidth / 2) / world);
            east = WebMercator.longitude((centerX + visibleWidth / 2) / world);
        }
        LatLng nearLeft = new LatLng(south, west);
        LatLng nearRight = new LatLng(south, east);
        LatLng farLeft = new LatLng(north, west);
        LatLng farRight = new LatLng(north, east);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }

    // --- what a test reads

    /** A real GoogleMap over this map, as onMapReady hands out. */
    public GoogleMap asGoogleMap() {
        return new GoogleMap(delegate);
    }

    public View getView() {
        return view;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Whether a camera animation is running (it ends on a later main-looper pass). */
    public boolean isAnimating() {
        return animation != null;
    }

    public int getMapType() {
        return mapType;
    }

    /** Left, top, right, bottom in pixels. */
    public int[] getPadding() {
        return padding.clone();
    }

    public float getMinZoomPreference() {
        return minZoomPreference;
    }

    public float getMaxZoomPreference() {
        return maxZoomPreference;
    }

    /** The bounds the camera target is kept in, null for none. */
    public LatLngBounds getLatLngBoundsForCameraTarget() {
        return targetBounds;
    }

    public boolean isBuildingsEnabled() {
        return buildingsEnabled;
    }

    public boolean isIndoorEnabled() {
        return indoorEnabled;
    }

    public MapStyleOptions getMapStyle() {
        return mapStyle;
    }

    /** A UiSettings flag by its name without set/is, e.g. "CompassEnabled", "ZoomGesturesEnabled". */
    public boolean isUiSettingEnabled(String name) {
        return uiSettings.get(name);
    }

    /** The marker whose info window is shown, null for none. */
    public StandInMarker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** The markers on the map, in the order they were added. */
    public List<StandInMarker> markers() {
        return objectsOf(StandInMarker.class);
    }

    public List<StandInGroundOverlay> groundOverlays() {
        return objectsOf(StandInGroundOverlay.class);
    }

    public List<StandInTileOverlay> tileOverlays() {
        return objectsOf(StandInTileOverlay.class);
    }

    public List<StandInPolyline> polylines() {
        return objectsOf(StandInPolyline.class);
    }

    public List<StandInPolygon> polygons() {
        return objectsOf(StandInPolygon.class);
    }

    public List<StandInCircle> circles() {
        return objectsOf(StandInCircle.class);
    }

    private <T extends StandInMapObject> List<T> objectsOf(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (StandInMapObject object : objects) {
            if (type.isInstance(object)) {
                found.add(type.cast(object));
            }
        }
        return Collections.unmodifiableList(found);
    }

    // --- what the user does

    /**
     * The user taps a visible marker. The click listener (android-maps-utils' MarkerManager once
     * it has taken the slot) is asked; if it does not consume the click, the renderer does its
     * default: shows the marker's info window when it has a title and animates the camera to it
     * (reason 2). Returns whether the listener consumed the click.
     */
    public boolean clickMarker(StandInMarker marker) {
        if (marker.isRemoved() || !marker.isVisible()) {
            throw new IllegalStateException("A user cannot tap " + marker + ": it is not shown on the map");
        }
        zzav listener = onMarkerClick;
        boolean[] consumed = {false};
        if (listener != null) {
            StandInProxies.call(() -> consumed[0] = listener.zzb((zzah) marker.delegate));
        }
        if (!consumed[0]) {
            if (marker.getTitle() != null) {
                showInfoWindow(marker);
            }
            animateCamera(StandInCameraUpdate.newLatLng(marker.getPosition()), 0, null, REASON_API_ANIMATION);
        }
        return consumed[0];
    }

    /** The user taps the shown info window of a marker. */
    public void clickInfoWindow(StandInMarker marker) {
        if (infoWindowMarker != marker) {
            throw new IllegalStateException("A user cannot tap the info window of " + marker + ": it is not shown");
        }
        zzad listener = onInfoWindowClick;
        if (listener != null) {
            StandInProxies.call(() -> listener.zzb((zzah) marker.delegate));
        }
    }

    /** The user taps the map (not a marker) at a point; a shown info window closes. */
    public void clickMap(LatLng point) {
        infoWindowMarker = null;
        zzan listener = onMapClick;
        if (listener != null) {
            StandInProxies.call(() -> listener.zzb(point));
        }
    }

    /** The user presses the map at a point for long. */
    public void longClickMap(LatLng point) {
        zzar listener = onMapLongClick;
        if (listener != null) {
            StandInProxies.call(() -> listener.zzb(point));
        }
    }

    /**
     * The user pans, zooms, tilts or rotates the map to a camera: a running animation is
     * cancelled, only the parts whose gestures are enabled in the UI settings change, the camera
     * is clamped, and started (reason 1), move and idle are called.
     */
    public void moveCameraByGesture(CameraPosition to) {
        cancelAnimation();
        CameraPosition from = camera;
        camera = clamp(new CameraPosition(
                isUiSettingEnabled("ScrollGesturesEnabled") ? to.target : from.target,
                isUiSettingEnabled("ZoomGesturesEnabled") ? to.zoom : from.zoom,
                isUiSettingEnabled("TiltGesturesEnabled") ? to.tilt : from.tilt,
                isUiSettingEnabled("RotateGesturesEnabled") ? to.bearing : from.bearing));
        notifyMoveStarted(REASON_GESTURE);
        notifyMove();
        notifyIdle();
    }

    /** Ends a running camera animation now, as if its time had passed. */
    public void finishAnimation() {
        Animation running = animation;
        if (running != null) {
            mainThread.removeCallbacks(running);
            running.run();
        }
    }
}
