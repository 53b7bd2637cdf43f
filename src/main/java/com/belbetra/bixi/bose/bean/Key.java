/*
 * Simple XML bean written as a key element: state and sender become attributes in that order, and
 * value becomes the element text.
 */
package com.belbetra.bixi.bose.bean;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Body of the speaker's /key request, e.g. {@code <key state="press" sender="Gabbo">NEXT_TRACK</key>}.
 */
@Root(name = "key")
@Order(attributes = {"state", "sender"})
public class Key {

    @Attribute(name = "state")
    private String state;

    @Attribute(name = "sender")
    private String sender;

    @Text
    private String value;

    public Key(String state, String sender, String value) {
        this.state = state;
        this.sender = sender;
        this.value = value;
    }
}
