package com.raizlabs.android.dbflow.structure;

/**
 * Stand-in for DBFlow's Model: a row object that can be written back to its table.
 */
public interface Model {

    void save();

    void update();
}
