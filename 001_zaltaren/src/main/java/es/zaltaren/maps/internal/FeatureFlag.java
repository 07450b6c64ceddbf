package es.zaltaren.maps.internal;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class FeatureFlag {

    // getInstance always returns this one instance, which starts disabled.
    public static final FeatureFlag instance = new FeatureFlag();
    public boolean enabled;

    public FeatureFlag() {
        this(false);
    }

    public FeatureFlag(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized static FeatureFlag getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
