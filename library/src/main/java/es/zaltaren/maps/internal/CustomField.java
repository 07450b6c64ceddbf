/*
 * Holds one custom field as a final key and value, which can be read from the public fields or
 * through the getters.
 */
package es.zaltaren.maps.internal;

/**
 * One key and value of a building's or POI's custom fields.
 */
public class CustomField {

    public final String key;
    public final String value;

    public CustomField(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
