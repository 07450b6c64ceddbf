// Stand-in for the maker's positioning SDK: settings read from a building's custom fields.
package es.zaltaren.sdk.internal.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.location.BeaconFilter;

public final class BuildingCustomFieldsUtils {

    /**
     * The custom field that lists the building's beacon UUIDs, separated by commas or white space.
     */
    public static final String BEACON_UUIDS_FIELD = "beacon_uuids";

    private BuildingCustomFieldsUtils() {
    }

    /**
     * One filter per UUID of the building's {@link #BEACON_UUIDS_FIELD} field, in order; empty
     * when the field is missing or blank.
     */
    public static Collection<BeaconFilter> getBeaconFiltersFromCustomFields(Building building) {
        List<BeaconFilter> filters = new ArrayList<>();
        String value = building.getCustomFields().get(BEACON_UUIDS_FIELD);
        if (value == null) {
            return filters;
        }
        for (String uuid : value.split("[,\\s]+")) {
            if (!uuid.isEmpty()) {
                filters.add(new BeaconFilter.Builder().uuid(uuid).build());
            }
        }
        return filters;
    }
}
