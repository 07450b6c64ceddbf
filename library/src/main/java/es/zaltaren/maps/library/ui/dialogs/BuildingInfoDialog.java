/*
 * Bottom sheet with details of the current building in BuildingRepository: its name, building and
 * selected-floor custom fields, HTML info and, when present, its address. onCreateView inflates
 * the layout, and onViewCreated fills it through helpers inherited from InfoDialog, each of which
 * leaves its section untouched when it has nothing to show.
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
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;

public class BuildingInfoDialog extends InfoDialog {

    public static BuildingInfoDialog newInstance() {
        return new BuildingInfoDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.zaltaren_bottom_sheet_building_dialog_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no current building the sheet stays as inflated, with no name set and no optional
        // section revealed.
        if (BuildingRepository.getInstance().getCurrentBuilding() == null) return;
        Building building = BuildingRepository.getInstance().getCurrentBuilding().building;
        Floor floor = BuildingRepository.getInstance().getCurrentBuilding().getSelectedFloor().floor;
        updateName(building.getName(), view);
        updateCustomFields(CustomFieldMapper.toCustomFields(building), view);
        updateFloorCustomFields(CustomFieldMapper.toCustomFields(floor), view);
        updateInfo(building.getInfoHtml(), view);

        String buildingAddress = building.getAddress();

        // The address title and text are made visible only for a non-empty address; otherwise they
        // keep their layout visibility.
        if (!buildingAddress.isEmpty()) {
            TextView txtAddressTitle = view.findViewById(R.id.txt_building_address_title);
            TextView txtAddress = view.findViewById(R.id.txt_building_address);

            txtAddress.setText(buildingAddress);
            txtAddress.setVisibility(View.VISIBLE);
            txtAddressTitle.setVisibility(View.VISIBLE);
        }
    }
}//end-class
