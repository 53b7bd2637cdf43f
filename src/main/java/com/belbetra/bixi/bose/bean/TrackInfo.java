/*
 * Simple XML fills this class from a nowPlaying XML element: three attributes and a set of child
 * elements, mostly optional. Only playStatus has a getter and a setter, and toString prints only
 * playStatus.
 */
package com.belbetra.bixi.bose.bean;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "nowPlaying")
public class TrackInfo {

    /**
     * The three attributes default to required, so parsing fails when any of them is missing from
     * nowPlaying.
     */
    @Attribute(name = "deviceID")
    private String deviceID;
    @Attribute(name = "source")
    private String source;

    @Attribute(name = "sourceAccount")
    private String sourceAccount;
    /**
     * Optional elements stay null when they are absent from the XML.
     */
    @Element(required = false)
    private String track;
    @Element(required = false)
    private String artist;

    @Element(required = false)
    private String album;
    @Element(required = false)
    private String genre;
    @Element(required = false)
    private String stationName;
    @Element(required = false)
    private String stationLocation;
    @Element(required = false)
    private String description;
    @Element(required = false)
    private String skipEnabled;
    @Element(required = false, name = "skipPreviousEnabled")
    private String skipPreviousEnabled;
    @Element(required = false)
    private String art;
    /**
     * Required: a nowPlaying element without playStatus fails to parse.
     */
    @Element
    private String playStatus;
    @Element(required = false)
    private String itemName;
    @Element(required = false)
    private String connectionStatusInfo;
    /**
     * Matched against the capitalised ContentItem element name and kept as a string.
     */
    @Element(required = false, name = "ContentItem")
    private String contentItem;

    public String getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(String playStatus) {
        this.playStatus = playStatus;
    }

    @Override
    public String toString() {
        return "TrackInfo{" +
                "playStatus='" + playStatus + '\'' +
                '}';
    }
}
