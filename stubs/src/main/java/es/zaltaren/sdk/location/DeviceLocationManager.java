// Stand-in for the device side of the maker's positioning SDK (sensors, radios, positioning
// engine). It has no sensors: the positions it reports are the external locations the host adds
// and the steps of a walk handed to it (LocationManager.simulateWalk), turned into Locations in
// the building frame with the building data read from the dashboard server. Statuses follow the
// request's life: STARTING, STARTING_POSITIONING, CALCULATING, WIFI_SCAN_THROTTLED when Wi-Fi is
// used and the device throttles its scans, USER_NOT_IN_BUILDING when a position is outside the
// requested building, STOPPED. Everything is reported on the main looper.
package es.zaltaren.sdk.location;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.communication.DashboardServer;
import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.internal.debug.sensor.BeaconScan;
import es.zaltaren.sdk.internal.debug.sensor.WifiScan;
import es.zaltaren.sdk.location.util.CoordinateConverter;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.location.Angle;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Location;

public class DeviceLocationManager implements LocationManager {

    private static final DeviceLocationManager INSTANCE = new DeviceLocationManager();

    private final List<ExternalLocation> walk = new ArrayList<>();
    private final ArrayList<BeaconScan> beaconScans = new ArrayList<>();
    private final ArrayList<WifiScan> wifiScans = new ArrayList<>();

    private LocationListener listener;
    private LocationRequest request;
    private boolean running;
    private boolean positioning;
    private int session;
    private List<Building> buildings = new ArrayList<>();
    private Building building;
    private LocationStatus lastStatus;
    private LocationParametersUpdate parameters;
    private Runnable tick;

    public static DeviceLocationManager getInstance() {
        return INSTANCE;
    }

    synchronized void setWalk(List<ExternalLocation> steps) {
        walk.clear();
        if (steps != null) {
            walk.addAll(steps);
        }
        scheduleTick();
    }

    synchronized void setScans(List<BeaconScan> beacons, List<WifiScan> wifis) {
        beaconScans.clear();
        wifiScans.clear();
        if (beacons != null) {
            beaconScans.addAll(beacons);
        }
        if (wifis != null) {
            wifiScans.addAll(wifis);
        }
        scheduleTick();
    }

    @Override
    public synchronized void requestLocationUpdates(LocationRequest request, LocationListener listener) {
        reset();
        this.request = request;
        this.listener = listener;
        this.running = true;
        final int current = session;
        DashboardServer.post(() -> start(current));
    }

    /**
     * Loads the buildings (the positioning model of a real device) and reports the start.
     */
    private void start(int current) {
        LocationListener target;
        synchronized (this) {
            if (current != session) {
                return;
            }
            target = listener;
        }
        if (!status(current, target, LocationStatus.STARTING)) {
            return;
        }
        Error error = null;
        synchronized (this) {
            if (current != session) {
                return;
            }
            try {
                buildings = DashboardServer.buildings();
                String identifier = request.getBuildingIdentifier();
                building = identifier != null ? find(identifier) : null;
                if (identifier != null && building == null) {
                    error = new Error(8003, "No positioning model for building " + identifier, Error.Domain.LOCATION);
                }
            } catch (IOException e) {
                Error cause = DashboardServer.toError(e);
                error = cause.getCode() == 402 ? cause
                        : new Error(8004, "Building download error: " + cause.getMessage(), Error.Domain.COMMUNICATION);
            }
            if (error != null) {
                reset();
            } else {
                positioning = true;
            }
        }
        if (error != null) {
            target.onError(error);
            return;
        }
        if (!status(current, target, LocationStatus.STARTING_POSITIONING)
                || !status(current, target, LocationStatus.CALCULATING)) {
            return;
        }
        boolean throttled;
        synchronized (this) {
            throttled = current == session && !Boolean.FALSE.equals(request.useWifi()) && isWifiScanThrottled();
        }
        if (throttled && !status(current, target, LocationStatus.WIFI_SCAN_THROTTLED)) {
            return;
        }
        synchronized (this) {
            if (current == session) {
                scheduleTick();
            }
        }
    }

    @Override
    public void removeUpdates(LocationListener listener) {
        synchronized (this) {
            if (!running || this.listener != listener) {
                return;
            }
            reset();
        }
        listener.onStatusChanged(LocationStatus.STOPPED);
    }

