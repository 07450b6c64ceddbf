/*
 * Stand-in for the part of Google Play services that renders maps on a device. The real
 * play-services-maps 19.0.0 classes (MapsInitializer, SupportMapFragment, MapView, GoogleMap,
 * Marker, BitmapDescriptorFactory, CameraUpdateFactory, ...) are kept; on a device they load a
 * "creator" from Play services and talk to its delegates. This class puts a creator of its own
 * in that place (the static slot com.google.android.gms.maps.internal.zzcc.zzc), whose delegates
 * keep everything in memory. Nothing is drawn.
 */
package es.zaltaren.standin.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.IMapViewDelegate;
import com.google.android.gms.maps.internal.zzat;
import com.google.android.gms.maps.internal.zzcc;
import com.google.android.gms.maps.internal.zzf;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Installs the map renderer stand-in, as a device has Play services before an app starts.
 * <p>
 * Call {@link #install(Context)} before the first map view or fragment is created (a test's
 * setUp, or the host's start). It stays installed for the rest of the JVM (the real
 * MapsInitializer fetches the factories once), so calling it again is harmless;
 * {@link #reset()} forgets the maps made so far. {@link #lastMap()} gives a test the map the
 * last map view or fragment made, to read its markers, overlays, polylines and camera and to tap
 * and move it as a user.
 */
public final class MapHostStandIn {

    /** MapsInitializer.Renderer.LATEST as the creator reports it. */
    private static final int RENDERER_LATEST = 2;

    private static volatile Context context;
    private static zzf creator;
    private static final List<StandInMap> maps = new CopyOnWriteArrayList<>();

    private static final ICameraUpdateFactoryDelegate cameraUpdateFactory =
            StandInProxies.create(ICameraUpdateFactoryDelegate.class, MapHostStandIn::handleCameraUpdateFactory);

    private static final com.google.android.gms.internal.maps.zzi bitmapDescriptorFactory =
            StandInProxies.create(com.google.android.gms.internal.maps.zzi.class, MapHostStandIn::handleBitmapDescriptorFactory);

    private MapHostStandIn() {
    }

    /** Puts the stand-in renderer where the real classes look for Play services' one. */
    public static synchronized void install(Context context) {
        Context application = context.getApplicationContext();
        MapHostStandIn.context = application != null ? application : context;
        if (creator == null) {
            creator = StandInProxies.create(zzf.class, MapHostStandIn::handleCreator);
        }
        try {
            Field slot = zzcc.class.getDeclaredField("zzc");
            slot.setAccessible(true);
            slot.set(null, creator);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("play-services-maps is not the 19.0.0 this stand-in is made for", e);
        }
    }

    /** Forgets the maps made so far; the stand-in stays installed. */
    public static void reset() {
        maps.clear();
    }

    /** The map of the last map view or fragment created since install or reset, null for none. */
    public static StandInMap lastMap() {
        int size = maps.size();
        return size == 0 ? null : maps.get(size - 1);
    }

    /** Every map made since install or reset, oldest first. */
    public static List<StandInMap> maps() {
        return Collections.unmodifiableList(maps);
    }

    static Context context() {
        return context;
    }

    private static StandInMap newMap(Context mapContext, CameraPosition initialCamera) {
        StandInMap map = new StandInMap(mapContext, initialCamera);
        maps.add(map);
        return map;
    }

    // Members of com.google.android.gms.maps.internal.zzf, the creator (play-services-maps 19.0.0).
    private static Object handleCreator(String name, Object[] args) {
        switch (name) {
            case "zzd": // the renderer in use
                return RENDERER_LATEST;
            case "zze": // the CameraUpdateFactory delegate
                return cameraUpdateFactory;
            case "zzj": // the BitmapDescriptorFactory delegate
                return bitmapDescriptorFactory;
            case "zzf": // a SupportMapFragment's (or MapFragment's) delegate, for its activity
                return newFragmentDelegate((Context) ObjectWrapper.unwrap((IObjectWrapper) args[0]));
            case "zzg": // a MapView's delegate, for its context and options
                GoogleMapOptions options = (GoogleMapOptions) args[1];
                return newMapViewDelegate((Context) ObjectWrapper.unwrap((IObjectWrapper) args[0]),
                        options == null ? null : options.getCamera());
            case "zzk":
            case "zzl":
            case "zzm": // initialisation and renderer preferences: nothing to keep
                return null;
            default:
                return StandInProxies.UNHANDLED;
        }
    }

    private static IMapFragmentDelegate newFragmentDelegate(Context activity) {
        final StandInMap map = newMap(activity, null);
        return StandInProxies.create(IMapFragmentDelegate.class, (name, args) -> {
            switch (name) {
                case "onCreateView":
                    LayoutInflater inflater = (LayoutInflater) ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                    return ObjectWrapper.wrap(map.createView(inflater.getContext()));
                case "getMap":
                    return map.delegate;
                case "isReady":
                    return true;
                case "getMapAsync":
                    map.deliver((zzat) args[0]);
                    return null;
                default:
                    return StandInProxies.UNHANDLED;
            }
        });
    }

    private static IMapViewDelegate newMapViewDelegate(Context viewContext, CameraPosition initialCamera) {
        final StandInMap map = newMap(viewContext, initialCamera);
        final View view = map.createView(viewContext);
        return StandInProxies.create(IMapViewDelegate.class, (name, args) -> {
            switch (name) {
                case "getView":
                    return ObjectWrapper.wrap(view);
                case "getMap":
                    return map.delegate;
                case "getMapAsync":
                    map.deliver((zzat) args[0]);
                    return null;
                default:
                    return StandInProxies.UNHANDLED;
            }
        });
    }

    // Members of ICameraUpdateFactoryDelegate that the project and android-maps-utils reach.
    private static Object handleCameraUpdateFactory(String name, Object[] args) {
        switch (name) {
            // Only these four updates are handled here, though the public CameraUpdateFactory also
            // offers zoomIn, zoomOut, zoomTo, zoomBy, scrollBy and newLatLngBounds(bounds,
            // padding), which sizes the fit from the laid-out map view.
            case "newCameraPosition":
                return ObjectWrapper.wrap(StandInCameraUpdate.newCameraPosition((CameraPosition) args[0]));
            case "newLatLng":
                return ObjectWrapper.wrap(StandInCameraUpdate.newLatLng((LatLng) args[0]));
            case "newLatLngZoom":
                return ObjectWrapper.wrap(StandInCameraUpdate.newLatLngZoom((LatLng) args[0], (Float) args[1]));
            case "newLatLngBoundsWithSize":
                return ObjectWrapper.wrap(StandInCameraUpdate.newLatLngBounds((LatLngBounds) args[0],
                        (Integer) args[1], (Integer) args[2], (Integer) args[3]));
            default:
                return StandInProxies.UNHANDLED;
        }
    }

    // Members of com.google.android.gms.internal.maps.zzi, the BitmapDescriptorFactory delegate.
    private static Object handleBitmapDescriptorFactory(String name, Object[] args) {
        // Only fromBitmap and fromResource are handled here, though the public
        // BitmapDescriptorFactory also offers defaultMarker, fromAsset, fromFile and fromPath.
        switch (name) {
            case "zzg": // fromBitmap
                return ObjectWrapper.wrap(StandInIcon.fromBitmap((Bitmap) args[0]));
            case "zzk": // fromResource
                return ObjectWrapper.wrap(StandInIcon.fromResource((Integer) args[0]));
            default:
                return StandInProxies.UNHANDLED;
        }
    }
}
