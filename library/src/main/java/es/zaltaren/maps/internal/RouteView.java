/*
 * Operations a route screen offers its presenter: showing and hiding the route interface and
 * centre button, and updating the title, time, annotation, subtitle and the current and next
 * Indication (either may be null). It also shows calculation progress, location quality and an
 * error message for each kind of route failure, and getRouteContext supplies the Android Context.
 */
package es.zaltaren.maps.internal;

import android.content.Context;

import androidx.annotation.Nullable;

import es.zaltaren.sdk.model.directions.Indication;
import es.zaltaren.sdk.model.location.Location;

public interface RouteView {

    void showUserInterface(boolean center, boolean positioning);

    void hideUserInterface();

    void showRouteFinishedMessage();

    void update(String title, String time, String annotation, String subtitle, @Nullable Indication indication, @Nullable Indication nextInd);

    void hideCenterViewButton();

    void showCenterViewButton();

    Context getRouteContext();

    void showDirectionsNotAvailableInOutdoorMessage();

    void showErrorCalculating();

    void showRouteNotFound();

    void showGraphNotFound();

    void showGraphBetweenTwoPointsNotFound();

    void initTTS();

    void showQuality(Location.Quality quality);

    void showCalculating(String subtitle);

    void onRouteStopped();
}
