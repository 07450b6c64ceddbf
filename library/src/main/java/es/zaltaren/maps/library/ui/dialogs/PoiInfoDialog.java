/*
 * Bottom sheet showing the point of interest selected in the current building: its name, category
 * name, custom fields and HTML info. onCreateView inflates the layout, and onViewCreated fills it
 * through InfoDialog's helpers.
 */
package es.zaltaren.maps.library.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.zaltaren.maps.internal.CustomFieldMapper;
import es.zaltaren.maps.internal.BuildingRepository;
import es.zaltaren.maps.library.R;
import es.zaltaren.sdk.model.cartography.Poi;

public class PoiInfoDialog extends InfoDialog {

    public static PoiInfoDialog newInstance() {
        return new PoiInfoDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.zaltaren_bottom_sheet_poi_dialog_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Poi poi = BuildingRepository.getInstance().getCurrentBuilding().getSelectedPoi().poi;
        // A null poi leaves the sheet as inflated, with no name, category or sections filled.
        if (poi == null) return;

        updateName(poi.getName(), view);

        TextView txtPoiCategory = view.findViewById(R.id.txt_poi_category);
        txtPoiCategory.setText(poi.getCategory().getName());

        updateCustomFields(CustomFieldMapper.toCustomFields(poi), view);
        updateInfo(poi.getInfoHtml(), view);
    }
}//end-class
