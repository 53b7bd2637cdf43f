/*
 * Holds a named item's version, hash, path and last update text, with a toString that prints all
 * five fields.
 */
package com.belbetra.bixi.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {

    @Expose
    @SerializedName("version")
    public String version;

    public String name;
    public String hash;
    public String path;
    public String last_update;

    public Data() {
    }

    @Override
    public String toString() {
        return "Data{" +
                "name='" + name + '\'' +
                ", hash='" + hash + '\'' +
                ", version='" + version + '\'' +
                ", path='" + path + '\'' +
                ", last_update='" + last_update + '\'' +
                '}';
    }
}
