/*
 * A statement on one table, with no join or as, unlike DBFlow's From.
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.List;

/**
 * Stand-in for DBFlow's From: a SELECT or DELETE on one table, run as it is or narrowed by where.
 */
public class From<T> {

    private final String statement;
    private final Class<T> table;

    From(String statement, Class<T> table) {
        this.statement = statement;
        this.table = table;
    }

    public Where<T> where(SQLCondition... conditions) {
        return new Where<>(this, conditions);
    }

    public List<T> queryList() {
        return where().queryList();
    }

    public T querySingle() {
        return where().querySingle();
    }

    public boolean hasData(DatabaseWrapper database) {
        return where().hasData(database);
    }

    public void query() {
        where().query();
    }

    Class<T> getTable() {
        return table;
    }

    String getStatement() {
        return statement;
    }

    String getTableName() {
        return FlowManager.getModelAdapter(table).getTableName();
    }
}
