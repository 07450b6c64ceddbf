// Stand-in for the maker's positioning SDK: what a positioning request asks of the sensors and of
// the positioning engine. Every getter returns null for a value the builder never set, except the
// indoor provider and the outdoor options, which have defaults.
package es.zaltaren.sdk.location;

public class LocationRequest {

    public enum IndoorProvider {
        DEFAULT,
        SUPPORT
    }

    public enum MotionMode {
        BY_FOOT,
        BY_FOOT_VISUAL_ODOMETRY
    }

    /**
     * How often this device's position is sent for real time. Stored by position in values(), so
     * the order stays.
     */
    public enum RealtimeUpdateInterval {
        NEVER,
        SLOW,
        NORMAL,
        FAST
    }

    public static final IndoorProvider DEFAULT_INDOOR_PROVIDER = IndoorProvider.DEFAULT;
    public static final MotionMode DEFAULT_MOTION_MODE = MotionMode.BY_FOOT;

    private final Boolean useWifi;
    private final Boolean useBle;
    private final Boolean autoEnableBleDuringPositioning;
    private final Boolean useGps;
    private final Boolean useGyro;
    private final Boolean useCompass;
    private final Boolean useBarometer;
    private final Boolean ignoreWifiThrottling;
    private final Boolean useLocationsCache;
    private final Boolean useForegroundService;
    private final Boolean useDeadReckoning;
    private final Boolean useBatterySaver;
    private final Boolean useGlobalLocation;
    private final IndoorProvider indoorProvider;
    private final MotionMode motionMode;
    private final Float smallestDisplacement;
    private final Integer interval;
    private final RealtimeUpdateInterval realtimeUpdateInterval;
    private final String buildingIdentifier;
    private final OutdoorLocationOptions outdoorLocationOptions;

    private LocationRequest(Builder builder) {
        useWifi = builder.useWifi;
        useBle = builder.useBle;
        autoEnableBleDuringPositioning = builder.autoEnableBleDuringPositioning;
        useGps = builder.useGps;
        useGyro = builder.useGyro;
        useCompass = builder.useCompass;
        useBarometer = builder.useBarometer;
        ignoreWifiThrottling = builder.ignoreWifiThrottling;
        useLocationsCache = builder.useLocationsCache;
        useForegroundService = builder.useForegroundService;
        useDeadReckoning = builder.useDeadReckoning;
        useBatterySaver = builder.useBatterySaver;
        useGlobalLocation = builder.useGlobalLocation;
        indoorProvider = builder.indoorProvider != null ? builder.indoorProvider : DEFAULT_INDOOR_PROVIDER;
        motionMode = builder.motionMode;
        smallestDisplacement = builder.smallestDisplacement;
        interval = builder.interval;
        realtimeUpdateInterval = builder.realtimeUpdateInterval;
        buildingIdentifier = builder.buildingIdentifier;
        outdoorLocationOptions = builder.outdoorLocationOptions != null
                ? builder.outdoorLocationOptions : new OutdoorLocationOptions.Builder().build();
    }

    public Boolean useWifi() {
        return useWifi;
    }

    public Boolean useBle() {
        return useBle;
    }

    public Boolean autoEnableBleDuringPositioning() {
        return autoEnableBleDuringPositioning;
    }

    public Boolean useGps() {
        return useGps;
    }

    public Boolean useGyro() {
        return useGyro;
    }

    public Boolean useCompass() {
        return useCompass;
    }

    public Boolean useBarometer() {
        return useBarometer;
    }

    public Boolean isIgnoreWifiThrottling() {
        return ignoreWifiThrottling;
    }

    public Boolean useLocationsCache() {
        return useLocationsCache;
    }

    public Boolean useForegroundService() {
        return useForegroundService;
    }

    public Boolean useDeadReckoning() {
        return useDeadReckoning;
    }

    public Boolean useBatterySaver() {
        return useBatterySaver;
    }

    public Boolean useGlobalLocation() {
        return useGlobalLocation;
    }

    public IndoorProvider getIndoorProvider() {
        return indoorProvider;
    }

    public MotionMode getMotionMode() {
        return motionMode;
    }

    public Float getSmallestDisplacement() {
        return smallestDisplacement;
    }

    /**
     * Milliseconds between two positions.
     */
    public Integer getInterval() {
        return interval;
    }

    public RealtimeUpdateInterval getRealtimeUpdateInterval() {
        return realtimeUpdateInterval;
    }

    /**
     * The building to position in; null for global positioning.
     */
    public String getBuildingIdentifier() {
        return buildingIdentifier;
    }

    public OutdoorLocationOptions getOutdoorLocationOptions() {
        return outdoorLocationOptions;
    }

    @Override
    public String toString() {
        return "LocationRequest{building=" + buildingIdentifier + ", useWifi=" + useWifi + ", useBle=" + useBle
                + ", autoEnableBle=" + autoEnableBleDuringPositioning + ", useGps=" + useGps + ", useGyro=" + useGyro
                + ", useCompass=" + useCompass + ", useBarometer=" + useBarometer
                + ", ignoreWifiThrottling=" + ignoreWifiThrottling + ", useLocationsCache=" + useLocationsCache
                + ", useForegroundService=" + useForegroundService + ", useDeadReckoning=" + useDeadReckoning
                + ", useBatterySaver=" + useBatterySaver + ", useGlobalLocation=" + useGlobalLocation
                + ", indoorProvider=" + indoorProvider + ", motionMode=" + motionMode
                + ", smallestDisplacement=" + smallestDisplacement + ", interval=" + interval
                + ", realtimeUpdateInterval=" + realtimeUpdateInterval + ", outdoor=" + outdoorLocationOptions + "}";
    }

