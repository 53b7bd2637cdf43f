/*
 * Holds one member entry read by Simple XML; both attributes are optional and stay null when
 * absent, and only ipaddress has a getter.
 */
package com.belbetra.bixi.bose.bean;

import org.simpleframework.xml.Attribute;

public class Member {

    @Attribute(required = false)
    private String ipaddress;

    @Attribute(required = false)
    private String role;

    public String getIpaddress() {
        return ipaddress;
    }

    @Override
    public String toString() {
        return "Member{" +
                "ipaddress='" + ipaddress + '\'' +
                ", role='" + role + '\'' +
                '}';
    }
}
