package com.belbetra.bixi.database;

import android.database.Cursor;

import com.belbetra.bixi.model.BixiBean;
import com.belbetra.bixi.model.Light;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.migration.BaseMigration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's database; its generated definition, BixiDatabaseBixiDatabase_Database, gives its name
 * and version (4) and registers these migrations.
 */
public class BixiDatabase {

    /**
     * Version 3 changed the Light table.
     */
    public static class Migration3 extends AddMissingColumnsMigration<Light> {
        public Migration3(Class<Light> table) {
            super(table);
        }
    }

    /**
     * Version 4 changed the BixiBean table.
     */
    public static class Migration4 extends AddMissingColumnsMigration<BixiBean> {
        public Migration4(Class<BixiBean> table) {
            super(table);
        }
    }

    /**
     * Which columns a version added is not recorded: this adds to the table each column of its
     * creation query that the table lacks, with the type the creation query gives it.
     */
    private static class AddMissingColumnsMigration<T> extends BaseMigration {

        private static final Pattern COLUMN = Pattern.compile("`(\\w+)` (\\w+)");

        private final Class<T> table;

        AddMissingColumnsMigration(Class<T> table) {
            this.table = table;
        }

        @Override
        public void migrate(DatabaseWrapper database) {
            ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
            Set<String> columns = new HashSet<>();
            Cursor cursor = database.rawQuery("PRAGMA table_info(" + adapter.getTableName() + ")", null);
            try {
                while (cursor.moveToNext()) {
                    columns.add(cursor.getString(cursor.getColumnIndex("name")));
                }
            } finally {
                cursor.close();
            }
            Matcher column = COLUMN.matcher(adapter.getCreationQuery());
            while (column.find()) {
                if (!columns.contains(column.group(1))) {
                    database.execSQL("ALTER TABLE " + adapter.getTableName() + " ADD COLUMN `" + column.group(1) + "` " + column.group(2));
                }
            }
        }
    }
}
