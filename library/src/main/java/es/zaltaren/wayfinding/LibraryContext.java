/*
 * Base for the library's entry points; it holds the host activity and settings and sets up the SDK
 * and the library's singletons. initializeContext runs in a fixed order: SDK init and
 * configuration, the communication holder, the dashboard URL, the credentials check, then
 * location, navigation and repository wiring, and last the listener registration. One lazily built
 * BuildingsDelegate serves both the building-load and the active-building listeners. Fragment
 * managers come from the parent fragment when one is set, otherwise from the activity.
 */
package es.zaltaren.wayfinding;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import es.zaltaren.commonutils.wifidisablemonitor.WifiDisablerMonitor;
import es.zaltaren.maps.internal.ActiveBuildingManager;
import es.zaltaren.maps.internal.Analytics;
import es.zaltaren.maps.internal.AppPreferences;
import es.zaltaren.maps.internal.BuildingKey;
import es.zaltaren.maps.internal.BuildingState;
import es.zaltaren.maps.internal.CommunicationHolder;
import es.zaltaren.maps.internal.CredentialsProvider;
import es.zaltaren.maps.internal.FakeLocationManager;
import es.zaltaren.maps.internal.LocationTracker;
import es.zaltaren.maps.internal.LocationProvider;
import es.zaltaren.maps.internal.MapSdkState;
import es.zaltaren.maps.internal.NavigationController;
import es.zaltaren.maps.internal.SharedHolder;
import es.zaltaren.maps.internal.BuildingRepository;
import es.zaltaren.maps.internal.ToastPresenter;
import es.zaltaren.maps.library.domain.scansinfo.ScansRepository;
import es.zaltaren.sdk.ZaltarenSdk;

import java.util.concurrent.TimeUnit;

public abstract class LibraryContext
    extends LibraryListeners {

    public FragmentActivity context;
    public Fragment parentFragment = null;
    /**
     * Created on first use by getBuildingsDelegate; other code reads the field directly only after
     * calling it.
     */
    private BuildingsDelegate buildingsDelegate;
    public LibrarySettings settings;

    public LibraryContext(@NonNull FragmentActivity activity, @NonNull LibrarySettings settings) {
        this.context = activity;
        this.settings = settings;
    }

    private void setDashboardURL() {
        // The settings URL is applied first and is then replaced by a non-empty URL saved in
        // preferences; when the saved URL is empty, the settings URL stays.
        ZaltarenSdk.configuration().setDashboardURL(settings.getDashboardUrl());
        String dashboardUrl = AppPreferences.getInstance(context).getDashboardServerUrl();
        if (!dashboardUrl.isEmpty()) {
            ZaltarenSdk.configuration().setDashboardURL(dashboardUrl);
        }
    }

    /**
     * Obtiene las credenciales a partir de los ajustes de la librería.
     */
    private BuildingKey setSdkConfigurationCredentials(LibrarySettings settings,
        Context context) {
        // Builds the key from the settings and context; createStrategy treats a null or invalid
        // key as needing validation.
        return new CredentialsProvider().getCredentials(settings, context);
    }

    public final void initializeContext(CredentialsStrategy.Callback callback) {
        // MultiDex is installed first so classes in secondary dex files can load before anything
        // below uses them.
        MultiDex.install(context);
        final AppPreferences pref = AppPreferences.getInstance(context);
        SharedHolder.getInstance().onUpdate(pref);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Initialises the SDK before any ZaltarenSdk.configuration() or manager call below.
        ZaltarenSdk.init(context);
        // The remote-config flag is written both to the preferences and to the SDK so the two
        // agree.
        pref.setUseRemoteConfig(settings.isUseRemoteConfig());
        ZaltarenSdk.configuration().setUseRemoteConfig(settings.isUseRemoteConfig());
        ZaltarenSdk.configuration().setCacheMaxAge(5, TimeUnit.MINUTES);
        ZaltarenSdk.configuration().useExternalLocations(settings.isUseExternalLocations());
        // This must come before checkCredentials, because its strategy choice reads the theme from
        // this holder's session when a dashboard or organization theme is in use.
        CommunicationHolder.getInstance().init(ZaltarenSdk.communicationManager(), pref);
        setDashboardURL();

        // The result goes to the caller through callback; the setup below runs whatever the result
        // is.
        CredentialsStrategy.checkCredentials(setSdkConfigurationCredentials(settings, context),
            context, settings, callback);

        ToastPresenter toastPresenter = new ToastPresenter(context);
        FakeLocationManager.getInstance().setLogger(toastPresenter);

        /* Location tracker */
        WifiDisablerMonitor wifiDisablerMonitor = WifiDisablerMonitor.create(context);
        LocationTracker.getInstance()
            .init(ZaltarenSdk.locationManager(), wifiDisablerMonitor, pref);

        /* Provide navigation dependencies */
        NavigationController.getInstance().setDirectionsManager(ZaltarenSdk.directionsManager());
        NavigationController.getInstance().setNavigationManager(ZaltarenSdk.navigationManager());
        NavigationController.getInstance().setProgressSource(LocationProvider.getInstance());
        NavigationController.getInstance().setSettings(pref);

        // The repository is configured before the listener registration below attaches the
        // delegate to it.
        BuildingRepository.getInstance().setMapConfig(pref);
        BuildingRepository.getInstance().setCommunicationManager(ZaltarenSdk.communicationManager());
        ScansRepository.init(LocalBroadcastManager.getInstance(context.getApplicationContext()));

        MapSdkState.init(context.getApplicationContext());

        // Only listeners already set are registered; both update methods can be called again later
        // when the listeners change.
        updateBuildingChangeListener();
        updateActiveBuildingListener();
    }

    public final void updateBuildingChangeListener() {
        final OnLoadBuildingsListener buildingChangeListener = getBuildingChangeListener();
        if (buildingChangeListener != null) {
            // Called for its side effect: it creates the delegate field that the next line reads
            // directly.
            getBuildingsDelegate();
            buildingsDelegate.setLoadBuildingsListener(buildingChangeListener);
            // Each call passes the delegate to addListener again; setLoadBuildingsListener first
            // resets its delivery flag so that the new listener can get a list.
            BuildingRepository.getInstance().addListener(buildingsDelegate);
        }
    }

    public final void updateActiveBuildingListener() {
        final OnActiveBuildingListener activeBuildingListener = getOnActiveBuildingListener();
        if (activeBuildingListener != null) {
            getBuildingsDelegate();
            buildingsDelegate.setActiveBuildingListener(activeBuildingListener);
            // The same delegate instance is also the listener of the active-building manager.
            ActiveBuildingManager.getInstance().addListener(buildingsDelegate);
        }
    }

    public final BuildingsDelegate getBuildingsDelegate() {
        if (buildingsDelegate == null) {
            buildingsDelegate = new BuildingsDelegate();
        }
        return buildingsDelegate;
    }

    public final void setZaltarenAnalyticsModule(@Nullable Analytics zaltarenAnalyticsModule) {
        if (zaltarenAnalyticsModule != null) {
            // A null module is ignored and Analytics.init is not called.
            Analytics.init(context.getApplication(), true, zaltarenAnalyticsModule);
        }
    }

    public LibrarySettings getLibrarySettings() {
        return settings;
    }

    public BuildingState getActiveBuilding() {
        return BuildingRepository.getInstance().getCurrentBuilding();
    }

    public FragmentManager getFragmentManager() {
        // Inside a parent fragment the child fragment manager is used, so added fragments nest
        // under that fragment.
        if (parentFragment != null) {
            return parentFragment.getChildFragmentManager();
        }
        return context.getSupportFragmentManager();
    }
}
