/*
 * Describes one floor in a floor list: its name, code, scale, sort position and Floor, plus a
 * selection state. Identity rests on floorId alone.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.model.cartography.Floor;

public class FloorEntry {

    public String name;
    public String code;
    public double scale;
    public int floorId;
    public int sortIndex;
    public Floor floor;
    public SelectionState selection = SelectionState.UNSELECTED;

    /**
     * Only floorId counts, so items for one floor are equal in sets and maps even if name, scale
     * or selection differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && FloorEntry.class == o.getClass()) {
            FloorEntry other = (FloorEntry) o;
            return this.floorId == other.floorId;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Returns floorId itself, which agrees with equals: items that are equal always share a
        // hash.
        return this.floorId;
    }

    public SelectionState getSelection() {
        return selection;
    }

    public void setSelection(SelectionState selection) {
        this.selection = selection;
    }

    public enum SelectionState {
        UNSELECTED,
        SELECTED
    }
}
