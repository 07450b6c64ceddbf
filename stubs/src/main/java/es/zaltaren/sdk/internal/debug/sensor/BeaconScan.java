// Stand-in for the maker's positioning SDK: one Bluetooth beacon seen by a scan (debug broadcast payload).
package es.zaltaren.sdk.internal.debug.sensor;

import android.os.Parcel;
import android.os.Parcelable;

public class BeaconScan implements Parcelable {

    private final int id;
    private final String uuid;
    private final int major;
    private final int minor;
    private final int rssi;
    private final int tx;
    private final double distance;
    private final long timestamp;

    /**
     * @param rssi      dBm
     * @param tx        calibrated transmit power, dBm
     * @param distance  metres
     * @param timestamp epoch milliseconds
     */
    public BeaconScan(int id, String uuid, int major, int minor, int rssi, int tx, double distance, long timestamp) {
        this.id = id;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
        this.tx = tx;
        this.distance = distance;
        this.timestamp = timestamp;
    }

    protected BeaconScan(Parcel in) {
        this(in.readInt(), in.readString(), in.readInt(), in.readInt(), in.readInt(), in.readInt(),
                in.readDouble(), in.readLong());
    }

    public int getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRssi() {
        return rssi;
    }

    public int getTx() {
        return tx;
    }

    public double getDistance() {
        return distance;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(uuid);
        dest.writeInt(major);
        dest.writeInt(minor);
        dest.writeInt(rssi);
        dest.writeInt(tx);
        dest.writeDouble(distance);
        dest.writeLong(timestamp);
    }

    public static final Creator<BeaconScan> CREATOR = new Creator<BeaconScan>() {
        @Override
        public BeaconScan createFromParcel(Parcel in) {
            return new BeaconScan(in);
        }

        @Override
        public BeaconScan[] newArray(int size) {
            return new BeaconScan[size];
        }
    };

    @Override
    public String toString() {
        return "BeaconScan{id=" + id + ", uuid=" + uuid + ", major=" + major + ", minor=" + minor + ", rssi=" + rssi + "}";
    }
}
