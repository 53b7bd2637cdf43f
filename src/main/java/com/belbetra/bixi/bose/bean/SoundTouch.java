/*
 * Holds one device record: its name, IP address, five integer action settings and a master flag.
 * Being a DBFlow BaseModel lets it be stored as a table row, and being Parcelable lets it travel
 * in an Android Parcel. writeToParcel and the Parcel constructor must handle the fields in the
 * same order.
 */
package com.belbetra.bixi.bose.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class SoundTouch extends BaseModel implements Parcelable {

    public long id;

    public String name;

    public String ip;

    /**
     * Integer action settings; each defaults to 0, both in Java and when loaded from a NULL
     * column.
     */
    public int actionCombinaisonRight;

    public int actionCombinaisonLeft;

    public int actionCenterLeft;

    public int actionCenterRight;

    public int actionBottom;

    public boolean isMaster;

    public SoundTouch() {

    }

    /**
     * A null name falls back to a fixed default name; otherwise each occurrence of the escaped
     * sequence is replaced by a space. The ip is kept as given, null included.
     */
    public SoundTouch(String name, String ip) {
        if (name != null)
            this.name = name.replace("\\\\032", " ");
        else
            this.name = "Bose Soundtouch";
        this.ip = ip;
    }

    public static final Creator<SoundTouch> CREATOR = new Creator<SoundTouch>() {
        @Override
        public SoundTouch createFromParcel(Parcel in) {
            return new SoundTouch(in);
        }

        @Override
        public SoundTouch[] newArray(int size) {
            return new SoundTouch[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other shifts every later field to the wrong value.
     */
    protected SoundTouch(Parcel in) {
        id = in.readLong();
        name = in.readString();
        ip = in.readString();
        actionCombinaisonRight = in.readInt();
        actionCombinaisonLeft = in.readInt();
        actionCenterLeft = in.readInt();
        actionCenterRight = in.readInt();
        actionBottom = in.readInt();
        // isMaster travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        isMaster = in.readByte() != 0;

    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeString(name);
        parcel.writeString(ip);
        parcel.writeInt(actionCombinaisonRight);
        parcel.writeInt(actionCombinaisonLeft);
        parcel.writeInt(actionCenterLeft);
        parcel.writeInt(actionCenterRight);
        parcel.writeInt(actionBottom);
        parcel.writeByte((byte) (isMaster ? 1 : 0));

    }
}
