/*
 * Turns positioning events (start, status change, start failure and stop) into analytics events.
 * Each method builds a header map that starts with the request's building identifier, adds fields
 * specific to the event and passes the headers to Analytics.logEventWithParams. Every method
 * returns without logging when the request is null; the other arguments are dereferenced
 * unchecked, so they must be non-null.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.location.LocationStatus;
import es.zaltaren.sdk.location.OutdoorLocationOptions;

public class LocationLogger {

    public static void logStartError(LocationRequest locationRequest, es.zaltaren.sdk.error.Error error){
        if(locationRequest == null){
            return;
        }
        // A null error domain is logged as an empty string; the code is converted with
        // String.valueOf.
        HeaderMap.HeaderMapBuilder builder = new HeaderMap.HeaderMapBuilder()
                .addHeader("building", locationRequest.getBuildingIdentifier())
                .addHeader("error_code", String.valueOf(error.getCode()))
                .addHeader("error_domain", error.getDomain() != null ? error.getDomain().name() : "")
                .addHeader("error_message", error.getMessage());

        Analytics.logEventWithParams(
                "positioning_error_starting",
                builder.build().getHeaders());
    }

    /**
     * Sends only the building and the name of the status enum constant as status_code.
     */
    public static void logStatus(LocationRequest locationRequest, LocationStatus status){
        if(locationRequest == null){
            return;
        }
        Analytics.logEventWithParams(
                "positioning_status",
                new HeaderMap.HeaderMapBuilder()
                        .addHeader("building", locationRequest.getBuildingIdentifier())
                        .addHeader("status_code", status.name())
                        .build()
                        .getHeaders());
    }

    public static void logStart(LocationRequest locationRequest) {
        if(locationRequest == null){
            return;
        }
        // The outdoor options are read for outdoor_burst_interval, so the request must carry them.
        // The provider, interval and motion mode are logged through String.valueOf, which turns a
        // null into the text null.
        OutdoorLocationOptions outdoorLocationOptions = locationRequest.getOutdoorLocationOptions();
        Analytics.logEventWithParams(
                "positioning_start",
                new HeaderMap.HeaderMapBuilder()
                        .addHeader("building", locationRequest.getBuildingIdentifier())
                        .addHeader("indoor_provider", String.valueOf(locationRequest.getIndoorProvider()))
                        .addHeader("interval", String.valueOf(locationRequest.getInterval()))
                        .addHeader("motion_mode", String.valueOf(locationRequest.getMotionMode()))
                        .addHeader("outdoor_burst_interval", String.valueOf(outdoorLocationOptions.getComputeInterval()))
                        .build()
                        .getHeaders());
    }

    /**
     * Stop events carry only the building identifier.
     */
    public static void logStop(LocationRequest locationRequest) {
        if(locationRequest == null){
            return;
        }
        Analytics.logEventWithParams(
                "positioning_stop",
                new HeaderMap.HeaderMapBuilder()
                        .addHeader("building", locationRequest.getBuildingIdentifier())
                        .build()
                        .getHeaders());
    }

}
