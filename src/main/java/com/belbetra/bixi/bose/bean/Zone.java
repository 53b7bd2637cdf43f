/*
 * Simple XML maps a zone element to this class: the required master attribute, two optional sender
 * attributes, and member child elements parsed as Member objects.
 */
package com.belbetra.bixi.bose.bean;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "zone")
public class Zone {

    @Attribute(name = "master")
    private String master;

    /**
     * Inline means member elements sit directly under zone with no wrapper element; when none are
     * present the list may be null.
     */
    @ElementList(inline = true, entry = "member", required = false)
    private List<Member> members;

    @Attribute(name = "senderIPAddress", required = false)
    private String senderIPAddress;

    /**
     * false when the attribute is absent.
     */
    @Attribute(name = "senderIsMaster", required = false)
    private boolean senderIsMaster;

    public boolean isSenderIsMaster() {
        return senderIsMaster;
    }

    public List<Member> getMembers() {
        return members;
    }

    @Override
    public String toString() {
        return "Zone{" +
                "master='" + master + '\'' +
                ", members=" + members +
                ", senderIPAddress='" + senderIPAddress + '\'' +
                ", senderIsMaster='" + senderIsMaster + '\'' +
                '}';
    }
}
