// Stand-in for the maker's positioning SDK: the positioning settings configured on the dashboard.
package es.zaltaren.sdk.model.configuration;

import es.zaltaren.sdk.location.LocationRequest;

public class RemoteConfig {

    private final LocationRequest locationRequest;

    /**
     * @param locationRequest the local request merged with the dashboard's settings, or null when
     *                        the dashboard has none
     */
    public RemoteConfig(LocationRequest locationRequest) {
        this.locationRequest = locationRequest;
    }

    public LocationRequest getLocationRequest() {
        return locationRequest;
    }

    @Override
    public String toString() {
        return "RemoteConfig{locationRequest=" + locationRequest + "}";
    }
}
