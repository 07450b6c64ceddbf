package es.zaltaren.maps.library.ui.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import es.zaltaren.maps.internal.ActiveBuildingManager;
import es.zaltaren.maps.internal.BuildingState;
import es.zaltaren.maps.internal.CurrentBuildingProvider;
import es.zaltaren.maps.internal.BuildingRepository;

/**
 * A {@link BroadcastReceiver} that loads the building whose id comes in the received Intent.
 */
public class MapBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = MapBroadcastReceiver.class.getSimpleName();

    public static String getTag() {
        return TAG;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields 0, which counts as no building, so nothing is loaded.
        final int buildingId = intent.getIntExtra("buildingID", 0);
        if (buildingId != 0) {
            final BuildingRepository repository = BuildingRepository.getInstance();

            repository.getBuilding(buildingId, new CurrentBuildingProvider.DataCallback<BuildingState>() {
                @Override
                public void onSuccess(BuildingState state) {
                    // Loading is flagged on the state's preparer before the state becomes the
                    // current building.
                    state.getPreparer().setCalibrating(true);
                    repository.saveBuilding(state);
                    ActiveBuildingManager.getInstance().setActiveBuilding(String.valueOf(buildingId));
                }

                @Override
                public void onError() {
                    MapBroadcastReceiver.getTag();
                    // The message is built but not written anywhere.
                    new StringBuilder().append("Error getting building for id ").append(buildingId);
                }
            });
        }
    }
}
