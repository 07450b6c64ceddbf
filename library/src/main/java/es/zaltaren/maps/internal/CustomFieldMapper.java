/*
 * Turns a Resource's custom-field map into a list of CustomField key/value pairs.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.model.Resource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomFieldMapper {

    public static List<CustomField> toCustomFields(Resource resource) {
        List<CustomField> customFields = new ArrayList<>();
        // Adds one CustomField per map entry, in the map's iteration order, so an empty map gives
        // an empty list.
        for(Map.Entry<String, String> entry : resource.getCustomFields().entrySet()){
            customFields.add(new CustomField(entry.getKey(), entry.getValue()));
        }
        return customFields;
    }
}
