package es.zaltaren.maps.internal;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import java.util.List;

public class DeepLinkParser {

    /**
     * Factory method to create a new parser instance.
     *
     * @return a new {@link DeepLinkParser} instance.
     */
    public static DeepLinkParser create() {
        return new DeepLinkParser();
    }

    /**
     * Parses an intent and attempts to extract POI-related deep link data.
     * This method checks for:
     * <ul>
     * <li>A valid {@code ACTION_VIEW} intent.</li>
     * <li>A URI with the {@code zaltaren} scheme and {@code show_poi} host.</li>
     * </ul>
     *
     * @param intent The incoming {@link Intent} from the system or another app.
     * @return A {@link PoiIntentData} object containing the parsed information, or {@code null} if the intent does not match the expected deep link format.
     */
    @Nullable
    public PoiIntentData parseIntent(@Nullable Intent intent) {
        // Check for null intent.
        if (intent == null) {
            return null;
        }

        // Check for the correct action.
        String action = intent.getAction();
        // Putting the constant first makes a null action an ordinary mismatch instead of a
        // NullPointerException.
        if (!Intent.ACTION_VIEW.equals(action)) {
            return null;
        }

        // Get the data URI from the intent.
        Uri data = intent.getData();
        if (data == null) {
            return null;
        }

        // Check for the correct scheme and host.
        if (!"zaltaren".equals(data.getScheme())) {
            return null;
        }
        if (!"show_poi".equals(data.getHost())) {
            return null;
        }

        // If all checks pass, parse the URI.
        return parseUri(data);
    }

    /**
     * Helper method to parse the URI and extract relevant data.
     * The building ID is read from the second path segment and the POI ID from the fourth.
     *
     * @param uri The URI to parse.
     * @return A {@link PoiIntentData} object with the extracted data, or {@code null} if the URI path is malformed.
     */
    public final PoiIntentData parseUri(Uri uri) {
        // Extract path segments from the URI.
        List<String> pathSegments = uri.getPathSegments();

        // Check if the path is long enough to contain the required data.
        if (pathSegments.size() < 4) {
            // Segments 1 and 3 are read below, so a path with fewer than four segments would index
            // out of range.
            return null;
        }

        // Extract query parameters.
        boolean startRoute = uri.getBooleanQueryParameter("start_route", false);

        // Extract buildingId and poiId from the path segments.
        String buildingId = pathSegments.get(1);
        String poiId = pathSegments.get(3);

        // Return the parsed data.
        return new PoiIntentData(buildingId, poiId, startRoute);
    }

    /**
     * Data class to encapsulate the result of parsing a deep link intent.
     */
    public class PoiIntentData {
        /**
         * PoiIntentData is an inner, non-static class, so each instance needs an enclosing
         * DeepLinkParser.
         */
        public final String buildingId;
        public final String poiId;
        public final boolean startRoute;

        /**
         * Constructor for PoiIntentData.
         *
         * @param buildingId The ID of the building.
         * @param poiId The ID of the POI.
         * @param startRoute A boolean indicating if a route should be started.
         */
        public PoiIntentData(String buildingId, String poiId, boolean startRoute) {
            this.buildingId = buildingId;
            this.poiId = poiId;
            this.startRoute = startRoute;
        }

        /**
         * @return The building ID.
         */
        public String getBuildingId() {
            return buildingId;
        }

        /**
         * @return The POI ID.
         */
        public String getPoiId() {
            return poiId;
        }

        /**
         * @return true if a route should be started, false otherwise.
         */
        public boolean isStartRoute() {
            return startRoute;
        }

        @Override
        public String toString() {
            // The label reads IntentPoiData, not the class name. Search logs for that string.
            return "IntentPoiData{" +
                    "buildingId='" + buildingId + '\'' +
                    ", poiId='" + poiId + '\'' +
                    ", startRoute=" + startRoute +
                    '}';
        }
    }
}
