// Stand-in for the maker's positioning SDK: one Wi-Fi access point seen by a scan (debug broadcast payload).
package es.zaltaren.sdk.internal.debug.sensor;

import android.os.Parcel;
import android.os.Parcelable;

public class WifiScan implements Parcelable {

    private final long id;
    private final String bssid;
    private final String ssid;
    private final int level;
    private final long timestamp;

    /**
     * @param level     RSSI, dBm
     * @param timestamp epoch milliseconds
     */
    public WifiScan(long id, String bssid, String ssid, int level, long timestamp) {
        this.id = id;
        this.bssid = bssid;
        this.ssid = ssid;
        this.level = level;
        this.timestamp = timestamp;
    }

    protected WifiScan(Parcel in) {
        this(in.readLong(), in.readString(), in.readString(), in.readInt(), in.readLong());
    }

    public long getId() {
        return id;
    }

    public String getBssid() {
        return bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public int getLevel() {
        return level;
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
        dest.writeLong(id);
        dest.writeString(bssid);
        dest.writeString(ssid);
        dest.writeInt(level);
        dest.writeLong(timestamp);
    }

    public static final Creator<WifiScan> CREATOR = new Creator<WifiScan>() {
        @Override
        public WifiScan createFromParcel(Parcel in) {
            return new WifiScan(in);
        }

        @Override
        public WifiScan[] newArray(int size) {
            return new WifiScan[size];
        }
    };

    @Override
    public String toString() {
        return "WifiScan{id=" + id + ", bssid=" + bssid + ", ssid=" + ssid + ", level=" + level + "}";
    }
}
