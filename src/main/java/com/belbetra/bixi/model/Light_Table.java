/*
 * Maps the Light model to the SQLite table `Light` through a DBFlow ModelAdapter, covering table
 * creation, writes, reads and existence checks. The static column properties give typed handles
 * for building queries, and getProperty resolves a column name to one of them. On write,
 * bindToInsertValues and bindToInsertStatement place the 23 non-id columns in one fixed order that
 * must match getInsertStatementQuery. bindToContentValues and bindToStatement put the id in front,
 * to match the 24 columns of getCompiledStatementQuery. On read, loadFromCursor fills each field
 * by column name, falling back to null, false or zero, and exists and getPrimaryConditionClause
 * identify a row by its auto-increment id alone.
 */
package com.belbetra.bixi.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.FloatProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.LongProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

@SuppressWarnings("all")
public final class Light_Table extends ModelAdapter<Light> {

  /**
   * Primary-key column, declared INTEGER PRIMARY KEY AUTOINCREMENT in getCreationQuery; it is the
   * only column used by getPrimaryConditionClause.
   */
  public static final LongProperty id = new LongProperty(Light.class, "id");

  public static final Property<String> name = new Property<String>(Light.class, "name");

  /**
   * Declared UNIQUE ON CONFLICT FAIL, so writing a second row with the same non-null value makes
   * that statement fail rather than replace the existing row.
   */
  public static final Property<String> uniqID = new Property<String>(Light.class, "uniqID");

  /**
   * Has the same UNIQUE ON CONFLICT FAIL rule as uniqID, checked on its own, so each of the two
   * values must be distinct across rows.
   */
  public static final Property<String> uniqLongId = new Property<String>(Light.class, "uniqLongId");

  /**
   * Boolean properties are stored as INTEGER 1 or 0; the write methods convert them and
   * loadFromCursor converts back.
   */
  public static final Property<Boolean> isHue = new Property<Boolean>(Light.class, "isHue");

  public static final Property<Boolean> isLifx = new Property<Boolean>(Light.class, "isLifx");

  public static final IntProperty defaultColor = new IntProperty(Light.class, "defaultColor");

  public static final IntProperty colorTopBottom = new IntProperty(Light.class, "colorTopBottom");

  public static final IntProperty colorRightLeft = new IntProperty(Light.class, "colorRightLeft");

  public static final IntProperty colorLeftRight = new IntProperty(Light.class, "colorLeftRight");

  public static final IntProperty actionTopBottom = new IntProperty(Light.class, "actionTopBottom");

  public static final IntProperty actionRightLeft = new IntProperty(Light.class, "actionRightLeft");

  public static final IntProperty actionLeftRight = new IntProperty(Light.class, "actionLeftRight");

  public static final IntProperty progressTopBottom = new IntProperty(Light.class, "progressTopBottom");

  public static final IntProperty progressRightLeft = new IntProperty(Light.class, "progressRightLeft");

  public static final IntProperty progressLeftRight = new IntProperty(Light.class, "progressLeftRight");

  public static final IntProperty position = new IntProperty(Light.class, "position");

  public static final Property<Boolean> lastKnownState = new Property<Boolean>(Light.class, "lastKnownState");

  public static final IntProperty lastKnownColor = new IntProperty(Light.class, "lastKnownColor");

  /**
   * Float properties map to REAL columns; they are written as doubles and read back with getFloat.
   */
  public static final FloatProperty lastDistantKnownColor = new FloatProperty(Light.class, "lastDistantKnownColor");

  public static final FloatProperty lastKnownBrightness = new FloatProperty(Light.class, "lastKnownBrightness");

  public static final FloatProperty lastKnownKelvin = new FloatProperty(Light.class, "lastKnownKelvin");

  public static final FloatProperty lastKnownSaturation = new FloatProperty(Light.class, "lastKnownSaturation");

  public static final Property<Boolean> isBlinking = new Property<Boolean>(Light.class, "isBlinking");

  /**
   * Order matches the column order of getCreationQuery and getCompiledStatementQuery, id first;
   * getAllColumnProperties hands out this same array instance, so changing its entries affects
   * every caller.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, name, uniqID, uniqLongId, isHue, isLifx, defaultColor, colorTopBottom, colorRightLeft, colorLeftRight, actionTopBottom, actionRightLeft, actionLeftRight, progressTopBottom, progressRightLeft, progressLeftRight, position, lastKnownState, lastKnownColor, lastDistantKnownColor, lastKnownBrightness, lastKnownKelvin, lastKnownSaturation, isBlinking};

  /**
   * Only the database definition reaches the superclass; the holder argument is not used here.
   */
  public Light_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Light> getModelClass() {
    return Light.class;
  }

