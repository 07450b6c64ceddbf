package es.zaltaren.maps.internal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.VisibleForTesting;
import androidx.preference.PreferenceManager;

import es.zaltaren.maps.library.R;
import es.zaltaren.sdk.directions.DirectionsRequest;
import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.location.OutdoorLocationOptions;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Typed access to the default SharedPreferences. Keys and most defaults come from resources, so a
 * setter and its getter must use the same string resource key. Reads and writes never check that
 * the stored type matches.
 */
public class AppPreferences {
    /**
     * Public and not final. The getters that check for null fall back to their default if this is
     * set to null; the setters and string getters do not check.
     */
    public SharedPreferences preferences;
    /**
     * Context used to resolve every resource key and default value.
     */
    public final Context context;

    // region Init

    public AppPreferences(Context context) {
        this.context = context;
        // The field is always null at this point, so the default shared preferences are always
        // loaded.
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    /**
     * Returns a new instance on every call; nothing is cached here.
     */
    public static AppPreferences create(Context context) {
        return new AppPreferences(context);
    }

    public static AppPreferences getInstance(Context context) {
        return new AppPreferences(context);
    }

    public static AppPreferences pref(Context context) {
        return new AppPreferences(context);
    }

    // endregion

    // region User Preferences ---------------------------------------------------------------------

    public String getBuildingServerUrl() {
        // Returns an empty string, not null, when no URL is stored.
        return preferences.getString(context.getString(R.string.zaltaren_pref_building_server_url), "");
    }

    /**
     * Stores whether 'Global Positioning Mode' is enabled.
     * @param selection: Boolean
     */
    public void setGlobalPositioningEnabled(boolean selection) {
        setBooleanResource(R.string.zaltaren_pref_global_positioning, selection);
    }

    /**
     * @return true if 'Global Positioning Mode' is enabled, false if not.
     */
    public boolean isGlobalPositioningEnabled() {
        // The resource default applies only while the key has never been written.
        return getBooleanOrDefault(context.getString(R.string.zaltaren_pref_global_positioning),
                context.getResources().getBoolean(R.bool.zaltaren_pref_global_positioning_default));
    }

     /**
     * Stores whether Support Mode is enabled.
     * @param selection: Boolean
     */
    public void setSupportMode(boolean selection) {
        setBooleanResource(R.string.zaltaren_pref_support_mode, selection);
    }

    /**
     * @return true if Support Mode is enabled, false if not.
     */
    public boolean isSupportMode() {
        return getBooleanOrDefault(context.getString(R.string.zaltaren_pref_support_mode),
                context.getResources().getBoolean(R.bool.zaltaren_pref_support_mode_default));
    }

    public boolean isUseGlobalLocationCustomValue() {
        return getBooleanOrDefault(context.getString(R.string.zaltaren_pref_use_global_loation_custom_value),
                context.getResources().getBoolean(R.bool.zaltaren_pref_use_global_loation_custom_value_default));
    }

    /**
     * Stores the minimum SNR value.
     * @param selection: Float
     */
    public void setMinimumSnr(float selection) {
        setFloat(context.getString(R.string.zaltaren_pref_minimum_snr), selection);
    }

    /**
     * Gets the stored minimum SNR value (28 as initial value)
     * @return Float
     */
    public float getMinimumSnr() {
        // The default of 28 is a literal, not a resource. A value stored as string text is still
        // accepted by getFloatOrDefault.
        return getFloatOrDefault(context.getString(R.string.zaltaren_pref_minimum_snr), 28);
    }

    public boolean isUseFakeLocations() {
        return getBooleanOrDefault(context.getString(R.string.zaltaren_pref_use_fake_locations),
                context.getResources().getBoolean(R.bool.zaltaren_pref_use_fake_locations_default));
    }

    public boolean isShowIndications() {
        return getBooleanOrDefault(context.getString(R.string.zaltaren_pref_show_indications),
                context.getResources().getBoolean(R.bool.zaltaren_pref_show_indications_default));
    }

    public void setTextToSpeech(boolean selection) {
        setBooleanResource(R.string.zaltaren_pref_text_to_speech, selection);
    }

    /**
     * @return true when text to speech is activated in the preferences.
     */
    public boolean isTextToSpeechConfigured() {
        // The default is chosen at call time from FeatureFlags: the _smt resource when the flag is
        // on, otherwise the _wyf one. A stored value overrides both.
        int defaultValueResId = FeatureFlags.isEnabled() ?
                R.bool.zaltaren_pref_text_to_speech_default_smt : R.bool.zaltaren_pref_text_to_speech_default_wyf;
        return getBooleanOrDefault(context.getString(R.string.zaltaren_pref_text_to_speech),
                context.getResources().getBoolean(defaultValueResId));
    }

    public boolean isTextToSpeechEnabled() {
        // Always returns the same result as isTextToSpeechConfigured.
        return isTextToSpeechConfigured();
    }

    public boolean isShowDebugPositioningInfo() {
        return getBooleanOrDefault(context.getString(R.string.zaltaren_pref_show_debug_positioning_info),
                context.getResources().getBoolean(R.bool.zaltaren_pref_show_debug_positioning_info_default));
    }

    public void setPositUseGps(boolean positUseGps) {
        // Writes the same key that setBooleanResource would write for this resource.
        setBoolean(context.getString(R.string.zaltaren_pref_posit_use_gps), positUseGps);
    }

    public boolean isPositUseGps() {
        return getBooleanOrDefault(context.getString(R.string.zaltaren_pref_posit_use_gps),
                context.getResources().getBoolean(R.bool.zaltaren_pref_posit_use_gps_default));
    }

    public void setBatterySaver(boolean selection) {
        setBooleanResource(R.string.zaltaren_pref_battery_saver_key, selection);
    }

    /**
     * @return true if battery saver is enabled, false if battery saver is disabled.
     */
    public boolean isBatterySaver() {
        return getBooleanOrDefault(context.getResources().getString(R.string.zaltaren_pref_battery_saver_key),
                context.getResources().getBoolean(R.bool.zaltaren_pref_battery_saver_default));
    }

    public void setPositUseCamera(boolean selection) {
        setBooleanResource(R.string.zaltaren_pref_posit_use_camera, selection);
    }

    /**
     * @return true if the camera should be used for positioning
     */
    public boolean isPositUseCamera() {
        return getBooleanOrDefault(context.getString(R.string.zaltaren_pref_posit_use_camera),
                context.getResources().getBoolean(R.bool.zaltaren_pref_posit_use_camera_default));
    }

    /**
     * Stores the last user email.
     * @param selection: String.
     */
    public void setLastUserEmail(String selection) {
        setString(context.getString(R.string.zaltaren_pref_last_user_email), selection);
    }

    /**
     * @return Labels to prioritize in navigation to a certain destination.
     */
    public ArrayList<String> getPriorityLabels() {
        // When nothing is stored, the empty string is split into one empty label, so this returns
        // [""] and not an empty list.
        return parseLabels(getString(context.getString(R.string.zaltaren_pref_priority_labels)));
    }

    /**
     * @return Labels to avoid in navigation to a certain destination.
     */
    public ArrayList<String> getAvoidLabels() {
        return parseLabels(getString(context.getString(R.string.zaltaren_pref_avoid_labels)));
    }

    /**
     * @return Last email identification.
     */
    public String getLastUserEmail() {
        return getString(context.getString(R.string.zaltaren_pref_last_user_email));
    }

    /**
     * Paints the route like a solid line instead of using patterns.
     * @return if the route must be painted in solid pattern or not
     */
    public boolean isPaintRouteWithSolidPattern() {
        return getBooleanOrDefault(context.getString(R.string.zaltaren_pref_paint_route_with_solid_pattern),
                context.getResources().getBoolean(R.bool.zaltaren_pref_paint_route_with_solid_pattern_default));
    }

    public void setPositUseWifi(boolean posiUseWifi) {
        setBooleanResource(R.string.zaltaren_pref_posit_use_wifi, posiUseWifi);
    }

    public boolean isPositUseWifi() {
        return getBooleanOrDefault(context.getString(R.string.zaltaren_pref_posit_use_wifi),
                context.getResources().getBoolean(R.bool.zaltaren_pref_posit_use_wifi_default));
    }

    public void setPositUseBle(boolean positUseBle) {
        setBooleanResource(R.string.zaltaren_pref_posit_use_ble, positUseBle);
    }

    public boolean isPositUseBle() {
        return getBooleanOrDefault(context.getString(R.string.zaltaren_pref_posit_use_ble),
                context.getResources().getBoolean(R.bool.zaltaren_pref_posit_use_ble_default));
    }

    public void setCalibUseWifi(boolean calibUseWifi) {
        setBoolean(context.getString(R.string.zaltaren_pref_calib_use_wifi), calibUseWifi);
    }

    public void setCalibUseBle(boolean calibUseBle) {
        setBoolean(context.getString(R.string.zaltaren_pref_calib_use_ble), calibUseBle);
    }

    public double getNavigationDistanceToNextIndication() {
        // These navigation values are read as string text. A missing, unparseable, zero or
        // negative value gives the integer resource default.
        return getPositiveDoubleOrDefault(R.string.zaltaren_pref_navigation_distance_to_next_indication,
                context.getResources().getInteger(R.integer.zaltaren_pref_navigation_distance_to_next_indication_default));
    }

    public double getNavigationDistanceToIgnoreFirstIndication() {
        return getPositiveDoubleOrDefault(R.string.zaltaren_pref_navigation_distance_to_ignore_first_indication,
                context.getResources().getInteger(R.integer.zaltaren_pref_navigation_distance_to_ignore_first_indication_default));
    }

    public double getNavigationDistanceToChangeFloor() {
        return getPositiveDoubleOrDefault(R.string.zaltaren_pref_navigation_distance_to_change_floor,
                context.getResources().getInteger(R.integer.zaltaren_pref_navigation_distance_to_change_floor_default));
    }

    public double getNavigationDistanceToGoal() {
        return getPositiveDoubleOrDefault(R.string.zaltaren_pref_navigation_distance_to_goal,
                context.getResources().getInteger(R.integer.zaltaren_pref_navigation_distance_to_goal_default));
    }

    public double getNavigationIndicationsInterval() {
        return getPositiveDoubleOrDefault(R.string.zaltaren_pref_navigation_indications_interval,
                context.getResources().getInteger(R.integer.zaltaren_pref_navigation_indications_interval_default));
    }

    public double getNavigationOutsideRouteThreshold() {
        return getPositiveDoubleOrDefault(R.string.zaltaren_pref_navigation_outside_route_threshold,
                context.getResources().getInteger(R.integer.zaltaren_pref_navigation_outside_route_threshold_default));
    }

    public double getNavigationRoundIndications() {
        return getPositiveDoubleOrDefault(R.string.zaltaren_pref_navigation_round_indications,
                context.getResources().getInteger(R.integer.zaltaren_pref_navigation_round_indications_default));
    }

    public double getNavigationTimeFirstIndication() {
        return getPositiveDoubleOrDefault(R.string.zaltaren_pref_navigation_time_first_indication,
                context.getResources().getInteger(R.integer.zaltaren_pref_navigation_time_first_indication_default));
    }

    public double getNavigationTimeIgnorePlantChanges() {
        return getPositiveDoubleOrDefault(R.string.zaltaren_pref_navigation_time_ignore_plant_changes,
                context.getResources().getInteger(R.integer.zaltaren_pref_navigation_time_ignore_plant_changes_default));
    }

    public void setUpdatesInterval(int value) {
        // Stored as string text so that getPositiveDoubleOrDefault can read it; for example 1000
        // is stored as "1000".
        setString(context.getString(R.string.zaltaren_pref_updates_interval), String.valueOf(value));
    }

    /**
     * @return Minimum time interval between location updates.
     */
    public int getUpdatesInterval() {
        // The cast truncates: a stored "1500.7" returns 1500. A stored "0" or "-1" returns the
        // resource default.
        return (int) getPositiveDoubleOrDefault(R.string.zaltaren_pref_updates_interval,
                context.getResources().getInteger(R.integer.zaltaren_pref_updates_interval_default));
    }

    public void setSmallestDisplacement(float value) {
        // String.valueOf of a float; for example 2.5f is stored as "2.5".
        setString(context.getString(R.string.zaltaren_pref_smallest_displacement), String.valueOf(value));
    }

    /**
     * @return Minimum distance between location updates.
     */
    public float getSmallestDisplacement() {
        return (float) getPositiveDoubleOrDefault(R.string.zaltaren_pref_smallest_displacement,
                context.getResources().getInteger(R.integer.zaltaren_pref_smallest_displacement_default));
    }

    public boolean isIgnoreLowQualityLocations() {
        return getBooleanOrDefault(context.getString(R.string.zaltaren_pref_ignore_low_quality_locations),
                context.getResources().getBoolean(R.bool.zaltaren_pref_ignore_low_quality_locations_default));
    }

    /**
     * @param activate
     * true -> Activates the bluetooth automatically if it's not activated.
     */
    public void setAutoBluetooth(boolean activate) {
        setBooleanResource(R.string.zaltaren_pref_key_auto_bluetooth, activate);
    }

    /**
     * @return Used to check whether the bluetooth should be activated automatically or not.
     * Applies only if isPositUseBle is true.
     */
    public boolean isAutoBluetooth() {
        // If BLE positioning is off, this returns false whatever value is stored.
        if (!isPositUseBle()) return false;
        return getBooleanOrDefault(context.getResources().getString(R.string.zaltaren_pref_key_auto_bluetooth),
                context.getResources().getBoolean(R.bool.zaltaren_pref_auto_bluetooth_default));
    }

    /**
     * @return If the theme must take into account the organization properties.
     */
    public boolean isUseOrganizationTheme() {
        return getBooleanOrDefault(context.getString(R.string.zaltaren_pref_use_organization_theme),
                context.getResources().getBoolean(R.bool.zaltaren_pref_use_organization_theme_default));
    }

    /**
     * @param preferPreliminaryLocation
     * true -> accept preliminary locations on positioning
     * false -> Only use filtered indoor locations
     */
    public void setPreferPreliminaryIndoorLocation(boolean preferPreliminaryLocation) {
        setBooleanResource(R.string.zaltaren_pref_key_prefer_preliminary_indoor_location, preferPreliminaryLocation);
    }

    /**
     * @return Used to check whether the indoor locations should be filtered or user preliminary
     * estimations over indoor locations.
     */
    public boolean isPreferPreliminaryIndoorLocation() {
        return getBooleanOrDefault(context.getString(R.string.zaltaren_pref_key_prefer_preliminary_indoor_location),
                context.getResources().getBoolean(R.bool.zaltaren_pref_key_prefer_preliminary_indoor_location_default));
    }

    /**
     * @param interval
     * The value to set as the RealtimeUpdateInterval setting.
     */
    public void setRealtimeUpdateInterval(LocationRequest.RealtimeUpdateInterval interval) {
        // Stores the constant's position in values(), so reordering the enum changes what saved
        // values mean. A null interval stores -1, which reads back as the default.
        int prefValue = Arrays.asList(LocationRequest.RealtimeUpdateInterval.values()).indexOf(interval);
        setInt(context.getString(R.string.zaltaren_pref_realtime_upload_interval), prefValue);
    }

    /**
     * @return The saved RealtimeUpdateInterval setting, or the default one if none is saved.
     */
    public LocationRequest.RealtimeUpdateInterval getRealtimeUpdateInterval() {
        try {
            // -1 means nothing is stored. Any other index outside values(), including other
            // negative numbers, reaches the catch and also gives the default.
            int prefValue = getIntOrDefault(context.getString(R.string.zaltaren_pref_realtime_upload_interval), -1);
            if (prefValue != -1) {
                return LocationRequest.RealtimeUpdateInterval.values()[prefValue];
            } else {
                return getDefaultRealtimeUpdateInterval();
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return getDefaultRealtimeUpdateInterval();
        }
    }

    @VisibleForTesting
    public LocationRequest.RealtimeUpdateInterval getDefaultRealtimeUpdateInterval() {
        return LocationRequest.RealtimeUpdateInterval.FAST;
    }

    /**
     * @return Saved accessibility mode of routes. Default is {@link DirectionsRequest#DEFAULT_ACCESSIBILITY_MODE}
     */
    public DirectionsRequest.AccessibilityMode getAccessibilityMode() {
        DirectionsRequest.AccessibilityMode defaultMode = DirectionsRequest.DEFAULT_ACCESSIBILITY_MODE;
        // Stored as an ordinal, so reordering the enum remaps saved values. An out-of-range value
        // gives the default mode.
        int prefValue = getIntOrDefault(context.getString(R.string.zaltaren_pref_accessibility_mode), defaultMode.ordinal());
        try {
            return DirectionsRequest.AccessibilityMode.values()[prefValue];
        } catch (ArrayIndexOutOfBoundsException e) {
            return defaultMode;
        }
    }

    /**
     * @return Saved value if we want to minimize floor changes in a route.
     */
    public boolean isDirectionsMinimizeFloorChanges() {
        return getBooleanOrDefault(context.getString(R.string.zaltaren_pref_directions_minimize_floor_changes),
                context.getResources().getBoolean(R.bool.zaltaren_pref_directions_minimize_floor_changes));
    }

    /**
     * @return Default value from resources for disabling Wifi scans while the device is locating itself.
     */
    public boolean isAdvancedDisableWifiWhilePositioning() {
        // Only the resource is read; no stored preference is consulted.
        return context.getResources().getBoolean(R.bool.zaltaren_pref_advanced_disable_wifi_while_positioning_default);
    }

    /**
     * @return Saved flag for enabling using routes to adjust location.
     */
    public boolean isDirectionsUseRouteToAdjustLocation() {
        return getBooleanOrDefault(context.getString(R.string.zaltaren_pref_directions_use_route_to_adjust_location),
                context.getResources().getBoolean(R.bool.zaltaren_pref_directions_use_route_to_adjust_location));
    }

    public void setPositUseGyro(boolean selection) {
        setBooleanResource(R.string.zaltaren_pref_posit_use_gyro, selection);
    }

    public boolean isPositUseGyro() {
        return getBooleanOrDefault(context.getString(R.string.zaltaren_pref_posit_use_gyro),
                context.getResources().getBoolean(R.bool.zaltaren_pref_posit_use_gyro_default));
    }

    public void setPositUseCompass(boolean selection) {
        setBooleanResource(R.string.zaltaren_pref_posit_use_compass, selection);
    }

    public boolean isPositUseCompass() {
        return getBooleanOrDefault(context.getString(R.string.zaltaren_pref_posit_use_compass),
                context.getResources().getBoolean(R.bool.zaltaren_pref_posit_use_compass_default));
    }

    public void setPositUseBarometer(boolean selection) {
        setBooleanResource(R.string.zaltaren_pref_posit_use_barometer, selection);
    }

    public boolean isPositUseBarometer() {
        return getBooleanOrDefault(context.getString(R.string.zaltaren_pref_posit_use_barometer),
                context.getResources().getBoolean(R.bool.zaltaren_pref_posit_use_barometer_default));
    }

    /**
     * @return Should the floor plan be scaled automatically?
     */
    public boolean isAutoScaleFloorPlans() {
        return getBooleanOrDefault(context.getString(R.string.zaltaren_pref_auto_scale_floor_plans),
                context.getResources().getBoolean(R.bool.zaltaren_pref_auto_scale_floor_plans_default));
    }

    /**
     * @param customSavedPoi Custom saved poi to reuse on directions.
     */
    public void setCustomSavedPoi(String customSavedPoi) {
        setString(context.getString(R.string.zaltaren_pref_custom_saved_poi), customSavedPoi);
    }

    /**
     * @return Custom saved poi to reuse on directions or an empty string.
     */
    public String getCustomSavedPoi() {
        return getStringOrDefault(context.getString(R.string.zaltaren_pref_custom_saved_poi), "");
    }

    /**
     * Clear the saved poi to reuse on directions.
     */
    public void clearCustomSavedPoi() {
        removePreference(context.getString(R.string.zaltaren_pref_custom_saved_poi));
    }

    public String getBuildingToStartPositioning() {
        return getStringOrDefault(context.getString(R.string.zaltaren_pref_building_to_start_positioning), "");
    }

    /**
     * Stores the building detector.
     */
    public void setBuildingDetectorConfig(@NonNull OutdoorLocationOptions.BuildingDetector buildingDetector) {
        // Stored with toString() but read back with valueOf(). The text must equal the constant's
        // name, or the getter returns the default.
        setString(context.getString(R.string.zaltaren_pref_building_detector_config), buildingDetector.toString());
    }

    public OutdoorLocationOptions.BuildingDetector getDefaultBuildingDetector() {
        return OutdoorLocationOptions.BuildingDetector.WIFI_AND_BLE;
    }

    /**
     * @return The saved building detector.
     * By default, it's WIFI_AND_BLE.
     */
    public OutdoorLocationOptions.BuildingDetector getBuildingDetector() {
        OutdoorLocationOptions.BuildingDetector defaultDetector = getDefaultBuildingDetector();
        // A stored name that is not a BuildingDetector constant falls back to WIFI_AND_BLE in the
        // catch below.
        String prefBuildingDetector = getStringOrDefault(context.getString(R.string.zaltaren_pref_building_detector_config), defaultDetector.name());
        try {
            return OutdoorLocationOptions.BuildingDetector.valueOf(prefBuildingDetector);
        } catch (IllegalArgumentException illegalArgumentException) {
            return defaultDetector;
        }
    }

    /**
     * @return If the component should start its positioning mechanism automatically after
     * initialisation.
     */
    public boolean isStartLocationAutomatically() {
        return getBooleanOrDefault(context.getString(R.string.zaltaren_pref_start_location_automatically),
                context.getResources().getBoolean(R.bool.zaltaren_pref_start_position_automatically_default));
    }

    /**
     * @return If the component should display geofences.
     */
    public boolean isShowGeofences() {
        return getBooleanOrDefault(context.getString(R.string.zaltaren_pref_show_geofences),
                context.getResources().getBoolean(R.bool.zaltaren_pref_show_geofences_default));
    }

    /**
     * @return If wifi throttling should be ignored.
     */
    public boolean isIgnoreWifiThrottling() {
        return getBooleanOrDefault(context.getString(R.string.zaltaren_pref_ignore_wifi_throttling),
                context.getResources().getBoolean(R.bool.zaltaren_pref_ignore_wifi_throttling_default));
    }

    public void setIgnoreWifiThrottling(boolean ignoreWifiThrottling) {
        setBoolean(context.getString(R.string.zaltaren_pref_ignore_wifi_throttling), ignoreWifiThrottling);
    }

    /**
     * @return The minimum safe distance between users.
     */
    public int getMinSafeDistance() {
        // getIntOrDefault also accepts a value stored as a float or as string text, truncating it
        // to an int.
        return getIntOrDefault(context.getString(R.string.zaltaren_pref_min_safe_distance),
                context.getResources().getInteger(R.integer.zaltaren_pref_min_safe_distance_default));
    }

    /**
     *
     * @return The maximum number of people the user can be close to, risk threshold.
     */
    public int getMaxClosePeople() {
        return getIntOrDefault(context.getString(R.string.zaltaren_pref_max_close_people),
                context.getResources().getInteger(R.integer.zaltaren_pref_max_close_people_default));
    }

    /**
     * @return The maximum number of people to allow at a geofence simultaneously.
     */
    public int getGeofenceMaxClosePeople() {
        return getIntOrDefault(context.getString(R.string.zaltaren_pref_geofence_max_close_people),
                context.getResources().getInteger(R.integer.zaltaren_pref_geofence_max_close_people_default));
    }

    /**
     * @return If the safety distance should be checked.
     */
    public boolean isCheckSafetyDistance() {
        return getBooleanOrDefault(context.getString(R.string.zaltaren_pref_check_safety_distance),
                context.getResources().getBoolean(R.bool.zaltaren_pref_check_safety_distance_default));
    }

    /**
     * @return The interval to send a system tray notification.
     */
    public int getSystemTrayNotificationInterval() {
        return getIntOrDefault(context.getString(R.string.zaltaren_pref_system_tray_notification_interval),
                context.getResources().getInteger(R.integer.zaltaren_pref_system_tray_notification_interval_default));
    }

    /**
     * Stores whether the locations cache should be used.
     * @param useLocationsCache
     */
    public void setUseLocationsCache(boolean useLocationsCache) {
        setBooleanResource(R.string.zaltaren_pref_use_locations_cache, useLocationsCache);
    }


    /**
     * @return If the locations cache should be used.
     */
    public boolean isUseLocationsCache() {
        return getBooleanOrDefault(context.getString(R.string.zaltaren_pref_use_locations_cache),
                context.getResources().getBoolean(R.bool.zaltaren_pref_use_locations_cache_default));
    }

    /**
     * Stores whether dead reckoning should be used.
     * @param useDeadReckoning
     */
    public void setUseDeadReckoning(boolean useDeadReckoning) {
        setBooleanResource(R.string.zaltaren_pref_use_dead_reckoning, useDeadReckoning);
    }

    /**
     * @return If dead reckoning should be used.
     */
    public boolean isUseDeadReckoning() {
        return getBooleanOrDefault(context.getString(R.string.zaltaren_pref_use_dead_reckoning),
                context.getResources().getBoolean(R.bool.zaltaren_pref_dead_reckoning_default));
    }

    /**
     * Stores whether the positioning service should run as a foreground service.
     * @param useForegroundService
     */
    public void setUseForegroundService(boolean useForegroundService) {
        setBooleanResource(R.string.zaltaren_pref_use_foreground_service, useForegroundService);
    }

    /**
     * @return If the positioning service should run as a foreground service. True by default.
     */
    public boolean isUseForegroundService() {
        // The default is the literal true, not a resource.
        return getBooleanOrDefault(context.getString(R.string.zaltaren_pref_use_foreground_service), true);
    }

    /**
     * @param openSkyDetector enables the open sky detector.
     */
    public void setOpenSkyDetector(boolean openSkyDetector) {
        setBooleanResource(R.string.zaltaren_pref_open_sky_detector, openSkyDetector);
    }

    /**
     * @return true if open sky detector should be enabled.
     * If the option to use gps is set this returns false.
     */
    public boolean isOpenSkyDetector() {
        // Always false while GPS positioning is enabled, whatever value is stored.
        return getBooleanOrDefault(context.getString(R.string.zaltaren_pref_open_sky_detector),
                context.getResources().getBoolean(R.bool.zaltaren_pref_open_sky_detector_default)) && !isPositUseGps();
    }

    /**
     * @param updateIntervalMs the interval to update the user location on the map
     */
    public void setUpdateInterval(double updateIntervalMs) {
        setString(context.getString(R.string.zaltaren_pref_update_interval), String.valueOf(updateIntervalMs));
    }

    /**
     * @return the previously set interval to update the user location on the map
     */
    public double getUpdateInterval() {
        // Unlike getPositiveDoubleOrDefault, zero and negative stored values are returned as they
        // are.
        return getDoubleOrDefault(R.string.zaltaren_pref_update_interval,
                context.getResources().getInteger(R.integer.zaltaren_pref_update_interval_default));
    }
    /**
     * @param computeIntervalMs the interval between the computations of the location
     */
    public void setComputeInterval(double computeIntervalMs) {
        setString(context.getString(R.string.zaltaren_pref_compute_interval), String.valueOf(computeIntervalMs));
    }

    /**
     * @return the previously set interval between the computations of the location
     */
    public double getComputeInterval() {
        // Stored as string text by setComputeInterval; an unparseable value gives the resource
        // default.
        return getDoubleOrDefault(R.string.zaltaren_pref_compute_interval,
                context.getResources().getInteger(R.integer.zaltaren_pref_compute_interval_default));
    }

    /**
     * @param dashboardServerUrl the dashboard server url (see {@link #setUseRemoteConfig(boolean)})
     */
    public void setDashboardServerUrl(String dashboardServerUrl) {
        setString(context.getString(R.string.zaltaren_pref_dashboard_server_url), dashboardServerUrl);
    }

    /**
     * @return the dashboard server url (see {@link #setUseRemoteConfig(boolean)})
     */
    public String getDashboardServerUrl() {
        return getString(context.getString(R.string.zaltaren_pref_dashboard_server_url));
    }

    public boolean isShowSensorsInfo() {
        return getBooleanOrDefault(context.getString(R.string.zaltaren_pref_show_sensors_info),
                context.getResources().getBoolean(R.bool.zaltaren_pref_show_sensors_info_default));
    }

    /**
     * @return if the library is using the remote config or not
     */
    public boolean isUseRemoteConfig() {
        return getBooleanOrDefault(context.getString(R.string.zaltaren_pref_use_remote_config),
                context.getResources().getBoolean(R.bool.zaltaren_pref_use_remote_config));
    }

    /**
     *
     * @param isUseRemoteConfig if the remote config is used or not to configure the library
     */
    public void setUseRemoteConfig(boolean isUseRemoteConfig) {
        setBoolean(context.getString(R.string.zaltaren_pref_use_remote_config), isUseRemoteConfig);
    }

    /**
     *
     * @return if geofences which have events associated are displayed
     */
    public boolean isDisplayGeofencesAndEvents() {
        return getBooleanOrDefault(context.getString(R.string.zaltaren_pref_display_geofences_and_events),
                context.getResources().getBoolean(R.bool.zaltaren_pref_display_geofences_and_events_default));
    }

    /**
     *
     * @return the library is getting and showing geofences on the mapview
     */
    public boolean isGetAndDisplayGeofences() {
        return getBooleanOrDefault(context.getString(R.string.zaltaren_pref_get_and_display_geofences),
                context.getResources().getBoolean(R.bool.zaltaren_pref_get_and_display_geofences));
    }

    // endregion

    // region Base Preferences ---------------------------------------------------------------------

    public final double getPositiveDoubleOrDefault(@StringRes int id, double defaultValue) {
        // Returns defaultValue for missing, unparseable, zero or negative input. A stored "-5"
        // gives the default, and so does "NaN", because NaN > 0.0 is false.
        double prefValue = getDoubleOrDefault(id, defaultValue);
        if (prefValue > 0.0){
            return prefValue;
        }else{
            return defaultValue;
        }
    }

    public final double getDoubleOrDefault(@StringRes int id, double defaultValue) {
        // The key must hold a String; SharedPreferences.getString throws ClassCastException for
        // other stored types. A missing key reads as "".
        String prefValue = getString(context.getString(id));
        if (prefValue.isEmpty()) return defaultValue;
        try {
            // Double.valueOf accepts forms such as "1e3" (1000.0) and ignores surrounding
            // whitespace.
            return Double.valueOf(prefValue);
        } catch (NumberFormatException ignored) {
            return defaultValue;
        }
    }

    public final ArrayList<String> parseLabels(String rawString) {
        // split keeps empty entries in the middle but drops trailing ones: "a,,b" gives ["a", "",
        // "b"], and "a," gives ["a"].
        String[] labels = rawString.split(",");
        ArrayList<String> finalLabels = new ArrayList<>();
        // Lowercases and removes all whitespace, including inside a label: " Exit A" becomes
        // "exita". toLowerCase uses the default locale.
        for(String label : labels) finalLabels.add(label.toLowerCase().replaceAll("\\s", ""));
        return finalLabels;
    }

    public boolean getBooleanOrDefault(String key, boolean defValue) {
        if (preferences == null) return defValue;
        return preferences.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        // apply() makes the new value visible to readers at once and writes it to disk
        // asynchronously. It reports no failure.
        preferences.edit().putBoolean(key, value).apply();
    }

    public void setBooleanResource(@StringRes int key, boolean value) {
        setBoolean(context.getString(key), value);
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        // Returns "" rather than null for a missing key.
        return preferences.getString(key, "");
    }

    public String getStringOrDefault(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void removePreference(String key) {
        preferences.edit().remove(key).apply();
    }

    public void setFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public float getFloat(String key) {
        return getFloatOrDefault(key, 0f);
    }

    public float getFloatOrDefault(String key, float defaultValue) {
        if (preferences == null) return defaultValue;
        try {
            // getFloat throws ClassCastException when the key holds a different type.
            return preferences.getFloat(key, defaultValue);
        } catch (ClassCastException cce) {
            // Older versions stored this value as a string
            String prefValue = preferences.getString(key, String.valueOf(defaultValue));
            // Only string text that parses as a float is handled here; for example "28" gives
            // 28.0.
            return Float.parseFloat(prefValue);
        }
    }

    public int getIntOrDefault(String key, int defaultValue) {
        if (preferences == null) return defaultValue;
        try {
            // A key holding a float or string text makes getInt throw. The fallback then reads it
            // as a float and truncates it: 2.9f becomes 2, and "3" becomes 3.
            return preferences.getInt(key, defaultValue);
        } catch (ClassCastException cce) {
            return (int) getFloatOrDefault(key, defaultValue);
        }
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    // endregion
}
