package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for DBFlow's Where: a From with its conditions joined by AND, and the ways to run it.
 */
public class Where<T> {

    private final From<T> from;
    private final ConditionGroup conditions = ConditionGroup.clause();
    private String orderBy = "";

    Where(From<T> from, SQLCondition... conditions) {
        this.from = from;
        for (SQLCondition condition : conditions) {
            this.conditions.and(condition);
        }
    }

    public Where<T> and(SQLCondition condition) {
        conditions.and(condition);
        return this;
    }

    /**
     * A second call replaces the earlier ordering in this stub, unlike DBFlow, which keeps every
     * ordering given and sorts by all of them in turn.
     */
    public Where<T> orderBy(IProperty property, boolean ascending) {
        orderBy = " ORDER BY " + property.getQuery() + (ascending ? " ASC" : " DESC");
        return this;
    }

    public List<T> queryList() {
        return load("");
    }

    public T querySingle() {
        List<T> models = load(" LIMIT 1");
        return models.isEmpty() ? null : models.get(0);
    }

    /**
     * True when at least one row matches the conditions.
     */
    public boolean hasData(DatabaseWrapper database) {
        List<String> arguments = new ArrayList<>();
        String query = "SELECT COUNT(*) FROM " + from.getTableName() + whereClause(arguments);
        Cursor cursor = database.rawQuery(query, arguments.toArray(new String[0]));
        try {
            return cursor.moveToFirst() && cursor.getLong(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Runs the statement without reading rows, as a DELETE is run.
     */
    public void query() {
        List<String> arguments = new ArrayList<>();
        String query = from.getStatement() + " FROM " + from.getTableName() + whereClause(arguments);
        getDatabase().execSQL(query, arguments.toArray());
    }

    private List<T> load(String limit) {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(from.getTable());
        List<String> arguments = new ArrayList<>();
        String query = from.getStatement() + " FROM " + from.getTableName() + whereClause(arguments) + orderBy + limit;
        List<T> models = new ArrayList<>();
        Cursor cursor = getDatabase().rawQuery(query, arguments.toArray(new String[0]));
        try {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                models.add(model);
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    private String whereClause(List<String> arguments) {
        StringBuilder clause = new StringBuilder();
        conditions.appendConditionToQuery(clause, arguments);
        return clause.length() > 0 ? " WHERE " + clause : "";
    }

    private DatabaseWrapper getDatabase() {
        return FlowManager.getDatabaseForTable(from.getTable()).getWritableDatabase();
    }
}
