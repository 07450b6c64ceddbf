/*
 * Reacts to indoor location updates by detecting geofence-triggered events, showing them through
 * an EventView and reporting conversions and clicks, and it passes selection and lifecycle notices
 * to registered navigation listeners. Each location passes a session check, an outdoor check and a
 * building-match check, then BuildingChecker; only the checker's onHidden path runs
 * handleEventLocation and notifyConversion. The eventActive flag and lastEvent keep one event
 * shown at a time. The flag is set when an event is first shown and cleared when positioning
 * starts or stops, on a skip, or when a different event triggers. Back presses are consumed only
 * while an event is active.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.Nullable;

import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.model.location.Location;

import java.util.HashSet;
import java.util.Set;

public class EventTracker implements PositioningListener, Validatable {
    public static final String TAG = "x2";
    public final AppPreferences settings;

    /**
     * A set, so a callback registered twice through the setters below is stored once. HashSet
     * order is unspecified, so listeners must not rely on the order in which they are notified.
     */
    public final Set<NavigationCallback> listeners;
    public final BuildingChecker buildingChecker;
    public final EventFinder eventFinder;
    public final ActiveBuildingSelector eventClicker;
    public final LocationFloorChecker floorChecker;
    public final EventView eventView;
    /**
     * True from the moment an event is shown until it is skipped or reset; while true,
     * handleEventLocation does not show another event.
     */
    public boolean eventActive = false;
    /**
     * The event shown most recently; new triggers are compared with it through equals to detect a
     * switch to a different event.
     */
    public GeofenceEventHolder lastEvent;

    public EventTracker(EventView eventView, AppPreferences settings) {
        this.eventView = eventView;
        this.settings = settings;
        this.listeners = new HashSet<>(0);
        this.buildingChecker = new BuildingChecker();
        // All three helpers are built on the same repository instance.
        BuildingRepository repo = BuildingRepository.getInstance();
        this.eventFinder = new EventFinder(repo);
        this.eventClicker = new ActiveBuildingSelector(repo);
        this.floorChecker = new LocationFloorChecker(repo);
    }

    @Override
    public void positioningModuleDidStartPositioningInBuilding(BuildingState building) {
        eventActive = false;
    }

    public void clearEventActive(@Nullable BuildingState item) {
        eventActive = false;
    }

    @Override
    public void positioningModuleDidCenteredBuilding(BuildingState item) {

    }

    @Override
    public void positioningModuleStartReloadPositioningData() {

    }

    @Override
    public void onLocationUpdate(Location location) {
        if (MapState.getInstance().hasCurrentSession()) {
            // There is a communication session, don't handle this location.
            return;
        }

        BuildingState building = BuildingRepository.getInstance().getCurrentBuilding();
        if (location.isOutdoor()) {
            return;
        }
        // The building id is compared as text because the location carries its building identifier
        // as a String; for example, building id 42 matches only the identifier "42".
        if (building == null || !String.valueOf(building.buildingId).equals(location.getBuildingIdentifier())) {
            return;
        }

        buildingChecker.check(building, new BuildingChecker.CheckCallback() {
            @Override
            public void onHidden() {
                handleEventLocation(building, location);
                // Conversion is reported for the event selected in the building's events, which
                // may not be the one just detected.
                notifyConversion(location, building.events.getSelected());

            }

            @Override
            public void onShown() {

            }

            @Override
            public void onError(String message) {
            }
        });
    }

    @Override
    public void onPositioningStopped() {
        clearEventActive(null);
    }

    @Override
    public void onComputePosition() {

    }

    @Override
    public void onUserNotInBuilding() {

    }

    public void handleEventLocation(BuildingState buildingState, Location location) {
        if (!FeatureFlags.isEnabled() || !settings.isDisplayGeofencesAndEvents()) {
            return;
        }

        GeofenceTriggerDetector geofenceTriggerDetector = new GeofenceTriggerDetector(buildingState, location, BuildingRepository.getInstance());
        GeofenceEventHolder trigger = geofenceTriggerDetector.findTriggeredEvent();
        // Only a holder that carries an event goes further.
        if (trigger.event == null) {
            return;
        }
        // With no active event, the trigger is announced to listeners, shown and remembered. While
        // one is active, a different holder only clears the flag, so the new event is shown on the
        // next update that triggers it, not on this one. The same holder triggering again does
        // nothing.
        if(!eventActive){
            notifyEventStarted(trigger);
            eventActive = true;
            eventView.showEvent(trigger);
            lastEvent = trigger;
        } else if (!trigger.equals(lastEvent)){
            // Force reset active event
            eventActive = false;
        }
    }

    public void notifyConversion(Location location, GeofenceEventHolder eventHolder) {
        // A null holder means no event is selected in the building, so nothing is reported. The
        // conversion is sent only after the floor checker accepts the location for this holder.
        if (eventHolder != null) {
            floorChecker.checkLocationInFloor(location, eventHolder, new LocationFloorChecker.Callback() {
                @Override
                public void onSuccess() {
                    eventHolder.event.notifyConverted(eventView.getEventContext(), String.valueOf(ZaltarenSdk.getDeviceID()));
                }

                @Override
                public void onError() {
                }
            });
        }
    }

    /**
     * findActiveEvent calls exactly one of its callbacks on every path, so the view's skipEvent
     * runs whether or not an event is found. Only the found path also clears the listeners and the
     * local flag and schedules deactivation.
     */
    public void skipCurrentEvent() {
        eventFinder.findActiveEvent(true, new EventFinder.Callback() {
            @Override
            public void onEventFound(GeofenceEventHolder event) {
                notifyListenersStopped();
                eventActive = false;
                event.deactivateLater();
                eventView.skipEvent();
            }

            @Override
            public void onError(String msg) {
                eventView.skipEvent();
            }
        });
    }

    public void addListener(NavigationCallback listener) {
        listeners.add(listener);
    }

    /**
     * The four setters differ only in name: each adds its presenter to the same listener set.
     */
    public void setMapPresenter(NavigationCallback mapPresenter) {
        addListener(mapPresenter);
    }

    public void setRoutePresenter(NavigationCallback routePresenter) {
        addListener(routePresenter);
    }

    public void setPositioningPresenter(NavigationCallback positioningPresenter) {
        addListener(positioningPresenter);
    }

    public void setSearchPresenter(NavigationCallback searchPresenter) {
        addListener(searchPresenter);
    }

    public void clickEvent() {
        eventClicker.findCurrentEvent(new ActiveBuildingSelector.SelectionCallback() {
            @Override
            public void onSelected(GeofenceEventHolder selected) {

                selected.event.notifyClicked(eventView.getEventContext(), String.valueOf(ZaltarenSdk.getDeviceID()));
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Same as clickEvent, but the event is stored as the building's chosen one (its conversion is
     * reported from then on) and listeners are also told the selected event was updated.
     */
    public void confirmEvent() {
        eventClicker.findCurrentEvent(new ActiveBuildingSelector.SelectionCallback() {
            @Override
            public void onSelected(GeofenceEventHolder selected) {
                eventClicker.provider.getCurrentBuilding().events.selected = selected;
                selected.event.notifyClicked(eventView.getEventContext(), String.valueOf(ZaltarenSdk.getDeviceID()));
                notifyEventUpdated(selected);
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Pause and resume map to onStop and onStart on each listener.
     */
    public void pauseListeners() {
        for (NavigationCallback listener : listeners) {
            listener.onStop();
        }
    }

    public void resumeListeners() {
        for (NavigationCallback listener : listeners) {
            listener.onStart();
        }
    }

    @Override
    public boolean consumeBackPress() {
        // Returning true tells the caller that the press was handled by skipping the shown event.
        if (eventActive) {
            skipCurrentEvent();
            return true;
        }
        return false;
    }

    public final void notifyEventUpdated(GeofenceEventHolder holder) {
        for (NavigationCallback listener : listeners) {
            listener.onEventConfirmed(holder);
        }
    }

    /**
     * A newly shown event reaches listeners as a selected item.
     */
    public final void notifyEventStarted(GeofenceEventHolder holder) {
        for (NavigationCallback listener : listeners) {
            listener.onItemSelected(holder);
        }
    }

    /**
     * Skipping an event clears every listener.
     */
    public final void notifyListenersStopped() {
        for (NavigationCallback listener : listeners) {
            listener.onClear();
        }
    }
}
