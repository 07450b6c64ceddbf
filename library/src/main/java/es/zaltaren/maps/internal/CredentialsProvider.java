/*
 * Reads credentials from three sources and checks login state. Only isAvailable and isSupported
 * use the instance's context; the credential readers take a context as an argument and work on any
 * instance. getCredentials with settings prefers what the host set and falls back to the
 * preferences, while readCredentials reads the manifest. isAvailable combines the stored logged
 * flag with the validity of the stored credentials.
 */
package es.zaltaren.maps.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import es.zaltaren.maps.library.R;
import es.zaltaren.wayfinding.LibrarySettings;

/**
 * Where the credentials come from: the library settings, the app manifest, or the ones stored by
 * CredentialsSaver after a login. Stored credentials are read with the same key mapping
 * CredentialsSaver writes: building id under the email key, name under the password key and the
 * enabled flag under the apikey flag.
 */
public class CredentialsProvider {

    /**
     * Manifest meta-data read by readCredentials: the account email and its API key.
     */
    public static final String MANIFEST_EMAIL = "es.zaltaren.maps.library.EMAIL";
    public static final String MANIFEST_API_KEY = "es.zaltaren.maps.library.API_KEY";

    /**
     * Set only on the providers made by forContext and getProvider.
     */
    @Nullable
    public final Context context;

    /**
     * Without a context, isAvailable and isSupported always return false.
     */
    public CredentialsProvider() {
        this(null);
    }

    public CredentialsProvider(@Nullable Context context) {
        this.context = context;
    }

    /**
     * The credentials set in the settings, otherwise the stored ones. Either way they still go
     * through the credentials check, which rejects invalid ones.
     */
    @NonNull
    public BuildingKey getCredentials(@NonNull LibrarySettings settings, @NonNull Context context) {
        // A non-null value from the settings wins even when stored credentials exist.
        if (settings.getCredentials() != null) {
            return settings.getCredentials();
        }
        return getCredentials(context);
    }

    /**
     * The stored credentials. Never null: fields not stored are null.
     */
    @NonNull
    public BuildingKey getCredentials(@NonNull Context context) {
        // Preferences are opened on each call, and the keys come from string resources, so stored
        // values must have been written under the same resource names. The flag defaults to false.
        AppPreferences preferences = AppPreferences.create(context);
        return new BuildingKey(
                preferences.getStringOrDefault(context.getString(R.string.zaltaren_pref_user_email), null),
                preferences.getStringOrDefault(context.getString(R.string.zaltaren_pref_user_password), null),
                preferences.getBooleanOrDefault(context.getString(R.string.zaltaren_pref_user_password_is_apikey), false));
    }

    /**
     * Email and API key from the application's manifest meta-data, or null when either is missing
     * or empty.
     */
    @Nullable
    public BuildingKey readCredentials(@NonNull Context context) {
        Bundle metaData;
        try {
            // A package that cannot be found, or an application with no meta-data, gives null
            // rather than an exception.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (metaData == null) {
            return null;
        }
        String email = metaData.getString(MANIFEST_EMAIL);
        String apiKey = metaData.getString(MANIFEST_API_KEY);
        // Empty strings count as missing, so a manifest entry with an empty value also gives null.
        if (email == null || apiKey == null || email.isEmpty() || apiKey.isEmpty()) {
            return null;
        }
        return new BuildingKey(email, apiKey, true, 0);
    }

    public CredentialsProvider forContext(@Nullable Context context) {
        // Always a new provider, independent of this instance's context.
        return new CredentialsProvider(context);
    }

    public CredentialsProvider getProvider(@Nullable Context context) {
        // Same result as forContext.
        return forContext(context);
    }

    /**
     * True only while a user is logged in with valid stored credentials. A provider without a
     * context has none.
     */
    public boolean isAvailable() {
        if (context == null) {
            return false;
        }
        // Both the logged flag, false when absent, and isValid on the stored credentials must
        // hold; when the flag is false the stored credentials are not read.
        boolean logged = AppPreferences.create(context)
                .getBooleanOrDefault(context.getString(R.string.zaltaren_pref_user_logged), false);
        return logged && getCredentials(context).isValid();
    }

    /**
     * Same check as isAvailable.
     */
    public boolean isSupported() {
        return isAvailable();
    }
}
