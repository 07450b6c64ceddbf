/*
 * Moves a map marker and a ground overlay that shows accuracy so they follow location updates. The
 * first update after creation or reset snaps position, rotation and size; later updates go through
 * moveMarker, animateRotation and animateDimensions, and each cancels its own running animator
 * before it may start a new one. The animator listeners write position, bearing and dimensions on
 * every frame, and new animations start from those fields, so an interrupted animation continues
 * from the value last shown. On API levels up to KITKAT_WATCH the values are set directly without
 * animation. Each method that changes this state is synchronized on the instance.
 */
package es.zaltaren.maps.internal;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Build;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.location.Location;

/**
 * Helper class to handle the animation of a user Location Marker.
 */
public final class LocationMarkerAnimator {

    /**
     * Start as empty animators so that reset can cancel them before any animation has run; each
     * animating call replaces them with a new ObjectAnimator.
     */
    public ValueAnimator positionAnimator = new ValueAnimator();
    public ValueAnimator bearingAnimator = new ValueAnimator();
    public ValueAnimator dimensionsAnimator = new ValueAnimator();

    /**
     * When null, the next update snaps instead of animating; only the first update and reset write
     * it.
     */
    @Nullable public Location lastLocation;
    /**
     * Position currently shown, updated on every animation frame; targetPosition is the goal of
     * the latest move.
     */
    public LatLng position;
    public LatLng targetPosition;
    /**
     * Angle currently shown; it can fall outside 0 to 360 while a rotation runs, and
     * animateRotation normalizes it again on its next call.
     */
    public float bearing;
    public float lastBearing;
    public float dimensions;
    public float lastDimensions;

    public synchronized void update(final Marker marker, final GroundOverlay precisonView, final Location location) {
        //Retrieve info from location
        Coordinate coordinate = location.getCoordinate();
        final LatLng newPosition = new LatLng(coordinate.getLatitude(), coordinate.getLongitude());
        final float newBearing = (float) location.getBearing().degrees();
        // The overlay is given twice the accuracy, so an accuracy of 5 gives a size of 10.
        final float newDimesions = 2 * location.getAccuracy();

        if (lastLocation == null) {
            //If we don't have previous location we set directly the location info
            marker.setRotation(newBearing);
            marker.setPosition(newPosition);
            precisonView.setPosition(newPosition);
            precisonView.setDimensions(newDimesions);
            // Set only in this branch, so after the first update it keeps this location until
            // reset clears it.
            lastLocation = location;
            position = newPosition;
            bearing = newBearing;
            dimensions = newDimesions;
        } else {
            //Otherwise, we animate between previous location and new one
            moveMarker(marker, precisonView, location);
            animateRotation(marker, location);
            animateDimensions(precisonView, newDimesions);
        }
    }

    /**
     * Clears lastLocation and stops the running animations, so the next update snaps the marker
     * instead of animating.
     */
    public synchronized void reset() {
        lastLocation = null;
        positionAnimator.cancel();
        bearingAnimator.cancel();
        dimensionsAnimator.cancel();
    }

    public final synchronized void moveMarker(final Marker marker, final GroundOverlay precisonView, Location location) {
        Coordinate coordinate = location.getCoordinate();
        final LatLng newPosition = new LatLng(coordinate.getLatitude(), coordinate.getLongitude());

        //Skip updates that barely move away from the current target position
        if (targetPosition != null) {
            // distanceBetween writes the distance in meters into the first array element. A new
            // point less than 0.2 m from the current target returns here before any cancel, so a
            // running animation goes on to its old target.
            float[] distance = new float[1];
            android.location.Location
                    .distanceBetween(coordinate.getLatitude(), coordinate.getLongitude(),
                            targetPosition.latitude, targetPosition.longitude, distance);
            if (distance[0] < 0.2) {
                return;
            }
        }
        if (targetPosition == newPosition) {
            return;
        }

        // Cancelled before a new animator is made, so two animators never write position at once.
        positionAnimator.cancel();
        if (lastLocation == location) {
            return;
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            marker.setPosition(newPosition);
            precisonView.setPosition(newPosition);
        } else {
            //Create Animator
            positionAnimator = new ObjectAnimator();
            positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                // Captured when the listener is created, so the move starts from the point on
                // screen at that moment, even if it lies partway along a cancelled move.
                public LatLng start = position;

                //Update Listener
                @Override public synchronized void onAnimationUpdate(ValueAnimator animation) {
                    //Time fraction, indicates the position of the marker between start location and last one
                    float fraction = animation.getAnimatedFraction();

                    //Infer the next step of the animation from the time fraction
                    LatLng newPos = interpolate(fraction, start, newPosition);

                    //Update the corresponding markers
                    position = newPos;
                    marker.setPosition(position);
                    precisonView.setPosition(position);
                }
            });

