package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/**
 * Stand-in for DBFlow's SQLCondition: a part of a WHERE clause whose values go in as parameters.
 */
public interface SQLCondition {

    /**
     * Appends the condition with a ? for each value, and the values, in order, to arguments.
     */
    void appendConditionToQuery(StringBuilder query, List<String> arguments);
}