    /**
     * Mutable; every setter returns this builder.
     */
    public static class Builder {
        private Boolean useWifi;
        private Boolean useBle;
        private Boolean autoEnableBleDuringPositioning;
        private Boolean useGps;
        private Boolean useGyro;
        private Boolean useCompass;
        private Boolean useBarometer;
        private Boolean ignoreWifiThrottling;
        private Boolean useLocationsCache;
        private Boolean useForegroundService;
        private Boolean useDeadReckoning;
        private Boolean useBatterySaver;
        private Boolean useGlobalLocation;
        private IndoorProvider indoorProvider;
        private MotionMode motionMode;
        private Float smallestDisplacement;
        private Integer interval;
        private RealtimeUpdateInterval realtimeUpdateInterval;
        private String buildingIdentifier;
        private OutdoorLocationOptions outdoorLocationOptions;

        public Builder() {
        }

        /**
         * Starts from the values of a request (the server's remote config is merged over it).
         */
        public Builder(LocationRequest request) {
            useWifi = request.useWifi;
            useBle = request.useBle;
            autoEnableBleDuringPositioning = request.autoEnableBleDuringPositioning;
            useGps = request.useGps;
            useGyro = request.useGyro;
            useCompass = request.useCompass;
            useBarometer = request.useBarometer;
            ignoreWifiThrottling = request.ignoreWifiThrottling;
            useLocationsCache = request.useLocationsCache;
            useForegroundService = request.useForegroundService;
            useDeadReckoning = request.useDeadReckoning;
            useBatterySaver = request.useBatterySaver;
            useGlobalLocation = request.useGlobalLocation;
            indoorProvider = request.indoorProvider;
            motionMode = request.motionMode;
            smallestDisplacement = request.smallestDisplacement;
            interval = request.interval;
            realtimeUpdateInterval = request.realtimeUpdateInterval;
            buildingIdentifier = request.buildingIdentifier;
            outdoorLocationOptions = request.outdoorLocationOptions;
        }

        public Builder useWifi(boolean useWifi) {
            this.useWifi = useWifi;
            return this;
        }

        public Builder useBle(boolean useBle) {
            this.useBle = useBle;
            return this;
        }

        public Builder autoEnableBleDuringPositioning(boolean autoEnableBleDuringPositioning) {
            this.autoEnableBleDuringPositioning = autoEnableBleDuringPositioning;
            return this;
        }

        public Builder useGps(boolean useGps) {
            this.useGps = useGps;
            return this;
        }

        public Builder useGyro(boolean useGyro) {
            this.useGyro = useGyro;
            return this;
        }

        public Builder useCompass(boolean useCompass) {
            this.useCompass = useCompass;
            return this;
        }

        public Builder useBarometer(boolean useBarometer) {
            this.useBarometer = useBarometer;
            return this;
        }

        public Builder ignoreWifiThrottling(boolean ignoreWifiThrottling) {
            this.ignoreWifiThrottling = ignoreWifiThrottling;
            return this;
        }

        public Builder useLocationsCache(boolean useLocationsCache) {
            this.useLocationsCache = useLocationsCache;
            return this;
        }

        public Builder useForegroundService(boolean useForegroundService) {
            this.useForegroundService = useForegroundService;
            return this;
        }

        public Builder useDeadReckoning(boolean useDeadReckoning) {
            this.useDeadReckoning = useDeadReckoning;
            return this;
        }

        public Builder useBatterySaver(boolean useBatterySaver) {
            this.useBatterySaver = useBatterySaver;
            return this;
        }

        /**
         * Only the server's remote config sets this one.
         */
        public Builder useGlobalLocation(boolean useGlobalLocation) {
            this.useGlobalLocation = useGlobalLocation;
            return this;
        }

        public Builder indoorProvider(IndoorProvider indoorProvider) {
            this.indoorProvider = indoorProvider;
            return this;
        }

        public Builder motionMode(MotionMode motionMode) {
            this.motionMode = motionMode;
            return this;
        }

        public Builder smallestDisplacement(float smallestDisplacement) {
            this.smallestDisplacement = smallestDisplacement;
            return this;
        }

        /**
         * @param interval milliseconds between two positions
         */
        public Builder interval(int interval) {
            this.interval = interval;
            return this;
        }

        public Builder realtimeUpdateInterval(RealtimeUpdateInterval realtimeUpdateInterval) {
            this.realtimeUpdateInterval = realtimeUpdateInterval;
            return this;
        }

        public Builder buildingIdentifier(String buildingIdentifier) {
            this.buildingIdentifier = buildingIdentifier;
            return this;
        }

        public Builder outdoorLocationOptions(OutdoorLocationOptions outdoorLocationOptions) {
            this.outdoorLocationOptions = outdoorLocationOptions;
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(this);
        }
    }
}
