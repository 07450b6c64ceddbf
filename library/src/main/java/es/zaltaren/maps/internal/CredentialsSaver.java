/*
 * Copies the fields of a BuildingKey into the default shared preferences through AppPreferences,
 * then marks the user as logged in.
 */
package es.zaltaren.maps.internal;

import android.content.Context;

import es.zaltaren.maps.library.R;

public class CredentialsSaver {
    public BuildingKey credentials;

    public CredentialsSaver(BuildingKey credentials){
        this.credentials = credentials;
    }

    /**
     * Each write goes through a fresh AppPreferences and is saved with apply, so the four values
     * go in separate edits. The logged flag is always set to true last, whatever the key holds.
     */
    public void saveCredentials(Context activity) {
        AppPreferences.create(activity).setString(
                activity.getString(R.string.zaltaren_pref_user_email),
                credentials.getBuildingId());
        AppPreferences.create(activity).setString(
                activity.getString(R.string.zaltaren_pref_user_password),
                credentials.getBuildingName());
        AppPreferences.create(activity).setBoolean(
                activity.getString(R.string.zaltaren_pref_user_password_is_apikey),
                credentials.isEnabled());
        AppPreferences.create(activity).setBoolean(
                activity.getString(R.string.zaltaren_pref_user_logged),
                true);
    }
}
