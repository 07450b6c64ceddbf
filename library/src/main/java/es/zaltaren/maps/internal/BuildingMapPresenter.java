package es.zaltaren.maps.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import es.zaltaren.maps.library.R;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.wayfinding.navigation.Navigation;
import es.zaltaren.wayfinding.navigation.NavigationError;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter responsible for handling the building map UI and interactions.
 * <p>
 * It listens to a variety of events: map interactions, POI updates, positioning changes,
 * navigation state, and controls the overall UI visibility, including building information,
 * navigation status, and map layout updates.
 */
public class BuildingMapPresenter
    implements MapLifecycle,
        PoiListener,
        NavigationCallback,
        MapEventListener,
        MapLifecycleListener,
        PositioningListener,
        Validatable,
        ActiveBuildingManager.ActiveBuildingListener,
        BuildingInfoListener {

  // Broadcast receiver to listen for download status events.
  public final BroadcastReceiver downloadReceiver =
      new BroadcastReceiver() {
        // A missing "download" extra counts as true, meaning the download finished.
        @Override
        public void onReceive(Context context, Intent intent) {
          // Get the download status from the intent (default to true if not found).
          boolean status =
              intent.getBooleanExtra("download", true);

          // UI changes go through MainThreadExecutor. True shows the building name if one is
          // current; false shows the loading text with the info button hidden.
          MainThreadExecutor.getInstance().post(() -> {
            // If download is complete, hide progress and show UI elements.
            if (status) {
              view.hideProgress();
              view.showButtonInfo();
              // Show building info if available.
              BuildingState currentBuilding =
                  BuildingRepository.getInstance().getCurrentBuilding();
              if (currentBuilding != null) {
                view.showInfoInterfaceWithName(currentBuilding.buildingName);
              }
            } else {
              // During download, show a progress spinner and hide certain buttons.
              view.showProgress();
              view.hideButtonInfo();
              view.showInfoInterfaceWithName(context.getString(R.string.zaltaren_loading_blueprint));
            }
          });
        }
      };

  // The view (UI) that will be updated based on user interactions and state changes.
  public final UiController view;
  // List of listeners to notify about events on the map (e.g., map reset, place shown).
  public List<MapListener> listeners;
  // Registry of active building events.
  public final ActiveBuildingManager activeBuildingManager;
  // Tracks whether a map reset is pending.
  public boolean resetPending;
  public final FirstBuildingFinder firstBuildingFinder;
  public final FloorSelector floorSelector;
  public final BuildingLookup buildingSelector;
  public final CurrentBuildingProvider<BuildingState> buildingsLoader;
  public final FirstPlaceSelector firstPlaceSelector;
  /**
   * Time in milliseconds of the last location update that reached the UI. It starts at 0, so the
   * first update always passes.
   */
  public long lastLocationUpdate;

  /**
   * Constructs the presenter with the given view.
   *
   * @param view The view that will be controlled by this presenter.
   */
  public BuildingMapPresenter(UiController view) {
    BuildingRepository repository = BuildingRepository.getInstance();
    buildingsLoader = repository;
    // Get the registry for handling active building callbacks.
    activeBuildingManager = ActiveBuildingManager.getInstance();
    new ActiveBuildingPresenter(repository);
    this.view = view;
    new BuildingConverter();
    buildingSelector = new BuildingLookup(repository);
    floorSelector = new FloorSelector(repository);
    firstBuildingFinder = new FirstBuildingFinder(repository);
    firstPlaceSelector = new FirstPlaceSelector(repository);
    // Starts empty; listeners are added through addListener. Registration with EventRegistry
    // happens in this constructor, so active-building callbacks may arrive before any MapListener
    // is added.
    listeners = new ArrayList<>(0);

    // Add this presenter as a listener for active building events.
    activeBuildingManager.addListener(this);
  }

  public UiController getView() {
    return view;
  }

  public List<MapListener> getListeners() {
    return listeners;
  }

  public void setResetPending(boolean resetPending) {
    this.resetPending = resetPending;
  }

  public FloorSelector getFloorSelector() {
    return floorSelector;
  }

  /**
   * Shows the user interface elements associated with the map.
   */
  public final void showUi() {
    view.showUserInterface(true);
  }

  /**
   * Resets the map state, hiding UI elements and notifying the listeners.
   */
  public final void reset() {
    // The pending flag is cleared first, so consumeBackPress() returns false until setResetPending(true)
    // is called again.
    resetPending = false;
    view.hideGoToBuilding();
    view.showButtonInfo();
    view.hideUserInterface(true);
    // Notify all listeners of the map reset.
    for (MapListener listener : listeners) {
      listener.onMapReset();
    }
  }

  @Override
  public void onUpdate() {
  }

  /**
   * Tells every listener to go inside the first building found; a lookup error does nothing.
   */
  @Override
  public void onGoInsideClick() {
    // Notify the listeners with the first building found.
    firstBuildingFinder.loadFirstBuilding(
        new FirstBuildingFinder.BuildingCallback() {
          @Override
          public void onFound(BuildingState result) {
            for (MapListener listener : listeners) {
              listener.onGoInside(result);
            }
          }

          @Override
          public void onError() {
          }
        });
  }

  /**
   * Shows the building info dialog only when FeatureFlags is enabled and a current building
   * exists.
   */
  @Override
  public void onBuildingInfoClick() {
    // Display building info if the feature flag is enabled and a building is active.
    if (!FeatureFlags.isEnabled()) return;
    BuildingState currentBuilding = BuildingRepository.getInstance().getCurrentBuilding();
    if (currentBuilding == null) return;
    view.showBuildingInfoDialog();
  }

  @Override
  public void showPoi(int buildingId, int poiId, BuildingState building, boolean b2D) {
    // When showing a Point of Interest (POI), hide the user interface.
    view.hideUserInterface(true);
  }

  @Override
  public void setPoiVisible(int buildingId, boolean visible) {
    view.showUserInterface(true);
  }

  @Override
  public void lock() {
  }

  @Override
  public void removePoi(int buildingId) {
  }

  @Override
  public void updateCustomSavedPoi(int buildingId) {
  }

  @Override
  public void onNavigationRequested(Navigation navigation) {}

  @Override
  public void onRerouteStarted() {}

  @Override
  public void onNavigationStatusChanged(NavigationRouteState navigationRouteState) {}

  @Override
  public void onNavigationEnded(Navigation navigation) {
    showUi();
  }

  @Override
  public void onNavigationFinished(Navigation navigation) {
    showUi();
  }

  @Override
  public void onNavigationErrorOccurred(NavigationError navigationError, Navigation navigation) {}

  @Override
  public void onNavigationPaused() {}

  @Override
  public void onPositioningRequired() {}

  /**
   * Adds a MapListener to the list of listeners.
   *
   * @param listener The MapListener to add
   */
  public void addListener(MapListener listener) {
    listeners.add(listener);
  }

  public void setMapPresenter(MapListener mapPresenter) {
    addListener(mapPresenter);
  }

  public void setPoiPresenter(MapListener poiPresenter) {
    addListener(poiPresenter);
  }

  public void setLevelPresenter(MapListener levelPresenter) {
    addListener(levelPresenter);
  }

  /**
   * Handles map click events.
   *
   * @param latLng The geographic coordinates of the location that was clicked
   */
  @Override
  public void onMapClick(LatLng latLng) {
    // A zoom level above 14.0 keeps the UI; at 14.0 or below the map is reset. Example: 15.0
    // returns early, while 14.0 resets.
    firstPlaceSelector.selectFirstAvailable(
        new FirstPlaceSelector.Callback() {
          @Override
          public void onSelected(BuildingState result) {
            // Reset the UI unless the zoom level is above 14
            if (result.getZoomLevelValue() > 14.0) return;
            reset();
          }

          @Override
          public void onError() {
          }
        });
  }

  @Override
  public void onPoiMarkerClick(int poiId, int floorId, int buildingId) {}

  @Override
  public void onMapReady() {}

  @Override
  public void onCameraIdle() {}

  @Override
  public void onFloorVisibilityChanged(int floorId, boolean status) {
  }

  /**
   * Chain: BuildingLookup finds the building, BuildingSelectCallback asks FloorSelector to select
   * it, and ActivationCallback shows it and marks a reset pending.
   */
  @Override
  public void onFloorSelected(int floorId) {
    buildingSelector.findBuilding(floorId, new BuildingSelectCallback(this));
  }

  @Override
  public void onBuildingLongClick(int floorId, int buildingId, LatLng latLng) {}

  @Override
  public void hideCenterButton() {}

  @Override
  public void showCenterButton() {}

  @Override
  public void onCameraMoved(float zoom, LatLng location, float bearing, float tilt, int reason) {}

  /**
   * Registers the download status receiver.
   */
  @Override
  public void onMapStarted() {
    // Without an info context nothing is registered, and onMapPaused likewise skips unregistering.
    Context context = view.getInfoContext();
    if (context == null) return;
    context.registerReceiver(downloadReceiver, new IntentFilter("download_status"));
  }

  /**
   * Removes this presenter as a listener for active building events.
   */
  @Override
  public void onMapDestroyed() {
    activeBuildingManager.removeListener(this);
  }

  /**
   * Unregisters the download status receiver.
   */
  @Override
  public void onMapPaused() {
    Context context = view.getInfoContext();
    if (context == null) return;
    // Android throws IllegalArgumentException for a receiver that is not registered. Ignoring it
    // lets this run without a matching registration, or more than once.
    try {
      context.unregisterReceiver(downloadReceiver);
    } catch (IllegalArgumentException ignored) {
    }
  }

  @Override
  public void positioningModuleStartReloadPositioningData() {
  }

  @Override
  public void positioningModuleDidStartPositioningInBuilding(BuildingState state) {
  }

  @Override
  public void positioningModuleDidCenteredBuilding(BuildingState state) {
  }

  @Override
  public void onLocationUpdate(Location location) {
    long currentTime = System.currentTimeMillis();
    // Updates arriving less than 1000 ms after the last handled one are dropped. Example: after
    // one handled at 10_000, an update at 10_800 is skipped and one at 11_000 is shown.
    if (currentTime - lastLocationUpdate < 1_000) return;
    lastLocationUpdate = currentTime;

    view.hideProgress();
    view.showButtonInfo();
    BuildingState building = BuildingRepository.getInstance().getCurrentBuilding();
    if (building != null) {
      view.showInfoInterfaceWithName(building.buildingName);
    } else {
      // An empty name is shown when no building is current.
      view.showInfoInterfaceWithName("");
    }
  }

  @Override
  public void onPositioningStopped() {
    // Passing null makes showBuildingInfo fall back to the current building.
    showBuildingInfo(null);
  }

  @Override
  public void onComputePosition() {
  }

  /**
   * Shows building information, either for the specified state or the current default.
   *
   * @param state The BuildingState to display info for, or null to use current building
   */
  public void showBuildingInfo(@Nullable BuildingState state) {
    view.hideProgress();
    view.showButtonInfo();
    if (state != null) {
      view.showInfoInterfaceWithName(state.buildingName);
      return;
    }

    // Fallback order is the given state, then the current building, then an empty name.
    BuildingState defBuilding = BuildingRepository.getInstance().getCurrentBuilding();
    if (defBuilding != null) {
      view.showInfoInterfaceWithName(defBuilding.buildingName);
    } else {
      view.showInfoInterfaceWithName("");
    }
  }

  @Override
  public void onUserNotInBuilding() {
  }

  /**
   * Validates the presenter's state and resets if necessary.
   *
   * @return true if a reset was performed, false otherwise
   */
  @Override
  public boolean consumeBackPress() {
    // A pending reset is consumed here, so a second call returns false.
    if (resetPending) {
      reset();
      return true;
    }
    return false;
  }

  /**
   * Called when the active building changes.
   *
   * @param buildingId The identifier of the new active building
   */
  @Override
  public void onActiveBuildingChange(String buildingId) {
    new StringBuilder().append("onActiveBuildingChange: ").append(buildingId);
    // Update UI with building information if available
    BuildingState building = BuildingRepository.getInstance().getCurrentBuilding();
    // The name is updated only when a current building exists, but the UI is shown either way.
    if (building != null) {
      view.showInfoInterfaceWithName(building.buildingName);
    }

    // Show relevant UI elements for the active building
    this.view.showUserInterface(true);
    this.view.hideGoToBuilding();
    this.view.showButtonInfo();
  }

  /**
   * Called when there is no active building selected.
   */
  @Override
  public void onNoActiveBuilding() {
    // Hide building-specific UI elements when no building is active
    this.view.hideUserInterface(true);
  }

  @Override
  public void neverShowBuildingInfoView(boolean enable) {
    // The same flag is forwarded to listeners as onLoadingChanged.
    view.neverShowBuildingInfoView(enable);
    for (MapListener listener : listeners) {
      listener.onLoadingChanged(enable);
    }
  }
}
