/*
 * Resolves a building id to a BuildingState through a CurrentBuildingProvider and reports the
 * outcome to a BuildingLookupCallback. An analytics event is logged for each outcome. A null
 * provider, or the provider's onError, leads to reportBuildingNotFound. The provider's onSuccess
 * leads to reportBuildingFound. Both report methods log the event first and call the callback
 * afterwards.
 */
package es.zaltaren.maps.internal;

public class BuildingLookup {
    /**
     * Public and mutable; while it is null, every findBuilding call goes straight to the not-found
     * path.
     */
    public CurrentBuildingProvider<BuildingState> buildingSource;

    public BuildingLookup(CurrentBuildingProvider<BuildingState> provider) {
        this.buildingSource = provider;
    }

    /**
     * With a null source the not-found path runs at once on the caller's thread; otherwise the
     * callback fires only when the provider calls onSuccess or onError.
     */
    public void findBuilding(int buildingId, BuildingLookupCallback buildingLookupCallback) {
        if (buildingSource == null) {
            reportBuildingNotFound(buildingId, buildingLookupCallback);
            return;
        }
        buildingSource.requestById(buildingId, new CurrentBuildingProvider.DataCallback<BuildingState>() {
            @Override
            public void onSuccess(BuildingState data) {
                reportBuildingFound(buildingId, data, buildingLookupCallback);
            }

            @Override
            public void onError() {
                BuildingLookup.this.reportBuildingNotFound(buildingId, buildingLookupCallback);
            }
        });
    }

    /**
     * data must be non-null, because its buildingId and buildingName are read into the event
     * before onSuccess is called; the event records both the requested id and the id of the
     * building found.
     */
    public final void reportBuildingFound(int buildingId, BuildingState data, BuildingLookupCallback buildingLookupCallback) {
        Analytics.logEventWithParams("valid_building_for_id", new HeaderMap.HeaderMapBuilder()
                .addHeader("original_id", String.valueOf(buildingId))
                .addHeader("building_id_found", String.valueOf(data.buildingId))
                .addHeader("building_name_found", data.buildingName)
                .build().getHeaders());
        buildingLookupCallback.onSuccess(data);
    }

    /**
     * Logs the requested id under "building_id" and then reports onError; nothing else is checked.
     */
    public final void reportBuildingNotFound(int buildingId, BuildingLookupCallback buildingLookupCallback) {
        Analytics.logEventWithParams("building_not_found_for_id", new HeaderMap.HeaderMapBuilder().addHeader("building_id", String.valueOf(buildingId))
                .build().getHeaders());
        buildingLookupCallback.onError();
    }

    public interface BuildingLookupCallback {
        void onSuccess(BuildingState data);

        void onError();
    }
}
