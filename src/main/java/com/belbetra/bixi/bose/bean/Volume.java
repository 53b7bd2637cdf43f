/*
 * Simple XML maps a volume XML element to this class. The deviceID attribute and the three child
 * elements are all required, so parsing fails if any one is missing. The element names are all
 * lower case, while the two volume fields use camel case.
 */
package com.belbetra.bixi.bose.bean;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "volume")
public class Volume {

    @Attribute(name = "deviceID")
    private String deviceID;

    @Element(name = "actualvolume")
    private int actualVolume;

    @Element(name = "targetvolume")
    private int targetVolume;

    /**
     * Parsed from the text of the muteenabled element as a boolean.
     */
    @Element(name = "muteenabled")
    private boolean muteenabled;


    public int getTargetVolume() {
        return targetVolume;
    }

    public void setTargetVolume(int targetVolume) {
        this.targetVolume = targetVolume;
    }

    public int getActualVolume() {
        return actualVolume;
    }

    public void setActualVolume(int actualVolume) {
        this.actualVolume = actualVolume;
    }

    @Override
    public String toString() {
        return "Volume{" +
                "actualVolume='" + actualVolume + '\'' +
                ", deviceID='" + deviceID + '\'' +
                ", targetVolume='" + targetVolume + '\'' +
                ", muteenabled='" + muteenabled + '\'' +
                '}';
    }
}
