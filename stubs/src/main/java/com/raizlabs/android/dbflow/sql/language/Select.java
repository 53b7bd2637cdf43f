package com.raizlabs.android.dbflow.sql.language;

/**
 * Stand-in for DBFlow's Select: the columns of a SELECT, waiting for its table.
 */
public class Select {

    private final String columns;

    Select(String columns) {
        this.columns = columns;
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>("SELECT " + columns, table);
    }
}
