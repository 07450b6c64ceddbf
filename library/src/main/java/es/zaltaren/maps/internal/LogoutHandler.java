/*
 * Signs the user out. The stored email is read, then the saved email, password and logged-in
 * preferences are removed. The SDK session is ended, the building provider is cleared, and a
 * log_out event is sent before tracking stops.
 */
package es.zaltaren.maps.internal;

import android.content.Context;

import es.zaltaren.maps.library.R;
import es.zaltaren.sdk.ZaltarenSdk;

import java.util.Map;

public class LogoutHandler {

    public CurrentBuildingProvider<BuildingState> buildingProvider;

    public LogoutHandler(CurrentBuildingProvider<BuildingState> buildingProvider) {
        this.buildingProvider = buildingProvider;
    }

    public void logout(Context context) {
        // The email is read before its preference is removed, because the logout event needs it
        // afterwards. An absent email is sent as an empty string.
        String userEmail = AppPreferences.getInstance(context).getStringOrDefault(context.getString(R.string.zaltaren_pref_user_email), "");
        AppPreferences.getInstance(context).removePreference(context.getString(R.string.zaltaren_pref_user_email));
        AppPreferences.getInstance(context).removePreference(context.getString(R.string.zaltaren_pref_user_password));
        AppPreferences.getInstance(context).removePreference(context.getString(R.string.zaltaren_pref_user_logged));
        ZaltarenSdk.communicationManager().logout(null);
        buildingProvider.clear();
        trackLogout(userEmail, context);
    }

    public final void trackLogout(String userEmail, Context context) {
        Map<String, String> headerMap = new HeaderMap.HeaderMapBuilder()
            .addHeader(context.getString(R.string.zaltaren_user), userEmail)
            .build().getHeaders();
        Analytics.logEventWithParams("log_out", headerMap);
        Analytics.stopTracking();
    }

}
