/*
 * Storage for the listeners a host registers on the map, kept in private fields and read back
 * through getters by subclasses such as LibraryContext. Every setter ends in onListenerChanged, an
 * empty hook that subclasses override to react to a listener change, and passing null to a setter
 * clears that listener. The ZaltarenMapsListener is used here only to report success or an error
 * reason.
 */
package es.zaltaren.wayfinding;

import androidx.annotation.Nullable;

import es.zaltaren.maps.internal.RealTimeListener2;
import es.zaltaren.wayfinding.navigation.OnNavigationListener;

/**
 * Stores the listeners passed to the ZaltarenMap setters. All are null until set, and every setter
 * calls onListenerChanged after storing.
 */
public abstract class LibraryListeners extends ZaltarenMap {

    /**
     * Building listeners; LibraryContext reads the load and active-building listeners to wire them
     * to a BuildingsDelegate.
     */
    @Nullable private OnLoadBuildingsListener mBuildingChangeListener;
    @Nullable private OnPoiSelectionListener mOnPoiSelectionListener;
    @Nullable private OnActiveBuildingListener mOnActiveBuildingListener;

    /**
     * The location, user-interaction, floor and real-time listeners are stored here and returned
     * unchanged by their getters.
     */
    @Nullable private OnLocationChangeListener mOnLocationChangeListener;
    @Nullable private OnUserInteractionListener mUserInteractionsListener;
    @Nullable private OnFloorChangeListener mOnFloorChangeListener;
    @Nullable private RealTimeListener2 mOnRealtimeDataChangeListener;

    @Nullable private OnLibraryViewListener onLibraryViewListener;
    @Nullable private OnNavigationListener onNavigationListener;
    /**
     * Not annotated as nullable, but null until setZaltarenMapsListener is called.
     */
    private ZaltarenMapsListener zaltarenMapsListener;

    /**
     * Empty by default and called after every store, so an override sees the new value through the
     * getters.
     */
    public void onListenerChanged() {}

    @Override public void setZaltarenMapsListener(ZaltarenMapsListener zaltarenMapsListener) {
        this.zaltarenMapsListener = zaltarenMapsListener;
        onListenerChanged();
    }

    /**
     * Does nothing while no ZaltarenMapsListener is set.
     */
    public void notifySuccess() {
        if (zaltarenMapsListener != null) {
            zaltarenMapsListener.onSuccess();
        }
    }

    public void notifyError(int reason) {
        if (zaltarenMapsListener != null) {
            // The int is passed to onError unchanged; as with notifySuccess, nothing happens
            // without a listener.
            zaltarenMapsListener.onError(reason);
        }
    }

    @Nullable public OnLocationChangeListener getOnLocationChangeListener() {
        return mOnLocationChangeListener;
    }

    @Override public void setOnLocationChangeListener(OnLocationChangeListener listener) {
        this.mOnLocationChangeListener = listener;
        onListenerChanged();
    }

    @Nullable public OnUserInteractionListener getUserInteractionsListener() {
        return mUserInteractionsListener;
    }

    @Override public void setUserInteractionsListener(OnUserInteractionListener listener) {
        this.mUserInteractionsListener = listener;
        onListenerChanged();
    }

    @Nullable public OnPoiSelectionListener getOnPoiSelectionListener() {
        return mOnPoiSelectionListener;
    }

    @Override public void setOnPoiSelectionListener(OnPoiSelectionListener listener) {
        this.mOnPoiSelectionListener = listener;
        onListenerChanged();
    }

    /**
     * LibraryContext.updateActiveBuildingListener registers nothing while this returns null.
     */
    @Nullable public OnActiveBuildingListener getOnActiveBuildingListener() {
        return mOnActiveBuildingListener;
    }

    @Override public void setOnActiveBuildingListener(OnActiveBuildingListener listener) {
        this.mOnActiveBuildingListener = listener;
        onListenerChanged();
    }

    /**
     * Read by updateBuildingChangeListener; its name differs from that of its setter,
     * setOnLoadBuildingsListener.
     */
    @Nullable public OnLoadBuildingsListener getBuildingChangeListener() {
        return mBuildingChangeListener;
    }

    /**
     * The setter only stores the listener and calls the hook; wiring to the repository happens in
     * LibraryContext.updateBuildingChangeListener.
     */
    @Override public void setOnLoadBuildingsListener(OnLoadBuildingsListener listener) {
        this.mBuildingChangeListener = listener;
        onListenerChanged();
    }

    @Nullable public OnFloorChangeListener getOnFloorChangeListener() {
        return mOnFloorChangeListener;
    }

    @Override public void setOnFloorChangeListener(OnFloorChangeListener listener) {
        this.mOnFloorChangeListener = listener;
        onListenerChanged();
    }

    @Nullable public RealTimeListener2 getOnRealtimeDataChangeListener() {
        return mOnRealtimeDataChangeListener;
    }

    @Override
    public void setOnRealtimeDataChangeListener(RealTimeListener2 onRealtimeDataChangeListener) {
        this.mOnRealtimeDataChangeListener = onRealtimeDataChangeListener;
        onListenerChanged();
    }

    @Override public void setOnLibraryViewListener(@Nullable OnLibraryViewListener listener) {
        this.onLibraryViewListener = listener;
        onListenerChanged();
    }

    @Nullable public OnLibraryViewListener getOnLibraryViewListener() {
        return onLibraryViewListener;
    }

    @Override public void setOnNavigationListener(@Nullable OnNavigationListener listener) {
        this.onNavigationListener = listener;
        onListenerChanged();
    }

    @Nullable public OnNavigationListener getOnNavigationListener() {
        return onNavigationListener;
    }
}
