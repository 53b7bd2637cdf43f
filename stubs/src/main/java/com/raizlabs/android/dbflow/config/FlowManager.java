package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * Stand-in for DBFlow's FlowManager: keeps the application context and the app's generated
 * DatabaseHolder, and hands out the database and the ModelAdapter of each table.
 */
public class FlowManager {

    private static final String GENERATED_HOLDER = "com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder";

    private static Context context;
    private static DatabaseHolder databaseHolder;

    /**
     * Loads the app's generated holder, which creates every database definition. Each database
     * opens on its first use.
     */
    public static void init(Context context) {
        FlowManager.context = context.getApplicationContext();
        try {
            databaseHolder = (DatabaseHolder) Class.forName(GENERATED_HOLDER).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load " + GENERATED_HOLDER, e);
        }
    }

    public static Context getContext() {
        return context;
    }

    public static DatabaseDefinition getDatabaseForTable(Class<?> table) {
        DatabaseDefinition databaseDefinition = databaseHolder.getDatabaseForTable(table);
        if (databaseDefinition == null) {
            throw new IllegalArgumentException("No database holds the table " + table.getName());
        }
        return databaseDefinition;
    }

    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        return getDatabaseForTable(table).getModelAdapterForTable(table);
    }
}
