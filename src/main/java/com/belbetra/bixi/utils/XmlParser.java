/*
 * Converts between XML text and Java objects with Simple XML's Persister, encoding and decoding as
 * UTF-8 and handing out one shared, lazily created instance. Any failure is logged and turns into
 * a null result.
 */
package com.belbetra.bixi.utils;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * @description Parses xml to a class and vice versa
 */
public class XmlParser  {

    private static final String TAG = "XmlParser";
    private static XmlParser xmlParser;

    /**
     * Creates the instance on the first call, without locking, and returns that same object on
     * later calls.
     */
    public static XmlParser getInstance() {
        if (xmlParser == null) {
            xmlParser = new XmlParser();
        }
        return xmlParser;
    }

    public <T> T unparse(Class<T> tClass, String xml) {
        T xComponent = null;
        // Any exception is caught here, including one from a null xml string, so callers get null.
        try {
            Serializer serializer = new Persister();
            xComponent = serializer.read(tClass, new ByteArrayInputStream(xml.getBytes("UTF-8")));
        } catch (Exception e) {
            Log.e(TAG, "error unmarshalling xml: " + e.getMessage());
        }
        return xComponent;
    }

    public <T> String parse(T object){
        String xml = null;

        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            Serializer serializer = new Persister();
            serializer.write(object, os);
            // Stays null when the write fails partway.
            xml = os.toString("UTF-8");
        }catch (Exception e) {
            Log.e(TAG, "error unmarshalling xml: " + e.getMessage());
        }
        return xml;
    }
}
