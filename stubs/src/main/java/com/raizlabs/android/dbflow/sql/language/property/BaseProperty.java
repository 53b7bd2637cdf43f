package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Condition;

/**
 * Stand-in for DBFlow's BaseProperty: a column of a table class, which conditions compare.
 */
public class BaseProperty implements IProperty {

    private final String columnName;

    public BaseProperty(Class<?> table, String columnName) {
        this.columnName = columnName;
    }

    @Override
    public String getQuery() {
        return QueryBuilder.quoteIfNeeded(columnName);
    }

    protected Condition equalTo(Object value) {
        return new Condition(getQuery(), value);
    }
}
