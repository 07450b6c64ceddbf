// Stand-in for the maker's positioning SDK: the base of the dashboard's resources (building, floor, POI).
package es.zaltaren.sdk.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Resource {

    private final Map<String, String> customFields;

    protected Resource(Map<String, String> customFields) {
        this.customFields = customFields != null
                ? Collections.unmodifiableMap(new LinkedHashMap<>(customFields))
                : Collections.<String, String>emptyMap();
    }

    /**
     * The custom fields set on the dashboard, in their display order.
     */
    public Map<String, String> getCustomFields() {
        return customFields;
    }
}
