/*
 * Pairs a Level with a list of LevelInfo entries and exposes both through getters and a toString
 * that prints them.
 */
package es.zaltaren.maps.internal;

import java.util.List;

public class SearchBuildingData {
    public Level buildingDisplay;
    public List<LevelInfo> indoorDisplays;

    public SearchBuildingData(Level buildingDisplay, List<LevelInfo> indoorDisplays) {
        this.buildingDisplay = buildingDisplay;
        this.indoorDisplays = indoorDisplays;
    }

    public Level getBuildingDisplay() {
        return buildingDisplay;
    }

    public List<LevelInfo> getIndoorDisplays() {
        return indoorDisplays;
    }


    /**
     * Each field is printed through its own toString, and a null field prints as null.
     */
    @Override
    public String toString() {
        return "SearchBuildingData{" +
                "buildingDisplay=" + buildingDisplay +
                ", indoorDisplays=" + indoorDisplays +
                '}';
    }
}