  @Override
  public final String getTableName() {
    // Backticks quote the identifier, the same quoting used in every SQL string and ContentValues
    // key in this class.
    return "`Light`";
  }

  @Override
  public final BaseProperty getProperty(String propertyName) {
    // Quoting the name first lets callers pass either the bare or the quoted form; for example
    // "name" and "`name`" both reach the "`name`" case.
    final String columnName = QueryBuilder.quoteIfNeeded(propertyName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`name`": {
        return name;
      }
      case "`uniqID`": {
        return uniqID;
      }
      case "`uniqLongId`": {
        return uniqLongId;
      }
      case "`isHue`": {
        return isHue;
      }
      case "`isLifx`": {
        return isLifx;
      }
      case "`defaultColor`": {
        return defaultColor;
      }
      case "`colorTopBottom`": {
        return colorTopBottom;
      }
      case "`colorRightLeft`": {
        return colorRightLeft;
      }
      case "`colorLeftRight`": {
        return colorLeftRight;
      }
      case "`actionTopBottom`": {
        return actionTopBottom;
      }
      case "`actionRightLeft`": {
        return actionRightLeft;
      }
      case "`actionLeftRight`": {
        return actionLeftRight;
      }
      case "`progressTopBottom`": {
        return progressTopBottom;
      }
      case "`progressRightLeft`": {
        return progressRightLeft;
      }
      case "`progressLeftRight`": {
        return progressLeftRight;
      }
      case "`position`": {
        return position;
      }
      case "`lastKnownState`": {
        return lastKnownState;
      }
      case "`lastKnownColor`": {
        return lastKnownColor;
      }
      case "`lastDistantKnownColor`": {
        return lastDistantKnownColor;
      }
      case "`lastKnownBrightness`": {
        return lastKnownBrightness;
      }
      case "`lastKnownKelvin`": {
        return lastKnownKelvin;
      }
      case "`lastKnownSaturation`": {
        return lastKnownSaturation;
      }
      case "`isBlinking`": {
        return isBlinking;
      }
      default: {
        // A name that is not one of the 24 columns throws instead of returning null, so a typo
        // fails at the call.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(Light model, Number id) {
    // Called with the row id after an insert; the Number is narrowed to long so that any numeric
    // type can be stored.
    model.id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(Light model) {
    // The primitive long is autoboxed. A value of 0 means no row has been assigned, which exists
    // treats as not saved.
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    // Returned without backticks, unlike the quoted names used as ContentValues keys.
    return "id";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, Light model) {
    // The id is left out so that SQLite assigns it on insert; a null string is stored as SQL NULL.
    values.put("`name`", model.name != null ? model.name : null);
    values.put("`uniqID`", model.uniqID != null ? model.uniqID : null);
    values.put("`uniqLongId`", model.uniqLongId != null ? model.uniqLongId : null);
    // Booleans become 1 or 0 to fit the INTEGER column; loadFromCursor reads back only the value 1
    // as true.
    values.put("`isHue`", model.isHue ? 1 : 0);
    values.put("`isLifx`", model.isLifx ? 1 : 0);
    values.put("`defaultColor`", model.defaultColor);
    values.put("`colorTopBottom`", model.colorTopBottom);
    values.put("`colorRightLeft`", model.colorRightLeft);
    values.put("`colorLeftRight`", model.colorLeftRight);
    values.put("`actionTopBottom`", model.actionTopBottom);
    values.put("`actionRightLeft`", model.actionRightLeft);
    values.put("`actionLeftRight`", model.actionLeftRight);
    values.put("`progressTopBottom`", model.progressTopBottom);
    values.put("`progressRightLeft`", model.progressRightLeft);
    values.put("`progressLeftRight`", model.progressLeftRight);
    values.put("`position`", model.position);
    values.put("`lastKnownState`", model.lastKnownState ? 1 : 0);
    values.put("`lastKnownColor`", model.lastKnownColor);
    // The four float fields go into REAL columns, matching the FloatProperty declarations.
    values.put("`lastDistantKnownColor`", model.lastDistantKnownColor);
    values.put("`lastKnownBrightness`", model.lastKnownBrightness);
    values.put("`lastKnownKelvin`", model.lastKnownKelvin);
    values.put("`lastKnownSaturation`", model.lastKnownSaturation);
    values.put("`isBlinking`", model.isBlinking ? 1 : 0);
  }

  @Override
  public final void bindToContentValues(ContentValues values, Light model) {
    // Puts the id under "`id`" before the other 23 values, for writes where the row id is already
    // known.
    values.put("`id`", model.id);    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Light model, int start) {
        // Positions start+1 to start+23 follow the column list of getInsertStatementQuery. With
        // start 0, name binds to index 1; with start 1 from bindToStatement, name binds to 2,
        // after the id. Null strings are bound as SQL NULL explicitly.
        if (model.name != null) {
      statement.bindString(start + 1, model.name);
    } else {
      statement.bindNull(start + 1);
    }
    if (model.uniqID != null) {
      statement.bindString(start + 2, model.uniqID);
    } else {
      statement.bindNull(start + 2);
    }
    if (model.uniqLongId != null) {
      statement.bindString(start + 3, model.uniqLongId);
    } else {
      statement.bindNull(start + 3);
    }
    // Booleans are bound as 1L or 0L, the same encoding that bindToInsertValues uses.
    statement.bindLong(start + 4, model.isHue ? 1L : 0L);
    statement.bindLong(start + 5, model.isLifx ? 1L : 0L);
    // Each int field widens to long for bindLong, with no loss of value.
    statement.bindLong(start + 6, model.defaultColor);
    statement.bindLong(start + 7, model.colorTopBottom);
    statement.bindLong(start + 8, model.colorRightLeft);
    statement.bindLong(start + 9, model.colorLeftRight);
    statement.bindLong(start + 10, model.actionTopBottom);
    statement.bindLong(start + 11, model.actionRightLeft);
    statement.bindLong(start + 12, model.actionLeftRight);
    statement.bindLong(start + 13, model.progressTopBottom);
    statement.bindLong(start + 14, model.progressRightLeft);
    statement.bindLong(start + 15, model.progressLeftRight);
    statement.bindLong(start + 16, model.position);
    statement.bindLong(start + 17, model.lastKnownState ? 1L : 0L);
    statement.bindLong(start + 18, model.lastKnownColor);
    // Floats widen to double for binding; the stored value is the float's exact binary value, so
    // 0.1f is stored as about 0.10000000149011612.
    statement.bindDouble(start + 19, model.lastDistantKnownColor);
    statement.bindDouble(start + 20, model.lastKnownBrightness);
    statement.bindDouble(start + 21, model.lastKnownKelvin);
    statement.bindDouble(start + 22, model.lastKnownSaturation);
    // The last placeholder is start+23, so the statement must have at least start+23 parameters.
    statement.bindLong(start + 23, model.isBlinking ? 1L : 0L);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, Light model) {
        // The id takes index 1, and the offset of 1 shifts the other columns to indexes 2 to 24,
        // filling all 24 placeholders of getCompiledStatementQuery.
        statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final String getInsertStatementQuery() {
    // The 23 placeholders match bindToInsertStatement with start 0; id is absent so that
    // AUTOINCREMENT supplies it.
    return "INSERT INTO `Light`(`name`,`uniqID`,`uniqLongId`,`isHue`,`isLifx`,`defaultColor`,`colorTopBottom`,`colorRightLeft`,`colorLeftRight`,`actionTopBottom`,`actionRightLeft`,`actionLeftRight`,`progressTopBottom`,`progressRightLeft`,`progressLeftRight`,`position`,`lastKnownState`,`lastKnownColor`,`lastDistantKnownColor`,`lastKnownBrightness`,`lastKnownKelvin`,`lastKnownSaturation`,`isBlinking`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // The 24 placeholders line up with bindToStatement, where id is bound at index 1 and the
    // remaining columns follow in the same order.
    return "INSERT INTO `Light`(`id`,`name`,`uniqID`,`uniqLongId`,`isHue`,`isLifx`,`defaultColor`,`colorTopBottom`,`colorRightLeft`,`colorLeftRight`,`actionTopBottom`,`actionRightLeft`,`actionLeftRight`,`progressTopBottom`,`progressRightLeft`,`progressLeftRight`,`position`,`lastKnownState`,`lastKnownColor`,`lastDistantKnownColor`,`lastKnownBrightness`,`lastKnownKelvin`,`lastKnownSaturation`,`isBlinking`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes this a no-op when the table is already present, so changes to columns
    // here do not alter an existing table.
    return "CREATE TABLE IF NOT EXISTS `Light`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`name` TEXT,`uniqID` TEXT UNIQUE ON CONFLICT FAIL,`uniqLongId` TEXT UNIQUE ON CONFLICT FAIL,`isHue` INTEGER,`isLifx` INTEGER,`defaultColor` INTEGER,`colorTopBottom` INTEGER,`colorRightLeft` INTEGER,`colorLeftRight` INTEGER,`actionTopBottom` INTEGER,`actionRightLeft` INTEGER,`actionLeftRight` INTEGER,`progressTopBottom` INTEGER,`progressRightLeft` INTEGER,`progressLeftRight` INTEGER,`position` INTEGER,`lastKnownState` INTEGER,`lastKnownColor` INTEGER,`lastDistantKnownColor` REAL,`lastKnownBrightness` REAL,`lastKnownKelvin` REAL,`lastKnownSaturation` REAL,`isBlinking` INTEGER);";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, Light model) {
    // getColumnIndex returns -1 when the cursor lacks the column, for example with a projection
    // that selected only some fields; in that case, and for SQL NULL, the field gets its default.
    int index_id = cursor.getColumnIndex("id");
    if(index_id != -1 && !cursor.isNull(index_id)) {
      model.id = cursor.getLong(index_id);
    } else {
      // An absent or NULL id resets the field to 0, which exists then treats as an unsaved row.
      model.id = 0;
    }
    int index_name = cursor.getColumnIndex("name");
    if(index_name != -1 && !cursor.isNull(index_name)) {
      model.name = cursor.getString(index_name);
    } else {
      // Every field is assigned on every path, so a reused model keeps no values from an earlier
      // row.
      model.name = null;
    }
    int index_uniqID = cursor.getColumnIndex("uniqID");
    if(index_uniqID != -1 && !cursor.isNull(index_uniqID)) {
      model.uniqID = cursor.getString(index_uniqID);
    } else {
      model.uniqID = null;
    }
    int index_uniqLongId = cursor.getColumnIndex("uniqLongId");
    if(index_uniqLongId != -1 && !cursor.isNull(index_uniqLongId)) {
      model.uniqLongId = cursor.getString(index_uniqLongId);
    } else {
      model.uniqLongId = null;
    }
    int index_isHue = cursor.getColumnIndex("isHue");
    if(index_isHue != -1 && !cursor.isNull(index_isHue)) {
      // Only an exact 1 reads as true; a stored 2 or -1 becomes false.
      model.isHue = cursor.getInt(index_isHue) == 1;
    } else {
      model.isHue = false;
    }
    int index_isLifx = cursor.getColumnIndex("isLifx");
    if(index_isLifx != -1 && !cursor.isNull(index_isLifx)) {
      model.isLifx = cursor.getInt(index_isLifx) == 1;
    } else {
      model.isLifx = false;
    }
    int index_defaultColor = cursor.getColumnIndex("defaultColor");
    if(index_defaultColor != -1 && !cursor.isNull(index_defaultColor)) {
      // An absent or NULL int column loads as 0, so it cannot be told apart from a stored 0.
      model.defaultColor = cursor.getInt(index_defaultColor);
    } else {
      model.defaultColor = 0;
    }
    int index_colorTopBottom = cursor.getColumnIndex("colorTopBottom");
    if(index_colorTopBottom != -1 && !cursor.isNull(index_colorTopBottom)) {
      model.colorTopBottom = cursor.getInt(index_colorTopBottom);
    } else {
      model.colorTopBottom = 0;
    }
    int index_colorRightLeft = cursor.getColumnIndex("colorRightLeft");
    if(index_colorRightLeft != -1 && !cursor.isNull(index_colorRightLeft)) {
      model.colorRightLeft = cursor.getInt(index_colorRightLeft);
    } else {
      model.colorRightLeft = 0;
    }
    int index_colorLeftRight = cursor.getColumnIndex("colorLeftRight");
    if(index_colorLeftRight != -1 && !cursor.isNull(index_colorLeftRight)) {
      model.colorLeftRight = cursor.getInt(index_colorLeftRight);
    } else {
      model.colorLeftRight = 0;
    }
    int index_actionTopBottom = cursor.getColumnIndex("actionTopBottom");
    if(index_actionTopBottom != -1 && !cursor.isNull(index_actionTopBottom)) {
      model.actionTopBottom = cursor.getInt(index_actionTopBottom);
    } else {
      model.actionTopBottom = 0;
    }
    int index_actionRightLeft = cursor.getColumnIndex("actionRightLeft");
    if(index_actionRightLeft != -1 && !cursor.isNull(index_actionRightLeft)) {
      model.actionRightLeft = cursor.getInt(index_actionRightLeft);
    } else {
      model.actionRightLeft = 0;
    }
    int index_actionLeftRight = cursor.getColumnIndex("actionLeftRight");
    if(index_actionLeftRight != -1 && !cursor.isNull(index_actionLeftRight)) {
      model.actionLeftRight = cursor.getInt(index_actionLeftRight);
    } else {
      model.actionLeftRight = 0;
    }
    int index_progressTopBottom = cursor.getColumnIndex("progressTopBottom");
    if(index_progressTopBottom != -1 && !cursor.isNull(index_progressTopBottom)) {
      model.progressTopBottom = cursor.getInt(index_progressTopBottom);
    } else {
      model.progressTopBottom = 0;
    }
    int index_progressRightLeft = cursor.getColumnIndex("progressRightLeft");
    if(index_progressRightLeft != -1 && !cursor.isNull(index_progressRightLeft)) {
      model.progressRightLeft = cursor.getInt(index_progressRightLeft);
    } else {
      model.progressRightLeft = 0;
    }
    int index_progressLeftRight = cursor.getColumnIndex("progressLeftRight");
    if(index_progressLeftRight != -1 && !cursor.isNull(index_progressLeftRight)) {
      model.progressLeftRight = cursor.getInt(index_progressLeftRight);
    } else {
      model.progressLeftRight = 0;
    }
    int index_position = cursor.getColumnIndex("position");
    if(index_position != -1 && !cursor.isNull(index_position)) {
      model.position = cursor.getInt(index_position);
    } else {
      model.position = 0;
    }
    int index_lastKnownState = cursor.getColumnIndex("lastKnownState");
    if(index_lastKnownState != -1 && !cursor.isNull(index_lastKnownState)) {
      model.lastKnownState = cursor.getInt(index_lastKnownState) == 1;
    } else {
      model.lastKnownState = false;
    }
    int index_lastKnownColor = cursor.getColumnIndex("lastKnownColor");
    if(index_lastKnownColor != -1 && !cursor.isNull(index_lastKnownColor)) {
      model.lastKnownColor = cursor.getInt(index_lastKnownColor);
    } else {
      model.lastKnownColor = 0;
    }
    int index_lastDistantKnownColor = cursor.getColumnIndex("lastDistantKnownColor");
    if(index_lastDistantKnownColor != -1 && !cursor.isNull(index_lastDistantKnownColor)) {
      // getFloat narrows the REAL value, so a double written by bindToInsertStatement returns as
      // the original float.
      model.lastDistantKnownColor = cursor.getFloat(index_lastDistantKnownColor);
    } else {
      model.lastDistantKnownColor = 0.0f;
    }
    int index_lastKnownBrightness = cursor.getColumnIndex("lastKnownBrightness");
    if(index_lastKnownBrightness != -1 && !cursor.isNull(index_lastKnownBrightness)) {
      model.lastKnownBrightness = cursor.getFloat(index_lastKnownBrightness);
    } else {
      model.lastKnownBrightness = 0.0f;
    }
    int index_lastKnownKelvin = cursor.getColumnIndex("lastKnownKelvin");
    if(index_lastKnownKelvin != -1 && !cursor.isNull(index_lastKnownKelvin)) {
      model.lastKnownKelvin = cursor.getFloat(index_lastKnownKelvin);
    } else {
      model.lastKnownKelvin = 0.0f;
    }
    int index_lastKnownSaturation = cursor.getColumnIndex("lastKnownSaturation");
    if(index_lastKnownSaturation != -1 && !cursor.isNull(index_lastKnownSaturation)) {
      model.lastKnownSaturation = cursor.getFloat(index_lastKnownSaturation);
    } else {
      model.lastKnownSaturation = 0.0f;
    }
    int index_isBlinking = cursor.getColumnIndex("isBlinking");
    if(index_isBlinking != -1 && !cursor.isNull(index_isBlinking)) {
      model.isBlinking = cursor.getInt(index_isBlinking) == 1;
    } else {
      // As with the other booleans, a missing column yields false.
      model.isBlinking = false;
    }
  }

  @Override
  public final boolean exists(Light model, DatabaseWrapper wrapper) {
    // The && short-circuits: an id of 0 or less returns false without a query; otherwise it checks
    // for a row with this id.
    return model.id > 0 && SQLite.selectCountOf().from(Light.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(Light model) {
    ConditionGroup clause = ConditionGroup.clause();
    // Matches on id only, so two models with equal ids count as the same row even if every other
    // field differs.
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final Light newInstance() {
    // Creates an empty model through the no-argument constructor, for loadFromCursor to fill.
    return new Light();
  }
}
