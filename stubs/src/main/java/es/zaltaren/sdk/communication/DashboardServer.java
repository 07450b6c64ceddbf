// Stand-in for the maker's dashboard server: everything the SDK stand-in fetches is read with
// java.net.URL under the dashboard URL that the host sets (a file: URL of a folder is the server).
// This class reads those files, builds the SDK models from their JSON and answers the callers'
// handlers on the main looper. The folder format is described in SERVER-FORMAT.md / the README.
package es.zaltaren.sdk.communication;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.location.OutdoorLocationOptions;
import es.zaltaren.sdk.location.util.CoordinateConverter;
import es.zaltaren.sdk.model.URL;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Circle;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Geofence;
import es.zaltaren.sdk.model.cartography.Poi;
import es.zaltaren.sdk.model.cartography.PoiCategory;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.configuration.RemoteConfig;
import es.zaltaren.sdk.model.location.Angle;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.location.Dimensions;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.model.organization.OrganizationTheme;
import es.zaltaren.sdk.model.organization.ThemeColors;
import es.zaltaren.sdk.model.realtime.RealTimeData;
import es.zaltaren.sdk.utils.Handler;
import es.zaltaren.sdk.v1.ZaltarenEvent;

public final class DashboardServer {

    /**
     * A failed server read: the HTTP status where there is one (404 for a missing file, 402 while
     * the test switch says the licence expired), 0 when the server could not be reached at all.
     */
    public static class ServerException extends IOException {
        public final int code;

        public ServerException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final Map<String, Long> cacheTimes = new HashMap<>();
    private static final Map<String, String> cacheTexts = new HashMap<>();
    private static final List<String> eventNotifications = new ArrayList<>();
    private static volatile boolean licenceExpired;
    private static android.os.Handler mainHandler;

    private DashboardServer() {
    }

    // ---------------------------------------------------------------- licence switch, records

    static void setLicenceExpired(boolean expired) {
        licenceExpired = expired;
    }

    static synchronized void recordEventNotification(String line) {
        eventNotifications.add(line);
    }

    static synchronized List<String> eventNotifications() {
        return new ArrayList<>(eventNotifications);
    }

    // ---------------------------------------------------------------- reading

    /**
     * The URL of a path relative to the dashboard URL (a folder: a missing final "/" is added).
     */
    public static java.net.URL resolve(String path) throws IOException {
        String base = ZaltarenSdk.configuration().getDashboardURL();
        if (base == null || base.isEmpty()) {
            throw new ServerException(0, "No dashboard URL is set");
        }
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        return new java.net.URL(new java.net.URL(base), path);
    }

    /**
     * Reads a whole file (or HTTP answer) at an absolute URL, never from the cache.
     */
    public static byte[] readBytes(java.net.URL url) throws IOException {
        if (licenceExpired) {
            throw new ServerException(402, "The licence of this account has expired");
        }
        try {
            URLConnection connection = url.openConnection();
            if (connection instanceof HttpURLConnection) {
                int status = ((HttpURLConnection) connection).getResponseCode();
                if (status >= 400) {
                    throw new ServerException(status, "The server answered " + status + " for " + url);
                }
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } catch (ServerException e) {
            throw e;
        } catch (FileNotFoundException e) {
            throw new ServerException(404, "Not found: " + url);
        } catch (IOException e) {
            throw new ServerException(0, "Could not reach " + url + ": " + e.getMessage());
        }
    }

    /**
     * Reads a text file under the dashboard URL. A file read less than the configured cache age
     * ago is answered from memory; {@link #invalidateCache()} forgets them all.
     */
    public static String readText(String path) throws IOException {
        java.net.URL url = resolve(path);
        String key = url.toString();
        long maxAge = ZaltarenSdk.configuration().getCacheMaxAgeMs();
        long now = System.currentTimeMillis();
        synchronized (DashboardServer.class) {
            Long time = cacheTimes.get(key);
            if (!licenceExpired && time != null && now - time < maxAge) {
                return cacheTexts.get(key);
            }
        }
        String text = new String(readBytes(url), StandardCharsets.UTF_8);
        synchronized (DashboardServer.class) {
            cacheTimes.put(key, now);
            cacheTexts.put(key, text);
        }
        return text;
    }

    /**
     * Like {@link #readText(String)}, but a missing file (404) reads as the given text.
     */
    private static String readOptionalText(String path, String whenMissing) throws IOException {
        try {
            return readText(path);
        } catch (ServerException e) {
            if (e.code == 404) {
                return whenMissing;
            }
            throw e;
        }
    }

    static synchronized void invalidateCache() {
        cacheTimes.clear();
        cacheTexts.clear();
    }

    // ---------------------------------------------------------------- models

    /**
     * All buildings of the account (buildings.json).
     */
    public static List<Building> buildings() throws IOException {
        try {
            JSONArray array = new JSONArray(readText("buildings.json"));
            List<Building> buildings = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                buildings.add(building(array.getJSONObject(i)));
            }
            return buildings;
        } catch (JSONException e) {
            throw malformed("buildings.json", e);
        }
    }

