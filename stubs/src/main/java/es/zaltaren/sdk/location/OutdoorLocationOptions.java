// Stand-in for the maker's positioning SDK: how positioning behaves outside buildings (GPS, the
// building detector). Getters return null for a value the builder never set.
package es.zaltaren.sdk.location;

public class OutdoorLocationOptions {

    /**
     * Which scans tell that the user entered a building. Stored by name.
     */
    public enum BuildingDetector {
        WIFI_AND_BLE,
        WIFI,
        BLE,
        GPS
    }

    private final BuildingDetector buildingDetector;
    private final Boolean scansBasedDetectorAlwaysOn;
    private final Boolean centerPositionInBuildingDuringTransition;
    private final Boolean useGeofencesInBuildingSelector;
    private final Boolean outdoorPositionsEnabled;
    private final Integer computeInterval;
    private final Integer updateInterval;
    private final Float averageSnrThreshold;

    private OutdoorLocationOptions(Builder builder) {
        buildingDetector = builder.buildingDetector;
        scansBasedDetectorAlwaysOn = builder.scansBasedDetectorAlwaysOn;
        centerPositionInBuildingDuringTransition = builder.centerPositionInBuildingDuringTransition;
        useGeofencesInBuildingSelector = builder.useGeofencesInBuildingSelector;
        outdoorPositionsEnabled = builder.outdoorPositionsEnabled;
        computeInterval = builder.computeInterval;
        updateInterval = builder.updateInterval;
        averageSnrThreshold = builder.averageSnrThreshold;
    }

    public BuildingDetector getBuildingDetector() {
        return buildingDetector;
    }

    public Boolean centerPositionInBuildingDuringTransition() {
        return centerPositionInBuildingDuringTransition;
    }

    /**
     * Set through the builder's enableOpenSkyDetector.
     */
    public Boolean isOutdoorPositionsEnabled() {
        return outdoorPositionsEnabled;
    }

    /**
     * Milliseconds.
     */
    public Integer getComputeInterval() {
        return computeInterval;
    }

    /**
     * Milliseconds.
     */
    public Integer getUpdateInterval() {
        return updateInterval;
    }

    public Float getAverageSnrThreshold() {
        return averageSnrThreshold;
    }

    @Override
    public String toString() {
        return "OutdoorLocationOptions{buildingDetector=" + buildingDetector
                + ", scansBasedDetectorAlwaysOn=" + scansBasedDetectorAlwaysOn
                + ", centerPositionInBuildingDuringTransition=" + centerPositionInBuildingDuringTransition
                + ", useGeofencesInBuildingSelector=" + useGeofencesInBuildingSelector
                + ", outdoorPositionsEnabled=" + outdoorPositionsEnabled + ", computeInterval=" + computeInterval
                + ", updateInterval=" + updateInterval + ", averageSnrThreshold=" + averageSnrThreshold + "}";
    }

    /**
     * Mutable; every setter returns this builder.
     */
    public static class Builder {
        private BuildingDetector buildingDetector;
        private Boolean scansBasedDetectorAlwaysOn;
        private Boolean centerPositionInBuildingDuringTransition;
        private Boolean useGeofencesInBuildingSelector;
        private Boolean outdoorPositionsEnabled;
        private Integer computeInterval;
        private Integer updateInterval;
        private Float averageSnrThreshold;

        public Builder() {
        }

        /**
         * Starts from the values of given options (the server's remote config is merged over them).
         */
        public Builder(OutdoorLocationOptions options) {
            buildingDetector = options.buildingDetector;
            scansBasedDetectorAlwaysOn = options.scansBasedDetectorAlwaysOn;
            centerPositionInBuildingDuringTransition = options.centerPositionInBuildingDuringTransition;
            useGeofencesInBuildingSelector = options.useGeofencesInBuildingSelector;
            outdoorPositionsEnabled = options.outdoorPositionsEnabled;
            computeInterval = options.computeInterval;
            updateInterval = options.updateInterval;
            averageSnrThreshold = options.averageSnrThreshold;
        }

        public Builder buildingDetector(BuildingDetector buildingDetector) {
            this.buildingDetector = buildingDetector;
            return this;
        }

        public Builder scansBasedDetectorAlwaysOn(boolean scansBasedDetectorAlwaysOn) {
            this.scansBasedDetectorAlwaysOn = scansBasedDetectorAlwaysOn;
            return this;
        }

        public Builder centerPositionInBuildingDuringTransition(boolean center) {
            this.centerPositionInBuildingDuringTransition = center;
            return this;
        }

        public Builder useGeofencesInBuildingSelector(boolean useGeofencesInBuildingSelector) {
            this.useGeofencesInBuildingSelector = useGeofencesInBuildingSelector;
            return this;
        }

        public Builder enableOpenSkyDetector(boolean enableOpenSkyDetector) {
            this.outdoorPositionsEnabled = enableOpenSkyDetector;
            return this;
        }

        /**
         * @param computeInterval milliseconds
         */
        public Builder computeInterval(int computeInterval) {
            this.computeInterval = computeInterval;
            return this;
        }

        /**
         * @param updateInterval milliseconds
         */
        public Builder updateInterval(int updateInterval) {
            this.updateInterval = updateInterval;
            return this;
        }

        public Builder averageSnrThreshold(float averageSnrThreshold) {
            this.averageSnrThreshold = averageSnrThreshold;
            return this;
        }

        public OutdoorLocationOptions build() {
            return new OutdoorLocationOptions(this);
        }
    }
}
