// Stand-in for the maker's positioning SDK: a position fix (of this device or, in real-time data, of another one).
package es.zaltaren.sdk.model.location;

import es.zaltaren.sdk.model.cartography.Point;

/**
 * Building, floor, coordinate and cartesian coordinate are those of its position; it is indoor
 * when its position is.
 */
public class Location {

    public enum Quality {
        HIGH,
        LOW
    }

    private final long time;
    private final String provider;
    private final Point position;
    private final float accuracy;
    private final Angle bearing;
    private final Angle cartesianBearing;
    private final boolean hasBearing;
    private final Quality quality;
    private final String deviceId;

    private Location(Builder builder) {
        this.time = builder.time;
        this.provider = builder.provider;
        this.position = builder.position;
        this.accuracy = builder.accuracy;
        this.bearing = builder.bearing;
        this.cartesianBearing = builder.cartesianBearing;
        this.hasBearing = builder.hasBearing;
        this.quality = builder.quality;
        this.deviceId = builder.deviceId;
    }

    /**
     * Epoch milliseconds.
     */
    public long getTime() {
        return time;
    }

    public String getProvider() {
        return provider;
    }

    public Point getPosition() {
        return position;
    }

    public boolean isIndoor() {
        return position.isIndoor();
    }

    public boolean isOutdoor() {
        return position.isOutdoor();
    }

    public String getBuildingIdentifier() {
        return position.getBuildingIdentifier();
    }

    public String getFloorIdentifier() {
        return position.getFloorIdentifier();
    }

    public Coordinate getCoordinate() {
        return position.getCoordinate();
    }

    public CartesianCoordinate getCartesianCoordinate() {
        return position.getCartesianCoordinate();
    }

    /**
     * Metres.
     */
    public float getAccuracy() {
        return accuracy;
    }

    /**
     * Geographic bearing, clockwise from north; 0 when {@link #hasBearing()} is false.
     */
    public Angle getBearing() {
        return bearing;
    }

    /**
     * Bearing in the building frame; 0 when {@link #hasBearing()} is false.
     */
    public Angle getCartesianBearing() {
        return cartesianBearing;
    }

    public boolean hasBearing() {
        return hasBearing;
    }

    public Quality getQuality() {
        return quality;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String toString() {
        return "Location{time=" + time + ", provider=" + provider + ", " + position + ", accuracy=" + accuracy
                + (hasBearing ? ", bearing=" + bearing : "") + ", quality=" + quality + ", device=" + deviceId + "}";
    }

    public static class Builder {
        private final long time;
        private final String provider;
        private final Point position;
        private final float accuracy;
        private Angle bearing = Angle.fromDegrees(0);
        private Angle cartesianBearing = Angle.fromDegrees(0);
        private boolean hasBearing;
        private Quality quality = Quality.HIGH;
        private String deviceId = "";

        /**
         * @param time     epoch milliseconds
         * @param accuracy metres
         */
        public Builder(long time, String provider, Point position, float accuracy) {
            this.time = time;
            this.provider = provider;
            this.position = position;
            this.accuracy = accuracy;
        }

        /**
         * Sets the bearing in the building frame and the geographic one.
         */
        public Builder cartesianBearing(Angle cartesianBearing, Angle bearing) {
            this.cartesianBearing = cartesianBearing;
            this.bearing = bearing;
            this.hasBearing = true;
            return this;
        }

        public Builder quality(Quality quality) {
            this.quality = quality;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Location build() {
            return new Location(this);
        }
    }
}