    /**
     * The building with this identifier, or null when the account has none.
     */
    public static Building building(String identifier) throws IOException {
        for (Building building : buildings()) {
            if (building.getIdentifier().equals(identifier)) {
                return building;
            }
        }
        return null;
    }

    private static Building building(JSONObject json) throws JSONException {
        JSONObject center = json.getJSONObject("center");
        return new Building.Builder()
                .identifier(json.getString("id"))
                .name(json.optString("name", ""))
                .address(json.optString("address", ""))
                .infoHtml(json.optString("info_html", ""))
                .center(new Coordinate(center.getDouble("lat"), center.getDouble("lng")))
                .rotation(Angle.fromDegrees(json.optDouble("rotation", 0)))
                .dimensions(new Dimensions(json.getDouble("width"), json.getDouble("height")))
                .customFields(customFields(json))
                .build();
    }

    /**
     * The floors of a building (buildings/&lt;id&gt;/floors.json), in file order.
     */
    public static List<Floor> floors(String buildingIdentifier) throws IOException {
        String path = "buildings/" + buildingIdentifier + "/floors.json";
        try {
            JSONArray array = new JSONArray(readText(path));
            List<Floor> floors = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                String map = json.getString("map");
                floors.add(new Floor(json.getString("id"), buildingIdentifier, json.optString("name", ""),
                        json.getInt("level"),
                        new URL(resolve("buildings/" + buildingIdentifier + "/" + map).toString()),
                        customFields(json)));
            }
            return floors;
        } catch (JSONException e) {
            throw malformed(path, e);
        }
    }