    @Override
    public synchronized boolean isRunning() {
        return running;
    }

    @Override
    public synchronized void addExternalLocation(final ExternalLocation externalLocation) {
        if (!running) {
            return;
        }
        final int current = session;
        DashboardServer.post(() -> deliver(current, externalLocation, "external"));
    }

    /**
     * Keeps positions on the route while the update says so; an update without route limits
     * turns that off. Answered on the main looper.
     */
    @Override
    public void updateLocationParameters(final LocationParametersUpdate update,
                                         final LocationParametersUpdateListener listener) {
        synchronized (this) {
            parameters = update.isLocationDelimitedByRoute() ? update : null;
        }
        DashboardServer.post(() -> listener.onApplied(update));
    }

    // ------------------------------------------------------------------------------------------

    /**
     * Ends the current request (if any): later posts of it are dropped.
     */
    private void reset() {
        session++;
        running = false;
        positioning = false;
        listener = null;
        request = null;
        building = null;
        lastStatus = null;
        if (tick != null) {
            DashboardServer.cancel(tick);
            tick = null;
        }
    }

    private void scheduleTick() {
        if (tick != null || !positioning || (walk.isEmpty() && beaconScans.isEmpty() && wifiScans.isEmpty())) {
            return;
        }
        final int current = session;
        tick = new Runnable() {
            @Override
            public void run() {
                ExternalLocation step = null;
                synchronized (DeviceLocationManager.this) {
                    if (tick != this || current != session) {
                        return;
                    }
                    tick = null;
                    if (!walk.isEmpty()) {
                        step = walk.remove(0);
                    }
                    broadcastScans();
                }
                if (step != null) {
                    deliver(current, step, "simulated");
                }
                synchronized (DeviceLocationManager.this) {
                    if (current == session) {
                        scheduleTick();
                    }
                }
            }
        };
        Integer interval = request.getInterval();
        DashboardServer.postDelayed(tick, interval != null && interval > 0 ? interval : 1000);
    }

    private void broadcastScans() {
        Context context = ZaltarenSdk.getContext();
        if (context == null) {
            return;
        }
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        if (!beaconScans.isEmpty()) {
            broadcasts.sendBroadcast(new Intent("es.zaltaren.sdk.internal.debug.sensor.ACTION_SCANNED_BEACONS")
                    .putParcelableArrayListExtra("es.zaltaren.sdk.internal.debug.sensor.EXTRA_SCANNED_BEACONS",
                            new ArrayList<>(beaconScans)));
        }
        if (!wifiScans.isEmpty()) {
            broadcasts.sendBroadcast(new Intent("es.zaltaren.sdk.internal.debug.sensor.ACTION_SCANNED_APS")
                    .putParcelableArrayListExtra("es.zaltaren.sdk.internal.debug.sensor.EXTRA_SCANNED_APS",
                            new ArrayList<>(wifiScans)));
        }
    }

    /**
     * Turns a measured position into a Location of this device and reports it, or reports
     * USER_NOT_IN_BUILDING when positioning in a building and the position is outside it.
     */
    private void deliver(int current, ExternalLocation measured, String provider) {
        LocationListener target;
        Location location = null;
        boolean notInBuilding = false;
        synchronized (this) {
            if (current != session || !positioning) {
                return;
            }
            target = listener;
            Building measuredBuilding = measured.getBuildingIdentifier() != null
                    ? find(measured.getBuildingIdentifier()) : null;
            Float bearing = measured.getBearing();
            Point point;
            Angle cartesianBearing = null;
            if (measuredBuilding != null && measured.getFloorIdentifier() != null) {
                CoordinateConverter converter = new CoordinateConverter(measuredBuilding.getDimensions(),
                        measuredBuilding.getCenter(), measuredBuilding.getRotation());
                CartesianCoordinate cartesian = converter.toCartesianCoordinate(measured.getCoordinate());
                point = snapToRoute(measuredBuilding, measured.getFloorIdentifier(), cartesian,
                        new Point(measuredBuilding.getIdentifier(), measured.getFloorIdentifier(),
                                measured.getCoordinate(), cartesian));
                if (bearing != null) {
                    // As the project's own fake locations: the building-frame angle plus 90 degrees.
                    cartesianBearing = Angle.fromDegrees(converter.toAngle(Angle.fromDegrees(bearing)).degrees() + 90.0);
                }
            } else {
                point = new Point(measured.getCoordinate());
                if (bearing != null) {
                    cartesianBearing = Angle.fromDegrees(bearing);
                }
            }
            if (building != null && !isInside(point, building)) {
                notInBuilding = lastStatus != LocationStatus.USER_NOT_IN_BUILDING;
                if (notInBuilding) {
                    lastStatus = LocationStatus.USER_NOT_IN_BUILDING;
                }
            } else {
                Location.Builder builder = new Location.Builder(System.currentTimeMillis(), provider, point,
                        measured.getAccuracy())
                        .quality(Location.Quality.HIGH)
                        .deviceId(ZaltarenSdk.getDeviceID());
                if (bearing != null) {
                    builder.cartesianBearing(cartesianBearing, Angle.fromDegrees(bearing));
                }
                location = builder.build();
                lastStatus = null;
            }
        }
        if (location != null) {
            target.onLocationChanged(location);
        } else if (notInBuilding) {
            target.onStatusChanged(LocationStatus.USER_NOT_IN_BUILDING);
        }
    }

