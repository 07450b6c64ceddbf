// Stand-in for the maker's positioning SDK: a filter of the Bluetooth beacons that positioning listens to.
package es.zaltaren.sdk.model.location;

public class BeaconFilter {

    private final String uuid;

    private BeaconFilter(Builder builder) {
        this.uuid = builder.uuid;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public String toString() {
        return "BeaconFilter{uuid=" + uuid + "}";
    }

    public static class Builder {
        private String uuid;

        public Builder uuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public BeaconFilter build() {
            return new BeaconFilter(this);
        }
    }
}
