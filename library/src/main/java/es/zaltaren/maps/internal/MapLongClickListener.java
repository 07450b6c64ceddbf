/*
 * Turns a long press on a GoogleMap into a simulated location at the pressed point and hands it to
 * FakeLocationManager. The lat/lng is converted into the current building's cartesian frame and
 * wrapped in a Point on the selected floor. That Point is built into a Location with provider
 * "Fake" and accuracy 5. handleLongClick can also take a bearing in degrees, which then sets the
 * location's bearings.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import es.zaltaren.sdk.location.util.CoordinateConverter;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.location.Angle;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.location.Location;

public class MapLongClickListener implements
        GoogleMap.OnMapLongClickListener {

    public static final String TAG = MapLongClickListener.class.getSimpleName();

    @Override
    public void onMapLongClick(LatLng latLng) {
        handleLongClick(latLng, null);
    }

    public void handleLongClick(LatLng latLng, @Nullable Integer bearing) {
        new StringBuilder().append("onMapLongClick: ").append(latLng);
        // Requires a current building with its SDK building set and a selected floor; otherwise
        // the following lines throw NullPointerException.
        BuildingState building =
                BuildingRepository.getInstance().getCurrentBuilding();
        CoordinateConverter converter = new CoordinateConverter(building.building.getDimensions(), building.building.getCenter(), building.building.getRotation());
        CartesianCoordinate cartesianCoordinate = converter.toCartesianCoordinate(new Coordinate(latLng.latitude, latLng.longitude));
        Point point = new Point(building.building.getIdentifier(), building.getSelectedFloor().floor.getIdentifier(),
                new Coordinate(latLng.latitude, latLng.longitude),
                cartesianCoordinate);
        // The timestamp is the current wall-clock time in milliseconds.
        Location.Builder builder = new Location.Builder(System.currentTimeMillis(), "Fake", point, 5f);
        if (bearing != null) {
            // The bearing is turned into the building's frame by the converter, and 90 degrees are
            // added for the cartesian bearing; the raw bearing is passed as the second argument.
            double rotatedDegrees = converter.toAngle(Angle.fromDegrees(bearing)).degrees();
            builder.cartesianBearing(Angle.fromDegrees(rotatedDegrees + 90.0), Angle.fromDegrees(bearing));
        }
        ((FakeLocationManager) FakeLocationManager.getInstance()).setLocation(builder.build());
    }
}
