/*
 * Holds one position in both global coordinates (latitude, longitude) and local ones (x, y), with
 * heading (yaw) and floor id. It is built either from values directly or from a JSON object, and
 * is then read through getters only.
 */
package es.zaltaren.maps.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionInfo {

    public final String id;
    public final double x;
    public final double y;
    public final double latitude;
    public final double longitude;
    public final double yaw;
    public final String floorId;


    /**
     * Arguments come as latitude and longitude before x and y, not in field order, so callers must
     * not swap them.
     */
    public PositionInfo(String id, double latitude, double longitude, double x, double y, double yaw, String floorId) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.x = x;
        this.y = y;
        this.yaw = yaw;
        this.floorId = floorId;
    }

    /**
     * Expects an object with "id", a "geometry" object whose "coordinates" array holds at least
     * two numbers, and a "properties" object with "floor_id", "yaw" and a two-item
     * "local_coordinates" array. Any missing key or out-of-range index throws JSONException, so no
     * partly filled object escapes.
     */
    public PositionInfo(JSONObject currentPosition) throws JSONException {
        id = currentPosition.getString("id");
        JSONObject geometry = currentPosition.getJSONObject("geometry");
        JSONArray coordinates = geometry.getJSONArray("coordinates");

        // Item 0 of the coordinates array is taken as latitude and item 1 as longitude.
        latitude = coordinates.getDouble(0);
        longitude = coordinates.getDouble(1);
        JSONObject properties = currentPosition.getJSONObject("properties");
        floorId = properties.getString("floor_id");
        yaw = properties.getDouble("yaw");
        JSONArray localCoordinates = properties.getJSONArray("local_coordinates");
        x = localCoordinates.getDouble(0);
        y = localCoordinates.getDouble(1);
    }

    public String getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public String getFloorId() {
        return floorId;
    }

    @Override
    public String toString() {
        // The output leaves out id.
        final StringBuilder sb = new StringBuilder("User{");
        sb.append("latitude=").append(latitude);
        sb.append(", longitude=").append(longitude);
        sb.append(", x=").append(x);
        sb.append(", y=").append(y);
        sb.append(", yaw=").append(yaw);
        sb.append(", floorId='").append(floorId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
