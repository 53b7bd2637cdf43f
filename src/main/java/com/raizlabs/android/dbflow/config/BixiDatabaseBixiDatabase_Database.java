/*
 * Defines a DBFlow database that groups three model classes, records a migration for each of
 * schema versions 3 and 4, and supplies constant settings. The constructor does all the wiring. It
 * registers each model with the shared holder, fills the inherited migration map, and adds each
 * model's table adapter. The overrides then report name, version and disabled options.
 */
package com.raizlabs.android.dbflow.config;

import com.belbetra.bixi.bose.bean.SoundTouch;
import com.belbetra.bixi.bose.bean.SoundTouch_Table;
import com.belbetra.bixi.database.BixiDatabase;
import com.belbetra.bixi.model.BixiBean;
import com.belbetra.bixi.model.BixiBean_Table;
import com.belbetra.bixi.model.Light;
import com.belbetra.bixi.model.Light_Table;
import com.raizlabs.android.dbflow.sql.migration.Migration;

import java.util.ArrayList;
import java.util.List;

public final class BixiDatabaseBixiDatabase_Database extends DatabaseDefinition {

  public BixiDatabaseBixiDatabase_Database(DatabaseHolder holder) {
    holder.putDatabaseForTable(SoundTouch.class, this);
    holder.putDatabaseForTable(Light.class, this);
    holder.putDatabaseForTable(BixiBean.class, this);

    List<Migration> migrations;
    migrations = new ArrayList<>();
    // Each list is put into the map before it is filled. This works because the map keeps a
    // reference to the list itself, not a copy.
    migrationMap.put(3, migrations);
    migrations.add(new BixiDatabase.Migration3(Light.class));
    migrations = new ArrayList<>();
    migrationMap.put(4, migrations);
    migrations.add(new BixiDatabase.Migration4(BixiBean.class));

    models.add(SoundTouch.class);
    // Table name keys are the plain class names.
    modelTableNames.put("SoundTouch", SoundTouch.class);
    modelAdapters.put(SoundTouch.class, new SoundTouch_Table(holder, this));

    models.add(Light.class);
    modelTableNames.put("Light", Light.class);
    modelAdapters.put(Light.class, new Light_Table(holder, this));

    models.add(BixiBean.class);
    modelTableNames.put("BixiBean", BixiBean.class);
    modelAdapters.put(BixiBean.class, new BixiBean_Table(holder, this));
  }

  @Override
  public final Class<?> getAssociatedDatabaseClassFile() {
    return BixiDatabase.class;
  }

  @Override
  public final boolean isForeignKeysSupported() {
    return false;
  }

  @Override
  public final boolean isInMemory() {
    return false;
  }

  @Override
  public final boolean backupEnabled() {
    return false;
  }

  @Override
  public final boolean areConsistencyChecksEnabled() {
    return false;
  }

  @Override
  public final int getDatabaseVersion() {
    // This equals the highest migration key, 4.
    return 4;
  }

  @Override
  public final String getDatabaseName() {
    return "BixiDatabase";
  }
}
