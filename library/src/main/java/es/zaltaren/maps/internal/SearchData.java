/*
 * Holds search results as a list of SearchBuildingData sections, stored as given and printed by
 * toString.
 */
package es.zaltaren.maps.internal;

import java.util.List;

public class SearchData {

    public List<SearchBuildingData> sections;

    public SearchData(List<SearchBuildingData> sections) {
        this.sections = sections;
    }

    public List<SearchBuildingData> getSections() {
        return sections;
    }

    @Override
    public String toString() {
        return "SearchData{" +
                "sections=" + sections +
                '}';
    }
}
