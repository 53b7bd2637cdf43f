/*
 * Describes one Philips Hue or LIFX light as the app keeps it: identity, vendor flags,
 * per-direction colours, actions and progress values, and its last known state. The two vendor
 * constructors copy the name and ids from the SDK object and preset the same action and colour
 * defaults. writeToParcel and the Parcel constructor carry the whole object through a Parcel field
 * by field, in one fixed order, and CREATOR ties the two together. It extends DBFlow's BaseModel.
 */
package com.belbetra.bixi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbetra.bixi.utils.BixiConstants;
import com.philips.lighting.model.PHLight;
import com.raizlabs.android.dbflow.structure.BaseModel;

import lifx.java.android.light.LFXLight;

public class Light extends BaseModel implements Parcelable {

    public long id;
    public String name;
    public String uniqID;
    public String uniqLongId;
    public boolean isHue;
    public boolean isLifx;
    public int defaultColor;
    public int colorTopBottom;
    public int colorRightLeft;
    public int colorLeftRight;
    public int actionTopBottom;
    public int actionRightLeft;
    public int actionLeftRight;
    public int progressTopBottom;
    public int progressRightLeft;
    public int progressLeftRight;
    public int position;
    public boolean lastKnownState;
    public int lastKnownColor;
    public float lastDistantKnownColor;
    public float lastKnownBrightness;
    public float lastKnownKelvin;
    public float lastKnownSaturation;
    public boolean isBlinking;

    /**
     * Leaves every field at its Java default: 0, false or null.
     */
    public Light() {
    }

    /**
     * Marks the light as Hue and copies the name, unique id and identifier. The three actions
     * start at 1, 1 and 3, right-left is coloured blue and left-right red, while the other
     * colours, the progress values and id stay 0.
     */
    public Light(PHLight light) {
        name = light.getName();
        uniqID = light.getUniqueId();
        uniqLongId = light.getIdentifier();
        isHue = true;
        isLifx = false;
        actionLeftRight = 1;
        actionRightLeft = 1;
        actionTopBottom = 3;
        colorRightLeft = BixiConstants.ColorInt.BIXI_BLUE;
        colorLeftRight = BixiConstants.ColorInt.BIXI_RED;
    }

    /**
     * LIFX lights get the same action and colour defaults as Hue, but only the label and device id
     * are copied, so uniqLongId stays null.
     */
    public Light(LFXLight light) {
        name = light.getLabel();
        uniqID = light.getDeviceID();
        isHue = false;
        isLifx = true;
        actionLeftRight = 1;
        actionRightLeft = 1;
        actionTopBottom = 3;
        colorRightLeft = BixiConstants.ColorInt.BIXI_BLUE;
        colorLeftRight = BixiConstants.ColorInt.BIXI_RED;
    }

    /**
     * The labels for the three action fields differ from their names: actionTopBottom prints as
     * actionCombinaisonLeft, actionRightLeft as actionCenterLeft and actionLeftRight as
     * actionCenterRight.
     */
    @Override
    public String toString() {
        return "Light{" +
                "actionCombinaisonLeft=" + actionTopBottom +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", uniqID='" + uniqID + '\'' +
                ", uniqLongId='" + uniqLongId + '\'' +
                ", isHue=" + isHue +
                ", isLifx=" + isLifx +
                ", defaultColor=" + defaultColor +
                ", colorTopBottom=" + colorTopBottom +
                ", colorRightLeft=" + colorRightLeft +
                ", colorLeftRight=" + colorLeftRight +
                ", actionCenterLeft=" + actionRightLeft +
                ", actionCenterRight=" + actionLeftRight +
                ", progressTopBottom=" + progressTopBottom +
                ", progressRightLeft=" + progressRightLeft +
                ", progressLeftRight=" + progressLeftRight +
                ", position=" + position +
                ", lastKnownState=" + lastKnownState +
                ", lastKnownColor=" + lastKnownColor +
                ", lastDistantKnownColor=" + lastDistantKnownColor +
                ", lastKnownBrightness=" + lastKnownBrightness +
                ", lastKnownKelvin=" + lastKnownKelvin +
                ", lastKnownSaturation=" + lastKnownSaturation +
                ", isBlinking=" + isBlinking +
                '}';
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, taking each boolean from
     * one byte where any non-zero value means true. Adding or moving a field on one side without
     * the other shifts every later read.
     */
    protected Light(Parcel in) {
        id = in.readLong();
        name = in.readString();
        uniqID = in.readString();
        uniqLongId = in.readString();
        isHue = in.readByte() != 0;
        isLifx = in.readByte() != 0;
        defaultColor = in.readInt();
        colorTopBottom = in.readInt();
        colorRightLeft = in.readInt();
        colorLeftRight = in.readInt();
        actionTopBottom = in.readInt();
        actionRightLeft = in.readInt();
        actionLeftRight = in.readInt();
        progressTopBottom = in.readInt();
        progressRightLeft = in.readInt();
        progressLeftRight = in.readInt();
        position = in.readInt();
        lastKnownState = in.readByte() != 0;
        lastKnownColor = in.readInt();
        lastDistantKnownColor = in.readFloat();
        lastKnownBrightness = in.readFloat();
        lastKnownKelvin = in.readFloat();
        lastKnownSaturation = in.readFloat();
        isBlinking = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // id comes first and isBlinking last; this sequence is the contract the Parcel constructor
        // relies on.
        parcel.writeLong(id);
        parcel.writeString(name);
        parcel.writeString(uniqID);
        parcel.writeString(uniqLongId);
        // Booleans travel as a single byte, 1 or 0, which the reading side turns back into a
        // boolean with != 0.
        parcel.writeByte((byte) (isHue ? 1 : 0));
        parcel.writeByte((byte) (isLifx ? 1 : 0));
        parcel.writeInt(defaultColor);

        parcel.writeInt(colorTopBottom);
        parcel.writeInt(colorRightLeft);
        parcel.writeInt(colorLeftRight);

        parcel.writeInt(actionTopBottom);
        parcel.writeInt(actionRightLeft);
        parcel.writeInt(actionLeftRight);

        parcel.writeInt(progressTopBottom);
        parcel.writeInt(progressRightLeft);
        parcel.writeInt(progressLeftRight);

        parcel.writeInt(position);
        parcel.writeByte((byte) (lastKnownState ? 1 : 0));
        parcel.writeInt(lastKnownColor);
        parcel.writeFloat(lastDistantKnownColor);
        parcel.writeFloat(lastKnownBrightness);
        parcel.writeFloat(lastKnownKelvin);
        parcel.writeFloat(lastKnownSaturation);
        parcel.writeByte((byte) (isBlinking ? 1 : 0));

    }

    /**
     * Android looks up this public static CREATOR field to rebuild Light objects from a parcel.
     * createFromParcel delegates to the protected Parcel constructor, and newArray returns an
     * array of nulls of the requested size.
     */
    public static final Creator<Light> CREATOR = new Creator<Light>() {
        @Override
        public Light createFromParcel(Parcel in) {
            return new Light(in);
        }

        @Override
        public Light[] newArray(int size) {
            return new Light[size];
        }
    };
}
