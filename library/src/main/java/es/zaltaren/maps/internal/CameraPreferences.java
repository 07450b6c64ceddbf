/*
 * Persists the map camera as three floats in app preferences, the zoom plus the latitude and
 * longitude of its center, and reads them back. Both saveCamera and loadCamera answer through
 * their callbacks before returning. When no context is held they call onError without touching
 * preferences. The keys come from string resources, so save, load and hasSavedCamera all use the
 * same three entries.
 */
package es.zaltaren.maps.internal;

import android.content.Context;

import es.zaltaren.maps.library.R;

public class CameraPreferences {
    public Context context;

    public CameraPreferences(Context context){
        this.context = context;
    }

    public void saveCamera(float zoom, GeoPoint center, CameraSaveCallback callback) {
        if (context == null) {
            callback.onError();
            return;
        }

        AppPreferences
                .getInstance(context)
                .setFloat(context.getString(R.string.zaltaren_pref_camera_zoom), zoom);

        // Coordinates are narrowed from double to float, so near latitude 40 they keep steps of
        // about 4e-6 degrees, a fraction of a metre.
        AppPreferences
                .getInstance(context)
                .setFloat(context.getString(R.string.zaltaren_pref_camera_latitude), (float) center.latitude);
        AppPreferences
                .getInstance(context)
                .setFloat(context.getString(R.string.zaltaren_pref_camera_longitude), (float) center.longitude);
        callback.onSaved();
    }

    public void loadCamera(CameraLoadCallback callback) {
        if (context == null) {
            callback.onError();
            return;
        }

        float zoom = AppPreferences
                .getInstance(context)
                .getFloat(context.getString(R.string.zaltaren_pref_camera_zoom));
        float latitude = AppPreferences
                .getInstance(context)
                .getFloat(context.getString(R.string.zaltaren_pref_camera_latitude));
        float longitude = AppPreferences
                .getInstance(context)
                .getFloat(context.getString(R.string.zaltaren_pref_camera_longitude));

        callback.onLoaded(zoom, new GeoPoint(latitude, longitude));
    }

    /**
     * @return true if there is a saved camera, false otherwise.
     */
    public boolean hasSavedCamera() {
        float latitude = AppPreferences
                .getInstance(context)
                .getFloat(context.getString(R.string.zaltaren_pref_camera_latitude));
        float longitude = AppPreferences
                .getInstance(context)
                .getFloat(context.getString(R.string.zaltaren_pref_camera_longitude));
        // An exact 0,0 pair reads as no saved camera, whatever zoom is stored.
        return latitude != 0 || longitude != 0;
    }

    // ------------------------------------------------------------------------------------------
    // ------------------------ Contracts -------------------------

    public interface CameraLoadCallback {
        void onLoaded(float zoom, GeoPoint center);

        void onError();
    }

    public interface CameraSaveCallback {
        void onSaved();

        void onError();
    }
}