    /**
     * The POI categories of the account (categories.json), by code.
     */
    public static Map<String, PoiCategory> categories() throws IOException {
        try {
            JSONArray array = new JSONArray(readOptionalText("categories.json", "[]"));
            Map<String, PoiCategory> categories = new HashMap<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                String code = json.getString("code");
                categories.put(code, new PoiCategory(code, json.optString("name", ""),
                        optUrl(json, "icon"), optUrl(json, "icon_selected")));
            }
            return categories;
        } catch (JSONException e) {
            throw malformed("categories.json", e);
        }
    }

    /**
     * The POIs of a building (buildings/&lt;id&gt;/pois.json): indoor ones (with a floor) first in
     * the first list, outdoor ones in the second.
     */
    public static List<List<Poi>> pois(Building building) throws IOException {
        String path = "buildings/" + building.getIdentifier() + "/pois.json";
        Map<String, PoiCategory> categories = categories();
        List<Poi> indoor = new ArrayList<>();
        List<Poi> outdoor = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(readOptionalText(path, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                boolean isIndoor = json.has("floor_id");
                Point position = isIndoor
                        ? indoorPoint(building, json.getString("floor_id"), json.getDouble("x"), json.getDouble("y"))
                        : new Point(new Coordinate(json.getDouble("lat"), json.getDouble("lng")));
                String code = json.optString("category", "");
                PoiCategory category = categories.containsKey(code)
                        ? categories.get(code) : new PoiCategory(code, "", null, null);
                Poi poi = new Poi.Builder(position)
                        .identifier(json.getString("id"))
                        .name(json.optString("name", ""))
                        .infoHtml(json.optString("info_html", ""))
                        .category(category)
                        .customFields(customFields(json))
                        .build();
                (isIndoor ? indoor : outdoor).add(poi);
            }
        } catch (JSONException e) {
            throw malformed(path, e);
        }
        List<List<Poi>> result = new ArrayList<>();
        result.add(indoor);
        result.add(outdoor);
        return result;
    }

    /**
     * The geofences of a building (buildings/&lt;id&gt;/geofences.json); polygons are given in
     * building-frame metres, and an open ring is closed with its first point.
     */
    public static List<Geofence> geofences(Building building) throws IOException {
        String path = "buildings/" + building.getIdentifier() + "/geofences.json";
        try {
            JSONArray array = new JSONArray(readOptionalText(path, "[]"));
            List<Geofence> geofences = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                String floorId = json.getString("floor_id");
                JSONArray polygon = json.getJSONArray("polygon");
                List<Point> points = new ArrayList<>();
                for (int j = 0; j < polygon.length(); j++) {
                    JSONArray xy = polygon.getJSONArray(j);
                    points.add(indoorPoint(building, floorId, xy.getDouble(0), xy.getDouble(1)));
                }
                // The SDK hands out closed rings (JTS polygons are built from them as they are).
                if (!points.isEmpty() && !points.get(0).equals(points.get(points.size() - 1))) {
                    points.add(points.get(0));
                }
                geofences.add(new Geofence(json.getString("id"), building.getIdentifier(), floorId,
                        json.optString("name", ""), points, json.optString("info_html", "")));
            }
            return geofences;
        } catch (JSONException e) {
            throw malformed(path, e);
        }
    }

    /**
     * The events of a building (buildings/&lt;id&gt;/events.json).
     */
    public static List<ZaltarenEvent> events(Building building) throws IOException {
        String path = "buildings/" + building.getIdentifier() + "/events.json";
        try {
            JSONArray array = new JSONArray(readOptionalText(path, "[]"));
            List<ZaltarenEvent> events = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                JSONObject conversion = json.optJSONObject("conversion");
                events.add(new ZaltarenEvent(json.getString("id"), building.getIdentifier(),
                        json.optString("name", ""), json.optString("html", ""),
                        circle(building, json.getJSONObject("trigger")),
                        conversion != null ? circle(building, conversion) : null));
            }
            return events;
        } catch (JSONException e) {
            throw malformed(path, e);
        }
    }

    private static Circle circle(Building building, JSONObject json) throws JSONException {
        return new Circle(indoorPoint(building, json.getString("floor_id"), json.getDouble("x"), json.getDouble("y")),
                (float) json.getDouble("radius"));
    }

    /**
     * The organisation theme (organization_theme.json); a missing file is an organisation without
     * a theme.
     */
    public static OrganizationTheme organizationTheme() throws IOException {
        try {
            JSONObject json = new JSONObject(readOptionalText("organization_theme.json", "{}"));
            JSONObject colors = json.optJSONObject("colors");
            return new OrganizationTheme(optUrl(json, "logo"),
                    colors != null ? new ThemeColors(colors.getString("primary"), colors.getString("secondary")) : null);
        } catch (JSONException e) {
            throw malformed("organization_theme.json", e);
        }
    }

    /**
     * The dashboard's positioning settings (remote_config.json) merged over the local request: a
     * key present in the file replaces the local value. Without a "location_request" object the
     * config has no request.
     */
    public static RemoteConfig remoteConfig(LocationRequest localRequest) throws IOException {
        try {
            JSONObject json = new JSONObject(readOptionalText("remote_config.json", "{}"));
            JSONObject remote = json.optJSONObject("location_request");
            if (remote == null) {
                return new RemoteConfig(null);
            }
            LocationRequest.Builder builder = localRequest != null
                    ? new LocationRequest.Builder(localRequest) : new LocationRequest.Builder();
            if (remote.has("use_wifi")) builder.useWifi(remote.getBoolean("use_wifi"));
            if (remote.has("use_ble")) builder.useBle(remote.getBoolean("use_ble"));
            if (remote.has("auto_enable_ble")) builder.autoEnableBleDuringPositioning(remote.getBoolean("auto_enable_ble"));
            if (remote.has("use_gps")) builder.useGps(remote.getBoolean("use_gps"));
            if (remote.has("use_gyro")) builder.useGyro(remote.getBoolean("use_gyro"));
            if (remote.has("use_compass")) builder.useCompass(remote.getBoolean("use_compass"));
            if (remote.has("use_barometer")) builder.useBarometer(remote.getBoolean("use_barometer"));
            if (remote.has("ignore_wifi_throttling")) builder.ignoreWifiThrottling(remote.getBoolean("ignore_wifi_throttling"));
            if (remote.has("use_locations_cache")) builder.useLocationsCache(remote.getBoolean("use_locations_cache"));
            if (remote.has("use_foreground_service")) builder.useForegroundService(remote.getBoolean("use_foreground_service"));
            if (remote.has("use_dead_reckoning")) builder.useDeadReckoning(remote.getBoolean("use_dead_reckoning"));
            if (remote.has("use_battery_saver")) builder.useBatterySaver(remote.getBoolean("use_battery_saver"));
            if (remote.has("use_global_location")) builder.useGlobalLocation(remote.getBoolean("use_global_location"));
            if (remote.has("indoor_provider")) builder.indoorProvider(LocationRequest.IndoorProvider.valueOf(remote.getString("indoor_provider")));
            if (remote.has("motion_mode")) builder.motionMode(LocationRequest.MotionMode.valueOf(remote.getString("motion_mode")));
            if (remote.has("smallest_displacement")) builder.smallestDisplacement((float) remote.getDouble("smallest_displacement"));
            if (remote.has("interval")) builder.interval(remote.getInt("interval"));
            if (remote.has("realtime_update_interval")) builder.realtimeUpdateInterval(LocationRequest.RealtimeUpdateInterval.valueOf(remote.getString("realtime_update_interval")));
            JSONObject outdoor = remote.optJSONObject("outdoor_location_options");
            if (outdoor != null) {
                OutdoorLocationOptions.Builder options = localRequest != null
                        ? new OutdoorLocationOptions.Builder(localRequest.getOutdoorLocationOptions())
                        : new OutdoorLocationOptions.Builder();
                if (outdoor.has("building_detector")) options.buildingDetector(OutdoorLocationOptions.BuildingDetector.valueOf(outdoor.getString("building_detector")));
                if (outdoor.has("center_position_in_building_during_transition")) options.centerPositionInBuildingDuringTransition(outdoor.getBoolean("center_position_in_building_during_transition"));
                if (outdoor.has("enable_open_sky_detector")) options.enableOpenSkyDetector(outdoor.getBoolean("enable_open_sky_detector"));
                if (outdoor.has("compute_interval")) options.computeInterval(outdoor.getInt("compute_interval"));
                if (outdoor.has("update_interval")) options.updateInterval(outdoor.getInt("update_interval"));
                if (outdoor.has("average_snr_threshold")) options.averageSnrThreshold((float) outdoor.getDouble("average_snr_threshold"));
                builder.outdoorLocationOptions(options.build());
            }
            return new RemoteConfig(builder.build());
        } catch (JSONException | IllegalArgumentException e) {
            throw malformed("remote_config.json", e);
        }
    }

    /**
     * The real-time body of a building (api/v1/realtime/building/&lt;id&gt;), read fresh.
     */
    public static byte[] realTimeBody(String buildingIdentifier) throws IOException {
        return readBytes(resolve("api/v1/realtime/building/" + buildingIdentifier));
    }

    /**
     * The real-time body turned into one Location per device: coordinates are [lat, lng],
     * local_coordinates building-frame metres, yaw radians.
     */
    public static RealTimeData realTimeData(String buildingIdentifier) throws IOException {
        String path = "api/v1/realtime/building/" + buildingIdentifier;
        try {
            JSONArray features = new JSONObject(new String(realTimeBody(buildingIdentifier), StandardCharsets.UTF_8))
                    .getJSONArray("features");
            List<Location> locations = new ArrayList<>();
            long now = System.currentTimeMillis();
            for (int i = 0; i < features.length(); i++) {
                JSONObject feature = features.getJSONObject(i);
                JSONArray coordinates = feature.getJSONObject("geometry").getJSONArray("coordinates");
                JSONObject properties = feature.getJSONObject("properties");
                JSONArray local = properties.getJSONArray("local_coordinates");
                Point position = new Point(buildingIdentifier, properties.getString("floor_id"),
                        new Coordinate(coordinates.getDouble(0), coordinates.getDouble(1)),
                        new CartesianCoordinate(local.getDouble(0), local.getDouble(1)));
                Angle yaw = Angle.fromRadians(properties.getDouble("yaw"));
                locations.add(new Location.Builder(now, "realtime", position, 0f)
                        .cartesianBearing(yaw, yaw)
                        .deviceId(feature.getString("id"))
                        .build());
            }
            return new RealTimeData(locations);
        } catch (JSONException e) {
            throw malformed(path, e);
        }
    }

    /**
     * A point of a building floor from building-frame metres.
     */
    public static Point indoorPoint(Building building, String floorIdentifier, double x, double y) {
        CartesianCoordinate cartesian = new CartesianCoordinate(x, y);
        Coordinate coordinate = new CoordinateConverter(building.getDimensions(), building.getCenter(),
                building.getRotation()).toCoordinate(cartesian);
        return new Point(building.getIdentifier(), floorIdentifier, coordinate, cartesian);
    }

    private static Map<String, String> customFields(JSONObject json) throws JSONException {
        JSONObject fields = json.optJSONObject("custom_fields");
        if (fields == null) {
            return Collections.emptyMap();
        }
        Map<String, String> map = new LinkedHashMap<>();
        Iterator<String> keys = fields.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fields.getString(key));
        }
        return map;
    }

    /**
     * A file named relative to the server folder, as an absolute URL; null when the key is absent.
     */
    private static URL optUrl(JSONObject json, String key) throws JSONException {
        if (json.isNull(key)) {
            return null;
        }
        try {
            return new URL(resolve(json.getString(key)).toString());
        } catch (IOException e) {
            throw new JSONException("Bad URL in " + key + ": " + e.getMessage());
        }
    }

    private static ServerException malformed(String path, Exception e) {
        return new ServerException(0, "Malformed " + path + ": " + e.getMessage());
    }

    // ---------------------------------------------------------------- answers

    public static Error toError(IOException e) {
        int code = e instanceof ServerException ? ((ServerException) e).code : 0;
        return new Error(code, String.valueOf(e.getMessage()), Error.Domain.COMMUNICATION);
    }

    /**
     * Runs on the main looper (in order with everything else posted there).
     */
    public static synchronized void post(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new android.os.Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    public static synchronized void postDelayed(Runnable runnable, long delayMs) {
        if (mainHandler == null) {
            mainHandler = new android.os.Handler(Looper.getMainLooper());
        }
        mainHandler.postDelayed(runnable, delayMs);
    }

    public static synchronized void cancel(Runnable runnable) {
        if (mainHandler != null) {
            mainHandler.removeCallbacks(runnable);
        }
    }

    public static <T> void succeed(final Handler<T> handler, final T result) {
        if (handler != null) {
            post(() -> handler.onSuccess(result));
        }
    }

    public static void fail(final Handler<?> handler, final Error error) {
        if (handler != null) {
            post(() -> handler.onFailure(error));
        }
    }

    static InputStream stream(byte[] bytes) {
        return new ByteArrayInputStream(bytes);
    }
}
