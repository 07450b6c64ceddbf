/*
 * Parcelable holder of a BuildingKey plus an active flag that can be written to and restored from
 * a Parcel.
 */
package es.zaltaren.maps.internal;

import android.os.Parcel;
import android.os.Parcelable;

public class Session implements Parcelable {

    public static final Parcelable.Creator<Session> CREATOR = new Parcelable.Creator<Session>() {
        @Override
        public Session createFromParcel(Parcel in) {
            return new Session(in);
        }

        @Override
        public Session[] newArray(int size) {
            return new Session[size];
        }
    };
    public BuildingKey model;
    public boolean active;

    public Session(BuildingKey model) {
        this.model = model;
        // active is set only for a valid key; otherwise it keeps the default false.
        if (model.isValid()) {
            this.active = true;
        }
    }

    public Session(Parcel in) {
        // Fields are read in the order writeToParcel writes them, the flag byte first and the key
        // second; changing one order without the other corrupts the restored values.
        active = in.readByte() != 0;
        model = in.readParcelable(Session.class.getClassLoader());
    }

    public BuildingKey getModel() {
        return model;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeParcelable(model, 0);
    }
}
