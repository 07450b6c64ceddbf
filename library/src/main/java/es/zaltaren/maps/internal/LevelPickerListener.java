/*
 * Receives a picked LevelDisplay and a boolean for never showing the level picker.
 */
package es.zaltaren.maps.internal;

public interface LevelPickerListener {
    void onLevelSelected(LevelDisplay level);

    void neverShowLevelPicker(boolean value);
}
