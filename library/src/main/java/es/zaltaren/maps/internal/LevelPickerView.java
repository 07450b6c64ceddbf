/*
 * Level picker view contract: show or hide it, receive the active building's levels with the
 * selected one or an error message, and scroll to a level.
 */
package es.zaltaren.maps.internal;

import android.content.Context;

import java.util.List;

public interface LevelPickerView {
    public Context getContent();

    void showLevelPicker();

    void hideLevelPicker();

    void onLevelsFromActiveBuilding(Level selected, List<LevelDisplay> itemsGroupedByLevel);

    void onErrorRetrievingLevels(String message);

    void neverShowLevelPicker(boolean gone);

    void onInfoModuleStateChange(boolean infoModuleCurrentlyUsed);

    void scrollToSelectedLevel(Level level);
}
