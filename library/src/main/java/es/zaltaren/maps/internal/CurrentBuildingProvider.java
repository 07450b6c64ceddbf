/*
 * Abstracts a store of building states of type T that keeps states by id, knows which one is
 * active and loads data asynchronously. An implementation writes only the abstract methods. Every
 * default forwards to one of them: the reads go to getActiveBuilding, the writes to saveBuilding
 * or saveBuildings, and the lookups and loads to getBuilding or loadBuilding. Overriding one alias
 * on its own makes it behave differently from its siblings.
 */
package es.zaltaren.maps.internal;

import java.util.List;

/**
 * Source of building states: the building that is current now, lookups by id, and loads that
 * answer through a {@link DataCallback}. The finders and selectors call it under several names;
 * the default methods give each of those names its meaning in terms of the abstract ones.
 *
 * @param <T> the building state type.
 */
public interface CurrentBuildingProvider<T> {

    /**
     * Answer of an asynchronous load: exactly one of the two methods is called.
     */
    interface DataCallback<T> {
        void onSuccess(T data);

        void onError();
    }

    /**
     * Null when the id is not known.
     */
    T getBuilding(int identifier);

    /**
     * onError when the id is not known.
     */
    void getBuilding(int identifier, DataCallback<T> callback);

    /**
     * The building that is active on the map now, or null.
     */
    T getActiveBuilding();

    T getPendingBuilding();

    /**
     * Stores the state, replacing the stored one with the same id.
     */
    void saveBuilding(T building);

    void saveBuildings(List<T> buildings);

    void loadBuildings(DataCallback<List<T>> callback);

    /**
     * Loads the building's full data (floors, POIs, events) and answers with the loaded state.
     */
    void loadBuilding(T building, DataCallback<T> callback);

    void clear();

    void setMobile(boolean isMobile);

    // The current building, under the names its callers use.

    default T get() {
        return getActiveBuilding();
    }

    default T getCurrent() {
        return getActiveBuilding();
    }

    default T getCurrentBuilding() {
        return getActiveBuilding();
    }

    default T getSelectedBuilding() {
        return getActiveBuilding();
    }

    /**
     * Shares its name with getBuilding(int) but takes no argument, and returns the active building
     * rather than looking one up.
     */
    default T getBuilding() {
        return getActiveBuilding();
    }

    // A changed state written back, so that the next read sees it.

    default void set(T building) {
        // Only saveBuilding runs here; nothing in this default marks the given building as the
        // active one.
        saveBuilding(building);
    }

    default void setCurrent(T building) {
        saveBuilding(building);
    }

    default void setCurrentBuilding(T building) {
        saveBuilding(building);
    }

    default void onUpdate(T building) {
        saveBuilding(building);
    }

    default void setBuildings(List<T> buildings) {
        saveBuildings(buildings);
    }

    // Lookups and loads by id or by state.

    default T getById(int identifier) {
        return getBuilding(identifier);
    }

    /**
     * A call to load(null, callback) does not compile without a cast, since both load overloads
     * accept null.
     */
    default void load(int identifier, DataCallback<T> callback) {
        getBuilding(identifier, callback);
    }

    default void requestById(int identifier, DataCallback<T> callback) {
        getBuilding(identifier, callback);
    }

    /**
     * Selected over load(int, …) by the argument type: a state object reaches loadBuilding, and an
     * int reaches getBuilding(int, callback).
     */
    default void load(T building, DataCallback<T> callback) {
        loadBuilding(building, callback);
    }

    default void loadAll(DataCallback<List<T>> callback) {
        loadBuildings(callback);
    }

    default void fetchBuildings(DataCallback<List<T>> callback) {
        loadBuildings(callback);
    }

    /**
     * Nothing reads a loading state back from the provider, so it is not kept.
     */
    default void setLoading(boolean loading) {
    }
}
