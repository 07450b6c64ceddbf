/*
 * Turns a list of positions into tinted markers on a Google map and keeps them so the next load
 * can remove them. onPoisLoaded first clears the previous markers, then builds one marker per
 * position once setMap has supplied a map; onError only clears. Each position id is given a
 * palette color the first time it is seen, and that mapping survives across loads, so an id keeps
 * its color.
 */
package es.zaltaren.maps.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import es.zaltaren.maps.library.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleMarkerManager implements PoisCallback {

    @ColorInt
    public static final int[] markerColors = new int[] {
            Color.parseColor("#e31a1c"),
            Color.parseColor("#1f78b4"),
            Color.parseColor("#6a3d9a"),
            Color.parseColor("#ff7f00"),
            Color.parseColor("#b15928"),
            Color.parseColor("#a6cee3"),
            Color.parseColor("#fb9a99"),
            Color.parseColor("#cab2d6")
    };

    public final Context context;
    @Nullable
    public GoogleMap map;

    /**
     * Grows by one entry per distinct id and is never cleared here, so colors stay the same
     * between loads.
     */
    public Map<String, Integer> colorIndexByKey = new HashMap<>();

    public final List<Marker> markers = new ArrayList<>();

    public GoogleMarkerManager(Context context) {
        this.context = context;
    }

    public void setMap(@NonNull GoogleMap googleMap) {
        this.map = googleMap;
    }

    @Override
    public void onPoisLoaded(@NonNull List<PositionInfo> pois) {
        // Runs before the null-map check, so stale markers are removed even when no map is set.
        onError(); // Cleaning previous markers.
        if (map == null) return;

        for (PositionInfo poi : pois) {
            Marker marker = createMarker(poi);
            markers.add(marker);
        }
    }

    @Override
    public void onError() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    public final Marker createMarker(PositionInfo position) {
        // Positions sharing the same key get the same color.
        String key = position.getId();
        if(!colorIndexByKey.containsKey(key)) {
            // The first new id gets index 1 (size 0 + 1); the eighth gets (7 + 1) % 8 = 0, after
            // which colors repeat for further ids.
            int colorIndex = (colorIndexByKey.size() + 1) % markerColors.length;
            colorIndexByKey.put(key, colorIndex);
        }
        int selectedColor = markerColors[colorIndexByKey.get(key)];

        Drawable drawable = context.getResources().getDrawable(R.drawable.zaltaren_ic_realtime);

        drawable = DrawableCompat.wrap(drawable);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) DrawableCompat.setTint(drawable, selectedColor);
        else drawable.mutate().setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);

        // Dereferences map directly, so setMap must have run; onPoisLoaded checks this before
        // calling here.
        return map.addMarker(new MarkerOptions()
                .zIndex(31f)
                .position(new LatLng(position.getLatitude(), position.getLongitude()))
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapUtils.drawableToBitmap(drawable, 1.8f))));
    }

}
