/*
 * Holds one process-wide switch in a shared instance. isEnabled reads only that instance, so a
 * FeatureFlags made with the public constructors never changes what isEnabled returns.
 */
package es.zaltaren.maps.internal;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class FeatureFlags {

    // getInstance always returns this one instance, which starts disabled.
    public static final FeatureFlags instance = new FeatureFlags();
    public boolean enabled;

    // Starts disabled, the same as the shared instance.
    public FeatureFlags() {
        this(false);
    }

    public FeatureFlags(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized static FeatureFlags getInstance() {
        return instance;
    }

    public static boolean isEnabled() {
        return instance.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
