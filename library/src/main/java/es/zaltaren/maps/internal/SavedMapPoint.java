/*
 * Holds a point saved on one level of one building, with its geographic and cartesian positions,
 * name, description, creation date and an optional map marker. toJson and the String constructor
 * use the same keys, so a point can be stored as JSON and rebuilt later; toPoint converts it to
 * the SDK Point model. The marker is set separately through setMarker and is not written to JSON.
 */
package es.zaltaren.maps.internal;

import com.google.android.gms.maps.model.Marker;

import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A saved map point corresponds to a persisted position in any floor of any building
 */
public class SavedMapPoint {
    public int buildingId;
    public int levelId;
    public GeoPoint mapPosition;
    public CartesianCoordinate cartesianCoordinate;
    public Marker marker;
    public String name;
    public String description;
    public Date date;

    public SavedMapPoint(int buildingId, int levelId, GeoPoint latLng, CartesianCoordinate cartesianCoordinate, String name, String description) {
        this.levelId = levelId;
        this.buildingId = buildingId;
        this.mapPosition = latLng;
        this.cartesianCoordinate = cartesianCoordinate;
        this.name = name;
        this.description = description;
        // Stamps the creation time; the JSON constructor instead restores the stored date.
        date = Calendar.getInstance().getTime();
    }

    /**
     * Recreates a saved map point from the json stringified representation
     *
     * @param json json stringified saved map point
     */
    public SavedMapPoint(String json) {
        if (json == null || json.isEmpty()) {
            // With no JSON every field stays at its default: ids 0 and references null.
            return;
        }
        try {
            JSONObject savedPoint = new JSONObject(json);
            // Both nested objects are read before any field is set, so a missing one leaves all
            // fields at defaults; a later failure leaves the fields already assigned set.
            JSONObject latLngObject = savedPoint.getJSONObject("mapPosition");
            JSONObject corObject = savedPoint.getJSONObject("cartesianCoordinate");
            levelId = savedPoint.getInt("levelId");
            buildingId = savedPoint.getInt("buildingId");
            mapPosition = new GeoPoint(latLngObject.getDouble("latitude"), latLngObject.getDouble("longitude"));
            cartesianCoordinate = new CartesianCoordinate(corObject.getDouble("x"), corObject.getDouble("y"));
            name = savedPoint.getString("name");
            description = savedPoint.getString("description");
            date = DateUtils.parse(savedPoint.getString("date"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject toJson() {
        JSONObject savedPoint = new JSONObject();
        try {
            savedPoint.put("levelId", levelId);
            savedPoint.put("buildingId", buildingId);
            // Position is nested as an object with latitude and longitude, matching what the JSON
            // constructor reads.
            savedPoint.put("mapPosition", new JSONObject().put("latitude", mapPosition.latitude).put("longitude", mapPosition.longitude));
            savedPoint.put("cartesianCoordinate", new JSONObject().put("x", cartesianCoordinate.getX()).put("y", cartesianCoordinate.getY()));
            savedPoint.put("name", name);
            savedPoint.put("description", description);
            savedPoint.put("date", DateUtils.format(date));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On a JSONException the object is returned with only the keys put so far.
        return savedPoint;
    }

    /**
     * Needs a marker from setMarker first.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            marker.setVisible(true);
        } else {
            marker.setVisible(false);
        }
    }

    public void removeMarker() {
        // Removes the marker from the map; the field still holds the reference.
        marker.remove();
    }

    /**
     * Converts the SavedMapPoint to a Point object
     *
     * @return SDK point from the current SavedMapPoint
     */
    public Point toPoint() {
        // Point takes string ids, so each number becomes its decimal text, e.g. 12 becomes "12".
        String buildingIdString = String.valueOf(buildingId);
        String levelIdString = String.valueOf(levelId);
        return new Point(buildingIdString, levelIdString,
                new Coordinate(mapPosition.latitude, mapPosition.longitude),
                new CartesianCoordinate(cartesianCoordinate.getX(), cartesianCoordinate.getY()));
    }

    // Setters

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    // Getters

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Date getDate() {
        return date;
    }

    public Marker getMarker() {
        return marker;
    }

    public int getLevelId() {
        return levelId;
    }

    public int getBuildingId() {
        return buildingId;
    }

    public GeoPoint getMapPosition() {
        return mapPosition;
    }

    /**
     * Built from the building and level ids plus a fixed suffix, e.g. building 5, level 2 gives
     * "5-2-100000"; points on the same level share a key.
     */
    public String getUniqueKey() {
        return new StringBuilder()
                .append(buildingId)
                .append("-")
                .append(levelId)
                .append("-")
                .append(100000).toString();
    }
}
