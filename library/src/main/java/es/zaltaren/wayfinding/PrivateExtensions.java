/*
 * Carries three optional module references (settings, calibration and analytics), each with a
 * plain getter and setter. Nothing here reads them, and every one starts null.
 */
package es.zaltaren.wayfinding;

import androidx.annotation.Nullable;

import es.zaltaren.maps.internal.Analytics;
import es.zaltaren.maps.internal.Placeholder;
import es.zaltaren.maps.internal.SettingsModule;

public class PrivateExtensions {

    @Nullable
    public SettingsModule settingsModule;
    @Nullable
    public Placeholder calibrationModule;
    @Nullable
    public Analytics analyticsImpl;

    public PrivateExtensions() {
        // Only the analytics reference is set explicitly; the other two fields are null by
        // default, so a new instance has all three unset.
        this.analyticsImpl = null;
    }

    @Nullable
    public SettingsModule getSettingsModule() {
        return settingsModule;
    }

    public void setSettingsModule(@Nullable SettingsModule settingsModule) {
        this.settingsModule = settingsModule;
    }

    @Nullable
    public Placeholder getCalibrationModule() {
        return calibrationModule;
    }

    public void setCalibrationModule(@Nullable Placeholder calibrationModule) {
        this.calibrationModule = calibrationModule;
    }

    @Nullable
    public Analytics getAnalyticsImpl() {
        return analyticsImpl;
    }

    public void setAnalyticsImpl(@Nullable Analytics analyticsImpl) {
        this.analyticsImpl = analyticsImpl;
    }
}
