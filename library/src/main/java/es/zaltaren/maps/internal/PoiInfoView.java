/*
 * Declares what the POI info view must offer to whoever drives it: a Context, content updates,
 * visibility flags, permission requests, and showing or hiding the interface, the custom POI
 * buttons and their create and edit dialogs.
 */
package es.zaltaren.maps.internal;

import android.content.Context;

/**
 * A contract of the methods associated with the POI info view.
 */
public interface PoiInfoView {

    Context getPoiContext();

    void neverShowGetMeThereButton(boolean neverShow);

    void neverShowInfoView(boolean neverShow);

    void requestLocationPermission();

    void update(String poiTittle, String poiSubtitle);

    void showCreateCustomPoiButton(boolean animated);

    void hideCreateCustomPoiButton(boolean ignoreAnimations);

    void showEditCustomPoiButton();

    void hideCustomPoiButtons();

    void showCreateCustomPoiDialog(PointData center);

    void showEditCustomPoiDialog(final SavedMapPoint savedPoi);

    void showUserInterface(boolean animated);

    void hideInterface(boolean ignoreAnimations);

    void showPoiInfoDialog();
}
