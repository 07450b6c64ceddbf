// Stand-in for the maker's SDK client of its dashboard server. Every fetch reads JSON (or an
// image) under the dashboard URL through DashboardServer and answers its Handler exactly once on
// the main looper; a server that cannot be read answers an Error of Domain.COMMUNICATION. The
// sign-in is a plain stand-in: it accepts every account the project's own credential checks let
// through, as long as the server can be read. It has no licences and never answers 402 by itself;
// only a test's call to setLicenceExpired(true) makes every server call answer 402.
package es.zaltaren.sdk.communication;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.model.URL;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.BuildingInfo;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Geofence;
import es.zaltaren.sdk.model.cartography.Poi;
import es.zaltaren.sdk.model.cartography.PoiCategory;
import es.zaltaren.sdk.model.configuration.RemoteConfig;
import es.zaltaren.sdk.model.organization.OrganizationTheme;
import es.zaltaren.sdk.utils.Handler;
import es.zaltaren.sdk.v1.ZaltarenEvent;

public class CommunicationManager {

    private final HttpRequestExecutor httpRequestExecutor = new HttpRequestExecutor();

    /**
     * For tests only: while true, every server call (fetches, sign-in, real time, positioning
     * start) answers 402, as a server does for an account whose licence has expired.
     */
    public static void setLicenceExpired(boolean expired) {
        DashboardServer.setLicenceExpired(expired);
    }

    /**
     * The event notifications the server received, oldest first, one line each:
     * "&lt;clicked|converted&gt; &lt;eventId&gt; &lt;deviceId&gt;".
     */
    public static List<String> receivedEventNotifications() {
        return DashboardServer.eventNotifications();
    }

    /**
     * Where ZaltarenEvent's notify calls arrive.
     */
    public static void recordEventNotification(String action, ZaltarenEvent event, String deviceId) {
        DashboardServer.recordEventNotification(action + " " + event.getIdentifier() + " " + deviceId);
    }

    public void fetchBuildings(Handler<Collection<Building>> handler) {
        try {
            DashboardServer.succeed(handler, (Collection<Building>) DashboardServer.buildings());
        } catch (IOException e) {
            DashboardServer.fail(handler, DashboardServer.toError(e));
        }
    }

    public void fetchBuildingInfo(String buildingIdentifier, Handler<BuildingInfo> handler) {
        try {
            Building building = DashboardServer.building(buildingIdentifier);
            if (building == null) {
                throw new DashboardServer.ServerException(404, "No building " + buildingIdentifier);
            }
            List<List<Poi>> pois = DashboardServer.pois(building);
            BuildingInfo info = new BuildingInfo(building, DashboardServer.floors(buildingIdentifier),
                    pois.get(0), pois.get(1), DashboardServer.events(building));
            DashboardServer.succeed(handler, info);
        } catch (IOException e) {
            DashboardServer.fail(handler, DashboardServer.toError(e));
        }
    }

    public void fetchFloorsFromBuilding(String buildingIdentifier, Handler<Collection<Floor>> handler) {
        try {
            DashboardServer.succeed(handler, (Collection<Floor>) DashboardServer.floors(buildingIdentifier));
        } catch (IOException e) {
            DashboardServer.fail(handler, DashboardServer.toError(e));
        }
    }

    public void fetchGeofencesFromBuilding(Building building, Handler<List<Geofence>> handler) {
        try {
            DashboardServer.succeed(handler, DashboardServer.geofences(building));
        } catch (IOException e) {
            DashboardServer.fail(handler, DashboardServer.toError(e));
        }
    }

    /**
     * The floor plan image named by the floor's map URL.
     */
    public void fetchMapFromFloor(Floor floor, Handler<Bitmap> handler) {
        fetchBitmap(floor.getMapUrl(), handler);
    }

    /**
     * The category's icon, or its selected icon (the plain one when it has none).
     */
    public void fetchPoiCategoryIcon(PoiCategory category, boolean selected, Handler<Bitmap> handler) {
        URL url = selected && category.getSelectedIconUrl() != null
                ? category.getSelectedIconUrl() : category.getIconUrl();
        fetchBitmap(url, handler);
    }

    private void fetchBitmap(URL url, Handler<Bitmap> handler) {
        try {
            if (url == null) {
                throw new DashboardServer.ServerException(404, "No image");
            }
            byte[] bytes = DashboardServer.readBytes(new java.net.URL(url.asStringURL()));
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                throw new DashboardServer.ServerException(0, "Not an image: " + url);
            }
            DashboardServer.succeed(handler, bitmap);
        } catch (IOException e) {
            DashboardServer.fail(handler, DashboardServer.toError(e));
        }
    }

    public void fetchOrganizationTheme(Handler<OrganizationTheme> handler) {
        try {
            DashboardServer.succeed(handler, DashboardServer.organizationTheme());
        } catch (IOException e) {
            DashboardServer.fail(handler, DashboardServer.toError(e));
        }
    }

    /**
     * The dashboard's positioning settings merged over the local request.
     */
    public void fetchRemoteConfig(LocationRequest localRequest, Handler<RemoteConfig> handler) {
        try {
            DashboardServer.succeed(handler, DashboardServer.remoteConfig(localRequest));
        } catch (IOException e) {
            DashboardServer.fail(handler, DashboardServer.toError(e));
        }
    }

    /**
     * Signs in: succeeds when the account's buildings can be read from the server. The success
     * value carries nothing.
     */
    public void validateUserCredentials(Handler<Object> handler) {
        try {
            DashboardServer.buildings();
            DashboardServer.succeed(handler, new Object());
        } catch (IOException e) {
            DashboardServer.fail(handler, DashboardServer.toError(e));
        }
    }

    /**
     * Forgets what was read under the signed-in account; the handler may be null.
     */
    public void logout(Handler<Object> handler) {
        DashboardServer.invalidateCache();
        DashboardServer.succeed(handler, new Object());
    }

    public void invalidateCache() {
        DashboardServer.invalidateCache();
    }

    public HttpRequestExecutor getHttpRequestExecutor() {
        return httpRequestExecutor;
    }
}