            //Animation Config
            positionAnimator.setFloatValues(0, 1); //Animator is based on time fraction
            // The animated fraction runs from 0 to 1 over 500 ms, and interpolate turns it into a
            // point between start and newPosition.
            positionAnimator.setDuration(500);

            //Start Animator
            positionAnimator.start();
        }
        // Recorded in both branches, so the next call measures its 0.2 m threshold from this goal.
        targetPosition = newPosition;
    }

    /**
     * Interpolates latitude and longitude separately in a straight line; for example, fraction 0.5
     * between latitudes 40 and 41 gives 40.5.
     */
    public final LatLng interpolate(float fraction, LatLng a, LatLng b) {
        double lat = (b.latitude - a.latitude) * fraction + a.latitude;
        double lng = (b.longitude - a.longitude) * fraction + a.longitude;
        return new LatLng(lat, lng);
    }

    public final float normalizeAngle(float angle) {
        // Java's % keeps the sign of the dividend, so 360 is added and % applied again to land in
        // 0 to 360: -90 gives 270 and 450 gives 90.
        return (angle % 360 + 360) % 360;
    }

    public final synchronized void animateRotation(final Marker marker, Location location) {
        //Retrieve position info
        final float newBearing = normalizeAngle((float) location.getBearing().degrees());

        if (lastBearing == newBearing) {
            return;
        }

        //Stop animator
        bearingAnimator.cancel();

        //Check if we need to rotate clockwork instead
        bearing = normalizeAngle(bearing);
        // Picks the shorter way round. For a bearing of 350 and a new bearing of 10, the
        // difference is 340, so bearing becomes -10 and the animation turns 20 degrees through 0
        // instead of 340 backwards.
        if (bearing - newBearing > 180) {
            bearing-=360;
        } else if (newBearing - bearing > 180) {
            bearing+=360;
        }

        //Non necessary rotate
        if (Math.abs(newBearing - bearing) < 1)
            return;

        if (bearing == newBearing) {
            return;
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            marker.setRotation(newBearing);
        } else {
            //Create rotation animation
            bearingAnimator = new ObjectAnimator();
            bearingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                // Writes bearing on each frame, so the next call starts from the angle on screen.
                @Override public synchronized void onAnimationUpdate(ValueAnimator animation) {
                    bearing = (float) animation.getAnimatedValue();
                    marker.setRotation(bearing);
                }
            });

            //Animation Config
            bearingAnimator.setFloatValues(bearing, newBearing);
            // Rotations take 200 ms, shorter than the 500 ms used for position and size.
            bearingAnimator.setDuration(200);

            //Start Animator
            bearingAnimator.start();
        }
        lastBearing = newBearing;
    }

    public final synchronized void animateDimensions(final GroundOverlay precisonView,
            float newDimensions) {
        // Compares with the last target size; the check below compares with the size currently
        // shown.
        if (lastDimensions == newDimensions) {
            return;
        }

        dimensionsAnimator.cancel();

        // Size changes under 0.2 from what is shown are skipped after the running animation has
        // been cancelled, so the overlay keeps its current size.
        if (Math.abs(newDimensions - dimensions) < 0.2) {
            return;
        }

        if (dimensions == newDimensions) {
            return;
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            precisonView.setDimensions(newDimensions);
        } else {
            //Create Animator
            dimensionsAnimator = new ObjectAnimator();
            dimensionsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override public synchronized void onAnimationUpdate(ValueAnimator animation) {
                    float newDimens = (float) animation.getAnimatedValue();

                    //Update marker with new dimensions
                    dimensions = newDimens;
                    precisonView.setDimensions(dimensions);
                }
            });

            //Animation Config
            dimensionsAnimator.setFloatValues(dimensions, newDimensions);
            // Animates from the size on screen to the new one over 500 ms, writing dimensions on
            // each frame.
            dimensionsAnimator.setDuration(500);

            //Start Animator
            dimensionsAnimator.start();
        }
        lastDimensions = newDimensions;
    }
}
