/*
 * Joins conditions with AND only; DBFlow's ConditionGroup also offers or.
 */
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for DBFlow's ConditionGroup: conditions joined by AND.
 */
public class ConditionGroup implements SQLCondition {

    private final List<SQLCondition> conditions = new ArrayList<>();

    public static ConditionGroup clause() {
        return new ConditionGroup();
    }

    public ConditionGroup and(SQLCondition condition) {
        conditions.add(condition);
        return this;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<String> arguments) {
        for (int i = 0; i < conditions.size(); i++) {
            if (i > 0) {
                query.append(" AND ");
            }
            conditions.get(i).appendConditionToQuery(query, arguments);
        }
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (SQLCondition condition : conditions) {
            text.append(text.length() > 0 ? " AND " : "").append(condition);
        }
        return text.toString();
    }
}
