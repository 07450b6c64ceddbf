/*
 * Parcelable value object that names a building by id and display name and carries an enabled
 * flag. writeToParcel and the Parcel constructor must keep the same field order (id, name, then
 * enabled as an int) for CREATOR to rebuild an equal key.
 */
package es.zaltaren.maps.internal;

import android.os.Parcel;
import android.os.Parcelable;

public class BuildingKey implements Parcelable {

    public String buildingId;
    public String buildingName;
    public boolean enabled;

    public BuildingKey(String buildingId, String buildingName) {
        this.buildingId = buildingId;
        this.buildingName = buildingName;
        // The two-argument constructor starts disabled, and the other constructors chain through
        // it before setting enabled.
        this.enabled = false;
    }

    public BuildingKey(String buildingId, String buildingName, boolean enabled) {
        this(buildingId, buildingName);
        this.enabled = enabled;
    }

    public BuildingKey(String buildingId, String buildingName, boolean enabled, int flags) {
        this(buildingId, buildingName, enabled);
    }

    public BuildingKey(Parcel in) {
        buildingId = in.readString();
        buildingName = in.readString();
        // Any nonzero int reads back as true, which matches the 1 or 0 that writeToParcel writes.
        enabled = in.readInt() != 0;
    }

    public static final Creator<BuildingKey> CREATOR = new Creator<BuildingKey>() {
        @Override
        public BuildingKey createFromParcel(Parcel in) {
            return new BuildingKey(in);
        }

        @Override
        public BuildingKey[] newArray(int size) {
            return new BuildingKey[size];
        }
    };

    public boolean isValid() {
        // The null checks run first, so isEmpty is only called on non-null strings. An id of ""
        // makes the key invalid.
        return buildingId != null && buildingName != null && !buildingId.isEmpty() && !buildingName.isEmpty();
    }

    public String getBuildingId() {
        return buildingId;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(buildingId);
        dest.writeString(buildingName);
        dest.writeInt(enabled ? 1 : 0);
    }
}
