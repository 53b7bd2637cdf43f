package com.raizlabs.android.dbflow.sql.language.property;

/**
 * Stand-in for DBFlow's IProperty: a column as it is written in a query.
 */
public interface IProperty {

    String getQuery();
}
