package com.raizlabs.android.dbflow.sql.migration;

/**
 * Stand-in for DBFlow's BaseMigration: a Migration with nothing to do before or after migrate.
 */
public abstract class BaseMigration implements Migration {

    @Override
    public void onPreMigrate() {
    }

    @Override
    public void onPostMigrate() {
    }
}
