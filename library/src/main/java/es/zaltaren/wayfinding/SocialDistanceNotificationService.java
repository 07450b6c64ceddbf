/*
 * Runs a foreground service that periodically asks the realtime endpoint where the other users of
 * the current building are, and posts a warning when too many are close by or when the user's
 * current geofence is crowded. startMonitoring creates the channel, shows the foreground
 * notification, reads the interval from AppPreferences and schedules periodicTask on the handler.
 * Each tick reads the last location from LocationTracker, sends the request, and the success
 * callback feeds the parsed RealTimeInfo to the crowded-geofence and distance checks. Both checks
 * share a 30-second cooldown rule through the last-notification timestamps, and onDestroy removes
 * the pending task to end the loop.
 */
package es.zaltaren.wayfinding;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import es.zaltaren.maps.internal.AuthErrorHandler;
import es.zaltaren.maps.internal.BuildingRepository;
import es.zaltaren.maps.internal.AppPreferences;
import es.zaltaren.maps.internal.RealTimeInfo;
import es.zaltaren.maps.internal.StreamReaderUtils;
import es.zaltaren.maps.internal.GeofenceLocator;
import es.zaltaren.maps.internal.PositionInfo;
import es.zaltaren.maps.internal.LocationTracker;
import es.zaltaren.maps.library.R;
import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.communication.HttpRequest;
import es.zaltaren.sdk.communication.HttpRequestExecutor;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Geofence;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.location.Location;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialDistanceNotificationService extends Service {
    /** Class name */
    public static final String simpleName = SocialDistanceNotificationService.class.getSimpleName();

    /** Timestamp channel id. */
    public static final String channelId = new SimpleDateFormat("HHmmssSSS", Locale.US).format(new Date());
    /** Channel name. */
    public static final CharSequence channelName = "SocialDistanceNotificationChannel";
    /** Timestamp notification id. */
    public static final int socialDistanceNotificationId = Integer.parseInt(new SimpleDateFormat("HHmmssSSS", Locale.US).format(new Date()));
    /**
     * These ids come from the time of class loading in HHmmssSSS form. For example, 14:05:09.123
     * gives 140509123. The next two follow it, so the three notifications never replace one
     * another; the largest value, 235960001, still fits in an int.
     */
    public static final int crowdedGeofenceNotificationId = socialDistanceNotificationId + 1;
    /** Timestamp notification id. */
    public static final int foregroundNotificationId = socialDistanceNotificationId + 2;

    /**
     * Minimum gap in milliseconds between two warnings of the same kind, used by
     * isNotificationCooldownOver.
     */
    private static final long DEFAULT_COOLDOWN_TIME = 30_000L;
    public Handler handler;
    public Runnable periodicTask;
    /**
     * Delay between checks; replaced in startMonitoring by the preference value in seconds times
     * 1000.
     */
    public int refreshIntervalMs = 10_000;
    public Context serviceContext = null;
    public AppPreferences settings;
    public HttpRequestExecutor requestExecutor;
    public StreamReaderUtils streamReader;
    public GeofenceLocator geofenceMatcher;
    /**
     * Set on the first onStartCommand and cleared in onDestroy, so repeated start intents do not
     * schedule a second loop.
     */
    public boolean running = false;
    /**
     * Zero until the first warning, which lets the cooldown check notify immediately the first
     * time.
     */
    public long lastBrokenNotificationTime;
    public long lastCrowdedNotificationTime;

    /**
     * Set by the constructor and cleared in onDestroy; the static start and stop helpers read it
     * to learn whether a live instance is running.
     */
    public static SocialDistanceNotificationService selfInstance = null;

    public static void startSocialDistanceService(Context context) {
        // A start is only requested when no instance exists or the existing one has not yet begun
        // monitoring.
        if (selfInstance == null || !selfInstance.isServiceRunning()) {
            Intent intent = new Intent(context, SocialDistanceNotificationService.class);
            ContextCompat.startForegroundService(context, intent);
        }
    }

    public static void stopSocialDistanceService(Context context) {
        if (selfInstance != null && selfInstance.isServiceRunning()) {
            Intent intent = new Intent(context, SocialDistanceNotificationService.class);
            context.stopService(intent);
        }
    }

    public SocialDistanceNotificationService() {
        // The handler binds to the looper of the thread that builds the service, so periodicTask
        // runs on that thread.
        this.handler = new Handler();
        this.serviceContext = this;
        this.requestExecutor = ZaltarenSdk.communicationManager().getHttpRequestExecutor();
        this.streamReader = new StreamReaderUtils();
        this.geofenceMatcher = new GeofenceLocator();
        selfInstance = this;
    }

    @Override
    public final synchronized int onStartCommand(Intent intent, int flags, int startId) {
        if (!running) {
            running = true;
            startMonitoring(intent);
        }
        return Service.START_STICKY;
    }

    @Nullable
    @Override public IBinder onBind(Intent intent) { return null;}

    @Override public void onDestroy() {
        // Removing the pending runnable stops the self-reposting loop; a tick already running will
        // not repost after this.
        handler.removeCallbacks(periodicTask);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = serviceContext.getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.deleteNotificationChannel(channelId);
            }
        }
        selfInstance = null;
        running = false;
    }

    /**
     * Order matters: on API 26 and above the channel must exist before the foreground notification
     * that uses channelId, and settings must be loaded before updateRefreshInterval reads them. If
     * the channel cannot be registered, nothing is scheduled.
     */
    public final void startMonitoring(Intent intent) {
        if (createNotificationChannel()) {
            startForegroundNotification();
            settings = AppPreferences.getInstance(getApplicationContext());
            updateRefreshInterval(intent);

            schedulePeriodicCheck();
        }
    }

    public final void updateRefreshInterval(Intent intent) {
        // Example: a preference of 15 seconds gives refreshIntervalMs = 15000.
        int seconds = settings.getSystemTrayNotificationInterval();
        refreshIntervalMs = seconds * 1000;
    }

    public final void schedulePeriodicCheck() {
        // Each run reposts itself using the interval at that moment, so the first check happens
        // one interval after start rather than immediately.
        periodicTask = new Runnable() {
            @Override public void run() {
                runPeriodicCheck(SocialDistanceNotificationService.this);
                getHandler(SocialDistanceNotificationService.this).postDelayed(this, getRefreshIntervalMs(SocialDistanceNotificationService.this));
            }
        };
        handler.postDelayed(periodicTask, refreshIntervalMs);
    }

    public static void runPeriodicCheck(SocialDistanceNotificationService socialDistanceNotificationService) {
        socialDistanceNotificationService.fetchRealtimeUsers();
    }

    public final void fetchRealtimeUsers() {
        Location location = getCurrentLocation();
        // Without a location there is no building identifier to query, so the tick is skipped and
        // the next one is still scheduled by periodicTask.
        if (location == null) return;   // Do nothing since there is no location

        String buildingId = location.getBuildingIdentifier();
        // The callback runs once the response arrives; it parses the stream, then runs the
        // crowded-geofence check followed by the distance check, each gated by its own preference.
        final HttpRequest httpRealtimeRequest = buildRealtimeRequest(buildingId, new AuthErrorHandler<InputStream>() {
            @Override public void onSuccess(InputStream inputStream) {
                RealTimeInfo users = parseUsers(SocialDistanceNotificationService.this, buildingId, inputStream);

                // A negative geofence limit turns the crowded check off; zero or more enables it.
                if (getSettings(SocialDistanceNotificationService.this).getGeofenceMaxClosePeople() >= 0) {
                    checkCrowdedGeofences(SocialDistanceNotificationService.this, buildingId, users);
                }
                if (getSettings(SocialDistanceNotificationService.this).isCheckSafetyDistance()) {
                    checkSocialDistance(SocialDistanceNotificationService.this, buildingId, users);
                }
            }

            @Override
            public void onFailure(es.zaltaren.sdk.error.Error error) {
                super.onFailure(error);
            }
        });
        requestExecutor.execute(serviceContext, httpRealtimeRequest);
    }

    public final void notifyIfTooClose(String buildingId, RealTimeInfo users) {
        // The location is read again here, so it may differ from the one used to build the
        // request.
        Location location = getCurrentLocation();
        if (location == null) return;   // Do nothing since there is no location
        // A failed parse yields null users, in which case no warning is raised.
        if (users != null && isSocialDistanceBroken(location, users)) {
            // Distance broken between users
            if (isNotificationCooldownOver(lastBrokenNotificationTime, null)) {
                launchSocialDistanceBrokenNotification(serviceContext);
            }
        }
    }

    public final void notifyIfCrowded(String buildingId, RealTimeInfo users) {
        Location location = getCurrentLocation();
        if (location == null) return;   // Do nothing since there is no location

        // Geofences come from the cached building data; with none cached the crowded check does
        // nothing.
        Map<Floor, List<Geofence>> geofences = BuildingRepository.getInstance().getGeofences(buildingId);
        if (users != null && geofences != null) {
            Geofence crowdedGeofence = findCrowdedGeofence(location, users, geofences);
            if (crowdedGeofence != null) {
                if (isNotificationCooldownOver(lastCrowdedNotificationTime, crowdedGeofence)) {
                    launchCrowdedGeofenceNotification(serviceContext);
                }
            }
        }
    }

    public final boolean isNotificationCooldownOver(long lastNotificationTime, Geofence geofence) {
        // Example: last warning at 100000 ms; at 125000 ms 125000 < 130000 so nothing is shown, at
        // 130000 ms it notifies again.
        return lastNotificationTime == 0 || // Has to notify first time always
                System.currentTimeMillis() >= lastNotificationTime + DEFAULT_COOLDOWN_TIME; // Has to notify after cooldown time
    }

    public final boolean isSocialDistanceBroken(Location location, RealTimeInfo users) {
        int nearbyUsers = countNearbyUsers(users, location);
        // Strictly more than the limit: with maxClosePeople 2, three nearby users break the
        // distance and two do not.
        return nearbyUsers > 0 && nearbyUsers > settings.getMaxClosePeople();
    }

    /**
     * Returns the geofence that contains the user on the current floor only if it holds enough
     * other users, otherwise null.
     */
    public final Geofence findCrowdedGeofence(Location location, RealTimeInfo users, Map<Floor, List<Geofence>> geofences) {
        List<Geofence> visibleGeofences = getGeofencesForFloor(location.getFloorIdentifier(), geofences);
        Geofence geofence = geofenceMatcher.findGeofence(location, visibleGeofences);

        boolean isCrowded = false;

        if (geofence != null) {
            int usersInGeofence = countUsersInGeofence(users, geofence);
            // Unlike the distance check this uses at least the limit: with a limit of 3, three
            // other users inside make it crowded; a limit of 0 triggers on any single other user.
            isCrowded = usersInGeofence > 0 && usersInGeofence >= settings.getGeofenceMaxClosePeople();
        }

        if (!isCrowded) {
            geofence = null;
        }
        return geofence;
    }

    public final int countNearbyUsers(RealTimeInfo users, Location location) {
        int nearbyUsers = 0;
        List<PositionInfo> realtimeUsers = users.getUsers();
        for (PositionInfo user : realtimeUsers) {
            // The own device is excluded by comparing the user id with the SDK device id as text.
            if (user.getId().equals(String.valueOf(ZaltarenSdk.getDeviceID()))) continue;  //Skip my own position
            // Only users on the same floor count, since planar coordinates from different floors
            // are not comparable.
            if (user.getFloorId().equals(location.getFloorIdentifier())) {
                CartesianCoordinate realtimeUserCC = new CartesianCoordinate(user.getX(), user.getY());
                CartesianCoordinate myUserCC = location.getCartesianCoordinate();
                // Cartesian distance to the user's own point must be strictly below the minimum
                // safe distance; a user exactly at that distance is not counted.
                if (myUserCC.distanceTo(realtimeUserCC) < settings.getMinSafeDistance()) {
                    nearbyUsers++;
                }
            }
        }
        return nearbyUsers;
    }

    public final int countUsersInGeofence(RealTimeInfo users, Geofence geofence) {
        int count = 0;
        List<PositionInfo> realtimeUsers = users.getUsers();
        for (PositionInfo user : realtimeUsers) {
            if (user.getId().equals(String.valueOf(ZaltarenSdk.getDeviceID()))) continue;  //Skip my own position
            if (user.getFloorId().equals(geofence.getFloorIdentifier())) {
                // Membership is tested with latitude and longitude against the geofence shape, and
                // only for users on the geofence's floor.
                Coordinate coordinate = new Coordinate(user.getLatitude(), user.getLongitude());
                if (geofenceMatcher.containsCoordinate(coordinate, geofence)) {
                    count++;
                }
            }
        }
        return count;
    }

    public final List<Geofence> getGeofencesForFloor(String floorIdentifier, Map<Floor, List<Geofence>> geofences) {
        // Scans every floor and keeps the last match; returns null when no floor has the given
        // identifier.
        Set<Floor> floors = geofences.keySet();
        List<Geofence> geofencesInCurrentFloor = null;

        for (Floor f : floors) {
            if (f.getIdentifier().equals(floorIdentifier)) {
                geofencesInCurrentFloor = geofences.get(f);
            }
        }
        return geofencesInCurrentFloor;
    }

    public final Location getCurrentLocation() {
        return LocationTracker.getInstance().getLastLocation();
    }

    public void launchSocialDistanceBrokenNotification(Context ctx) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, channelId)
                .setSmallIcon(R.drawable.zaltaren_ic_warning_24dp)
                .setContentTitle(getResources().getString(R.string.zaltaren_tray_notification_social_distance_title))
                .setContentText(getResources().getString(R.string.zaltaren_tray_notification_social_distance_description))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(ctx);

        // The timestamp is stored before posting, and it is what the cooldown check compares
        // against on the next tick.
        lastBrokenNotificationTime = System.currentTimeMillis();
        // A fixed id means a repeated warning replaces the previous one instead of stacking.
        notificationManager.notify(socialDistanceNotificationId, builder.build());
    }

    public void launchCrowdedGeofenceNotification(Context ctx) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, channelId)
                .setSmallIcon(R.drawable.zaltaren_warning)
                .setContentTitle(getResources().getString(R.string.zaltaren_tray_notification_crowded_geofence_title))
                .setContentText(getResources().getString(R.string.zaltaren_tray_notification_crowded_geofence_description))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(ctx);
        lastCrowdedNotificationTime = System.currentTimeMillis();
        notificationManager.notify(crowdedGeofenceNotificationId, builder.build());
    }

    public final void startForegroundNotification() {
        Notification notification = new NotificationCompat.Builder(serviceContext, channelId)
                .setSmallIcon(R.drawable.ic_distance_24dp)
                .setContentTitle(getResources().getString(R.string.zaltaren_tray_notification_foreground_title))
                .setContentText(getResources().getString(R.string.zaltaren_tray_notification_foreground_description))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .build();

        // Promotes the service to the foreground; ContextCompat.startForegroundService requires
        // this after start on newer Android releases.
        startForeground(foregroundNotificationId, notification);
    }

    public final RealTimeInfo parseRealTimeInfo(String buildingIdentifier, InputStream is) {
        RealTimeInfo rt = null;
        try {
            // The whole body is read into a string and parsed as one JSON object; any failure
            // along the way leaves rt as null.
            String body = streamReader.readStreamToString(is);
            JSONObject json = new JSONObject(body);
            rt = new RealTimeInfo(buildingIdentifier, json);
        } catch (JSONException ok) {
            // An unparseable response yields null.
        } catch (Exception e) {}

        return rt;
    }

    public final boolean createNotificationChannel() {
        final boolean created;

        // Below API 26 channels do not exist and NotificationCompat ignores the channel id, so
        // success is reported without doing anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            created = true;
        } else {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            NotificationChannel channel;
            channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            String description = "This channel is used to notify the user whenever there is a crowd nearby.";
            channel.setDescription(description);

            // Register the channel with the system
            NotificationManager notificationManager = serviceContext.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                // Registering a channel with an existing id only updates it, so a restarted
                // service can call this again.
                notificationManager.createNotificationChannel(channel);
                created = true;
            } else {
                created = false;
            }
        }
        return created;
    }

    public final HttpRequest buildRealtimeRequest(String buildingIdentifier, AuthErrorHandler<InputStream> httpCallback) {
        HttpRequest.Builder builder = new HttpRequest.Builder()
                .method("GET");

        // The building id is placed in the path, for example "B1" gives
        // api/v1/realtime/building/B1.
        return builder.url(String.format("api/v1/realtime/building/%s", buildingIdentifier))
                .callback(httpCallback)
                .build();
    }

    public boolean isServiceRunning() {
        return running;
    }


    public static String getTag() {
        return simpleName;
    }

    /**
     * The static helpers from here on only read a field or forward to an instance method; the
     * anonymous runnable and callback call through them.
     */
    public static int getRefreshIntervalMs(SocialDistanceNotificationService socialDistanceNotificationService) {
        return socialDistanceNotificationService.refreshIntervalMs;
    }

    public static Handler getHandler(SocialDistanceNotificationService socialDistanceNotificationService) {
        return socialDistanceNotificationService.handler;
    }

    public static void checkSocialDistance(SocialDistanceNotificationService socialDistanceNotificationService, String buildingId, RealTimeInfo users) {
        socialDistanceNotificationService.notifyIfTooClose(buildingId, users);
    }

    public static AppPreferences getSettings(SocialDistanceNotificationService socialDistanceNotificationService) {
        return socialDistanceNotificationService.settings;
    }

    public static void checkCrowdedGeofences(SocialDistanceNotificationService socialDistanceNotificationService, String buildingId, RealTimeInfo users) {
        socialDistanceNotificationService.notifyIfCrowded(buildingId, users);
    }

    public static RealTimeInfo parseUsers(SocialDistanceNotificationService socialDistanceNotificationService, String buildingId, InputStream is) {
        return socialDistanceNotificationService.parseRealTimeInfo(buildingId, is);
    }
}
