/*
 * Database holder whose constructor passes itself to a new BixiDatabaseBixiDatabase_Database.
 */
package com.raizlabs.android.dbflow.config;

public final class GeneratedDatabaseHolder extends DatabaseHolder {

  public GeneratedDatabaseHolder() {
    new BixiDatabaseBixiDatabase_Database(this);
  }
}
