/*
 * Carries a calibration code and two flags through a Parcel so the state can pass between Android
 * components. The write and read sides use the same fixed order: an int holding the enum ordinal,
 * with -1 standing for a null code, then one byte for each flag.
 */
package es.zaltaren.maps.internal;

import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.calibration.CalibrationManager;

public class CalibrationState implements Parcelable {

    public CalibrationManager.Code code;
    public boolean enabled;
    public boolean active;

    public CalibrationState(Parcel parcel) {
        int codeInt = parcel.readInt();
        // Decoding by ordinal means both ends need the same CalibrationManager.Code declaration
        // order.
        code = codeInt == -1 ? null : CalibrationManager.Code.values()[codeInt];
        enabled = parcel.readByte() != 0;
        active = parcel.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code == null ? -1 : code.ordinal());
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (active ? 1 : 0));
    }

    public static final Creator<CalibrationState> CREATOR = new Creator<CalibrationState>() {
        @Override
        public CalibrationState createFromParcel(Parcel in) {
            return new CalibrationState(in);
        }

        @Override
        public CalibrationState[] newArray(int size) {
            return new CalibrationState[size];
        }
    };
}
