/*
 * Holds a list of user positions, created empty, from a given list, or by parsing a JSON object's
 * "features" array.
 */
package es.zaltaren.maps.internal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealTimeInfo {

    /**
     * Shared instance whose user list starts empty; getUsers returns that same list.
     */
    public static final RealTimeInfo EMPTY = new RealTimeInfo();

    public List<PositionInfo> users;

    public RealTimeInfo() {
        this.users = new ArrayList<>();
    }

    /**
     * buildingId is not read. Each entry of "features" becomes one user, in order. A missing "features"
     * key throws JSONException.
     */
    public RealTimeInfo(String buildingId,JSONObject json) throws JSONException {

        users = new ArrayList<>();

        JSONArray features = json.getJSONArray("features");

        for (int i = 0; i < features.length(); i++) {
            // A non-object entry makes getJSONObject throw JSONException, which ends the whole
            // parse.
            JSONObject feature = features.getJSONObject(i);
            PositionInfo userInfo = new PositionInfo(feature);
            users.add(userInfo);
        }
    }

    /**
     * Only users is kept; buildingId and userCount are not stored, and the list is held as given.
     */
    public RealTimeInfo(String buildingId, List<PositionInfo> users, long userCount) {
        this.users = users;
    }

    /**
     * Returns the held list itself.
     */
    public List<PositionInfo> getUsers() {
        return users;
    }

    @Override
    public String toString() {
        return "RealTimeInfo{" +
                "users=" + users +
                '}';
    }
}
