package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/**
 * Stand-in for DBFlow's Condition: a column equal to a value. Booleans are compared as the 1 or 0
 * the tables store; a null value, as in DBFlow, gives "=NULL", which no row matches.
 */
public class Condition implements SQLCondition {

    private final String columnName;
    private final Object value;

    public Condition(String columnName, Object value) {
        this.columnName = columnName;
        this.value = value;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<String> arguments) {
        query.append(columnName).append('=');
        if (value == null) {
            query.append("NULL");
        } else {
            query.append('?');
            arguments.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        }
    }

    @Override
    public String toString() {
        return columnName + "=" + value;
    }
}
