/*
 * Keeps one Bixi device's identity, last known state and settings. It extends the DBFlow BaseModel
 * and implements Parcelable so instances can be passed between Android components. The Parcel
 * constructor and writeToParcel must handle the same fields in the same order with matching types.
 * A field added to one without the other shifts every later value.
 */
package com.belbetra.bixi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class BixiBean extends BaseModel implements Parcelable{

    private static final String LOG_TAG = BixiBean.class.getSimpleName();
    public String bixiAddress;
    //Variables to identify bixi device and to know the bixi settings
    public String bixiName;
    public long lastConnected;
    public String lastRightProfile, lastLeftProfile;
    public int lastBatteryLevel;
    public int rssi;
    //Variables to remember that isLedOnMode is set and is for go Pro video to start or stop
    public boolean isGoProVideoModeSettled, isGoProVideoStarted;
    public boolean isLedOn;
    public int fragment_position;
    public boolean isConnected;
    public boolean isSyncWithBO;
    public boolean haveShowHelp;

    public String firmwareVersion;

    // Variables to know the bixi settings
    public int speed;
    public int intensity;
    public boolean isTravel;
    public boolean isBrowse;

    /**
     * Reads the parcel in exactly the order writeToParcel wrote it; a wrong type or position here
     * corrupts all following fields.
     */
    protected BixiBean(Parcel in) {
        bixiAddress = in.readString();
        bixiName = in.readString();
        lastConnected = in.readLong();
        lastRightProfile = in.readString();
        lastLeftProfile = in.readString();
        lastBatteryLevel = in.readInt();
        rssi = in.readInt();
        // Booleans travel as single bytes, with any nonzero value decoded as true, matching the 1
        // or 0 written in writeToParcel.
        isGoProVideoModeSettled = in.readByte() != 0;
        isGoProVideoStarted = in.readByte() != 0;
        isLedOn = in.readByte() != 0;
        fragment_position = in.readInt();
        isConnected = in.readByte() != 0;
        isSyncWithBO = in.readByte() != 0;
        haveShowHelp = in.readByte() != 0;
        firmwareVersion = in.readString();
        speed = in.readInt();
        intensity = in.readInt();
        isTravel = in.readByte() != 0;
        isBrowse = in.readByte() != 0;
    }

    /**
     * Parcelable requires this static CREATOR so the platform can rebuild single instances and
     * allocate typed arrays when unparcelling.
     */
    public static final Creator<BixiBean> CREATOR = new Creator<BixiBean>() {
        @Override
        public BixiBean createFromParcel(Parcel in) {
            return new BixiBean(in);
        }

        @Override
        public BixiBean[] newArray(int size) {
            return new BixiBean[size];
        }
    };

    /**
     * Leaves every field at the Java default: null strings, zero numbers and false flags.
     */
    public BixiBean() {
    }

    /**
     * Only the name is set; the address and all state fields keep their defaults until assigned.
     */
    public BixiBean(String deviceName) {
        this.bixiName = deviceName;
    }


    /**
     * Changes only isConnected; every other field, including lastConnected, stays as it was.
     */
    public void setConnected(boolean newState, String from) {
        isConnected = newState;
    }

    /**
     * Lists every field for logging; firmwareVersion is printed without the quotes that surround
     * the other strings.
     */
    @Override
    public String toString() {
        return "BixiBean{" +
                "bixiAddress='" + bixiAddress + '\'' +
                ", bixiName='" + bixiName + '\'' +
                ", lastConnected=" + lastConnected +
                ", lastRightProfile='" + lastRightProfile + '\'' +
                ", lastLeftProfile='" + lastLeftProfile + '\'' +
                ", lastBatteryLevel=" + lastBatteryLevel +
                ", rssi=" + rssi +
                ", isGoProVideoModeSettled=" + isGoProVideoModeSettled +
                ", isGoProVideoStarted=" + isGoProVideoStarted +
                ", isLedOn=" + isLedOn +
                ", fragment_position=" + fragment_position +
                ", isConnected=" + isConnected +
                ", isSyncWithBO=" + isSyncWithBO +
                ", haveShowHelp=" + haveShowHelp +
                ", firmwareVersion=" + firmwareVersion +
                ", speed=" + speed +
                ", intensity=" + intensity +
                ", isTravel=" + isTravel +
                ", isBrowse=" + isBrowse +
                '}';
    }

    /**
     * Returns 0 because only strings and primitives are written and no file descriptors are
     * involved.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order defines the parcel layout that the Parcel constructor reads back field
        // by field.
        dest.writeString(bixiAddress);
        dest.writeString(bixiName);
        dest.writeLong(lastConnected);
        dest.writeString(lastRightProfile);
        dest.writeString(lastLeftProfile);
        dest.writeInt(lastBatteryLevel);
        dest.writeInt(rssi);
        // true becomes byte 1 and false becomes 0, so a true flag is read back as 1 != 0.
        dest.writeByte((byte) (isGoProVideoModeSettled ? 1 : 0));
        dest.writeByte((byte) (isGoProVideoStarted ? 1 : 0));
        dest.writeByte((byte) (isLedOn ? 1 : 0));
        dest.writeInt(fragment_position);
        dest.writeByte((byte) (isConnected ? 1 : 0));
        dest.writeByte((byte) (isSyncWithBO ? 1 : 0));
        dest.writeByte((byte) (haveShowHelp ? 1 : 0));
        dest.writeString(firmwareVersion);
        dest.writeInt(speed);
        dest.writeInt(intensity);
        dest.writeByte((byte) (isTravel ? 1 : 0));
        dest.writeByte((byte) (isBrowse ? 1 : 0));
    }
}
