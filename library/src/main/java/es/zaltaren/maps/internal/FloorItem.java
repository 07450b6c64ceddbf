/*
 * Mutable model of one floor entry, carrying the SDK Floor together with display text, position,
 * score and a selection state.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.model.cartography.Floor;

public class FloorItem {

    public int index;
    public String label;
    public String subtitle;
    public boolean hidden = false;
    public int position;
    public double score;
    public SelectionState selection;
    public Floor floor;

    /**
     * Each new item starts UNSELECTED; only setSelection or a direct write to the public field
     * changes that.
     */
    public FloorItem() {
        selection = SelectionState.UNSELECTED;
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
