/*
 * Exposes one eagerly created shared instance through INSTANCE and getInstance.
 */
package es.zaltaren.maps.internal;

public class SharedHolder {
    public static final SharedHolder INSTANCE = new SharedHolder();

    public static SharedHolder getInstance() {
        return INSTANCE;
    }

    public void onUpdate(AppPreferences preferences) {
    }
}