    /**
     * Indoor, in that building, and within its width x height rectangle.
     */
    private static boolean isInside(Point point, Building building) {
        if (point.isOutdoor() || !building.getIdentifier().equals(point.getBuildingIdentifier())) {
            return false;
        }
        CartesianCoordinate c = point.getCartesianCoordinate();
        return c.getX() >= 0 && c.getX() <= building.getDimensions().getWidth()
                && c.getY() >= 0 && c.getY() <= building.getDimensions().getHeight();
    }

    /**
     * While positions are limited to a route, moves the position to the closest point of the
     * route's legs on its floor; otherwise, or with no leg on that floor, keeps it.
     */
    private Point snapToRoute(Building measuredBuilding, String floorIdentifier, CartesianCoordinate c, Point point) {
        if (parameters == null || (parameters.getBuildingIdentifier() != null
                && !parameters.getBuildingIdentifier().equals(measuredBuilding.getIdentifier()))) {
            return point;
        }
        List<Point> route = parameters.getRoutePoints();
        CartesianCoordinate best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i + 1 < route.size(); i++) {
            Point a = route.get(i);
            Point b = route.get(i + 1);
            if (!floorIdentifier.equals(a.getFloorIdentifier()) || !floorIdentifier.equals(b.getFloorIdentifier())) {
                continue;
            }
            CartesianCoordinate p = closestOnSegment(c, a.getCartesianCoordinate(), b.getCartesianCoordinate());
            double distance = p.distanceTo(c);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = p;
            }
        }
        if (best == null) {
            return point;
        }
        CoordinateConverter converter = new CoordinateConverter(measuredBuilding.getDimensions(),
                measuredBuilding.getCenter(), measuredBuilding.getRotation());
        return new Point(measuredBuilding.getIdentifier(), floorIdentifier, converter.toCoordinate(best), best);
    }

    private static CartesianCoordinate closestOnSegment(CartesianCoordinate p, CartesianCoordinate a, CartesianCoordinate b) {
        double dx = b.getX() - a.getX();
        double dy = b.getY() - a.getY();
        double lengthSquared = dx * dx + dy * dy;
        double t = lengthSquared == 0 ? 0
                : ((p.getX() - a.getX()) * dx + (p.getY() - a.getY()) * dy) / lengthSquared;
        t = Math.max(0, Math.min(1, t));
        return new CartesianCoordinate(a.getX() + t * dx, a.getY() + t * dy);
    }

    /**
     * The device limits Wi-Fi scans (Android 9 and later) unless the developer option "Wi-Fi scan
     * throttling" (Settings.Global wifi_scan_throttle_enabled, on by default) is turned off.
     */
    private static boolean isWifiScanThrottled() {
        Context context = ZaltarenSdk.getContext();
        return context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && Settings.Global.getInt(context.getContentResolver(), "wifi_scan_throttle_enabled", 1) != 0;
    }

    private Building find(String identifier) {
        for (Building candidate : buildings) {
            if (candidate.getIdentifier().equals(identifier)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Reports a status of the request of that session; false when the request has ended.
     */
    private boolean status(int current, LocationListener target, LocationStatus status) {
        synchronized (this) {
            if (current != session) {
                return false;
            }
            lastStatus = status;
        }
        target.onStatusChanged(status);
        return true;
    }
}
