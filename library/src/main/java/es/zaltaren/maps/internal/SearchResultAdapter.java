/*
 * Turns MapSelection items into search result rows. onCreateItemViewHolder inflates the row layout
 * and caches its views in a SearchResultViewHolder. onBindItemViewHolder then fills those views
 * according to the selection's type, choosing the icon's visibility and image, the title's text
 * and color, and the floor label and value. addSearchResult swaps the whole item list for a single
 * free-text entry.
 */
package es.zaltaren.maps.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.zaltaren.maps.library.R;

import java.util.ArrayList;
import java.util.Collections;

public class SearchResultAdapter extends ItemAdapter<MapSelection> {

    public SearchResultAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // attachToRoot is false because RecyclerView adds the row view to its parent itself.
        View view = layoutInflater.inflate(R.layout.zaltaren_search_result, viewGroup, false);
        return new SearchResultViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because every holder this adapter binds comes from
        // onCreateItemViewHolder.
        SearchResultViewHolder holder = ((SearchResultViewHolder) viewHolder);
        MapSelection selection = super.items.get(position);
        // POI rows hide the icon and show the POI floor level as text.
        if (selection.getType() == MapSelection.SelectionType.POI) {
            // INVISIBLE, unlike GONE, hides the icon but keeps its space in the layout.
            holder.icon.setVisibility(View.INVISIBLE);
            holder.title.setText(selection.getPoi().getFloorName());
            holder.title.setTextColor(context.getResources().getColor(R.color.zaltaren_text_dark));
            holder.floorLabel.setText(super.context.getString(R.string.zaltaren_floor));
            // The floor order is shown in decimal form, so an order of 2 shows "2".
            holder.floorValue.setText(String.valueOf(selection.getPoi().getFloorOrder()));
        } else if (selection.getType() == MapSelection.SelectionType.BUILDING) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.zaltaren_icono_buildings_3535);
            holder.title.setText(selection.getBuilding().buildingName);
            holder.title.setTextColor(context.getResources().getColor(R.color.zaltaren_text_dark));
            // Rows are recycled, so both floor fields are blanked here to drop any text left over
            // from a POI or saved POI row.
            holder.floorLabel.setText("");
            holder.floorValue.setText("");
        } else if (selection.getType() == MapSelection.SelectionType.UNDEFINED) {
            holder.icon.setVisibility(View.INVISIBLE);
            holder.title.setText(selection.getName());
            holder.title.setTextColor(context.getResources().getColor(R.color.zaltaren_text_dark));
            holder.floorLabel.setText("");
            holder.floorValue.setText("");
        } else if (selection.getType() == MapSelection.SelectionType.CUSTOMSAVEDPOI) {
            // With no custom POI, the row keeps whatever it showed before.
            if(selection.getCustomPoi()==null) return;
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.zaltaren_marker_favourite_position_selected);
            holder.title.setText(selection.getCustomPoi().getName());
            // Only saved points use the primary color for the title. The other types use the dark
            // text color.
            holder.title.setTextColor(context.getResources().getColor(R.color.zaltaren_primary_color));
            holder.floorLabel.setText(super.context.getString(R.string.zaltaren_floor));
            // The floor level comes from the point's own building; it stays empty when that
            // building is not among the loaded ones.
            BuildingState building = BuildingRepository.getInstance().getBuilding(selection.getCustomPoi().getBuildingId());
            // The value shown is the position of the floor that matches the point's level id
            // within that building.
            holder.floorValue.setText(building != null ? String.valueOf(building.findFloor(selection.getCustomPoi().getLevelId()).position) : "");
        }
    }

    /**
     * Replaces every item with one free-text entry.
     */
    public void addSearchResult(String searchValue) {
        MapSelection item = new MapSelection(searchValue);
        // The singleton list is copied into an ArrayList, so setItems gets a mutable list of size
        // one.
        ArrayList<MapSelection> newItems = new ArrayList<>(Collections.singletonList(item));
        this.setItems(newItems);
    }

    /**
     * Looks up the row views once, when the holder is created.
     */
    public static final class SearchResultViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public TextView title;
        public TextView floorLabel;
        public TextView floorValue;

        public SearchResultViewHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.imageview_search_result);
            this.title = view.findViewById(R.id.txt_search_result);
            this.floorLabel = view.findViewById(R.id.txt_floor_text);
            this.floorValue = view.findViewById(R.id.txt_floor_level);
        }
    }

}
