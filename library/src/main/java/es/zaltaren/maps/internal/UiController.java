/*
 * Callbacks a map screen implements to show or hide the user interface, building info, the
 * go-to-building and info buttons and progress, and to supply a Context for info views.
 */
package es.zaltaren.maps.internal;

import android.content.Context;

public interface UiController {
    void onActiveBuildingSelected();
    void notActiveBuildingSelected();
    void showInfoInterfaceWithName(String name);
    void hideUserInterface(boolean animate);
    void showUserInterface(boolean animate);
    void showGoToBuilding();
    void hideGoToBuilding();
    void showButtonInfo();
    void hideButtonInfo();
    void showProgress();
    void hideProgress();
    Context getInfoContext();
    void showBuildingInfoDialog();
    void neverShowBuildingInfoView(boolean dontShowAgain);
}
