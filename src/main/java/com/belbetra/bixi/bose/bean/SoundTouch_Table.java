/*
 * Maps SoundTouch objects to the SQLite table SoundTouch for DBFlow. The static properties name
 * each column for building queries, the bind methods copy model fields into ContentValues or
 * prepared statements, and loadFromCursor copies a row back into a model. Insert forms leave out
 * id so SQLite assigns it, while the full forms put id first. The column order in
 * ALL_COLUMN_PROPERTIES, the two INSERT texts and the statement indexes must agree, so a new
 * SoundTouch field means changing each of them and the CREATE TABLE text.
 */
package com.belbetra.bixi.bose.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.LongProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public final class SoundTouch_Table extends ModelAdapter<SoundTouch> {

    /**
     * Typed column references for building queries, as getPrimaryConditionClause does with id.eq;
     * each string must match a column name in getCreationQuery.
     */
    public static final LongProperty id = new LongProperty(SoundTouch.class, "id");

    public static final Property<String> name = new Property<String>(SoundTouch.class, "name");

    public static final Property<String> ip = new Property<String>(SoundTouch.class, "ip");

    public static final IntProperty actionCombinaisonRight = new IntProperty(SoundTouch.class, "actionCombinaisonRight");

    public static final IntProperty actionCombinaisonLeft = new IntProperty(SoundTouch.class, "actionCombinaisonLeft");

    public static final IntProperty actionCenterLeft = new IntProperty(SoundTouch.class, "actionCenterLeft");

    public static final IntProperty actionCenterRight = new IntProperty(SoundTouch.class, "actionCenterRight");

    public static final IntProperty actionBottom = new IntProperty(SoundTouch.class, "actionBottom");

    /**
     * Typed as Boolean, although the column holds 1 or 0.
     */
    public static final Property<Boolean> isMaster = new Property<Boolean>(SoundTouch.class, "isMaster");

    /**
     * Same order as the columns of getCompiledStatementQuery: id first, isMaster last.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, name, ip, actionCombinaisonRight,
            actionCombinaisonLeft, actionCenterLeft, actionCenterRight, actionBottom, isMaster};

    public SoundTouch_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<SoundTouch> getModelClass() {
        return SoundTouch.class;
    }

    @Override
    public final String getTableName() {
        return "`SoundTouch`";
    }

    /**
     * Looks up a column property by name; quoteIfNeeded first brings a bare name to its
     * backtick-quoted form, so both ip and `ip` return the ip property. Any other name, including
     * a column of another table, throws IllegalArgumentException.
     */
    @Override
    public final BaseProperty getProperty(String columnName) {
        columnName = QueryBuilder.quoteIfNeeded(columnName);
        switch (columnName) {
            case "`id`":
                return id;
            case "`name`":
                return name;
            case "`ip`":
                return ip;
            case "`actionCombinaisonRight`":
                return actionCombinaisonRight;
            case "`actionCombinaisonLeft`":
                return actionCombinaisonLeft;
            case "`actionCenterLeft`":
                return actionCenterLeft;
            case "`actionCenterRight`":
                return actionCenterRight;
            case "`actionBottom`":
                return actionBottom;
            case "`isMaster`":
                return isMaster;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    /**
     * Receives the row id SQLite generated on insert, so the in-memory model gets the key that
     * exists() and getPrimaryConditionClause use.
     */
    @Override
    public final void updateAutoIncrement(SoundTouch model, Number id) {
        model.id = id.longValue();
    }

    @Override
    public final Number getAutoIncrementingId(SoundTouch model) {
        return model.id;
    }

    /**
     * Names the column whose value getAutoIncrementingId returns and updateAutoIncrement sets.
     */
    @Override
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    /**
     * Fills values for an insert without id, so SQLite picks the next AUTOINCREMENT key. A null
     * name or ip is stored as SQL NULL, and isMaster as 1 for true and 0 for false.
     */
    @Override
    public final void bindToInsertValues(ContentValues values, SoundTouch model) {

        values.put("`name`", model.name != null ? model.name : null);
        values.put("`ip`", model.ip != null ? model.ip : null);
        values.put("`actionCombinaisonRight`", model.actionCombinaisonRight);
        values.put("`actionCombinaisonLeft`", model.actionCombinaisonLeft);
        values.put("`actionCenterLeft`", model.actionCenterLeft);
        values.put("`actionCenterRight`", model.actionCenterRight);
        values.put("`actionBottom`", model.actionBottom);
        values.put("`isMaster`", model.isMaster ? 1 : 0);
    }

    /**
     * Full row: adds id, then the same eight columns that bindToInsertValues writes.
     */
    @Override
    public final void bindToContentValues(ContentValues values, SoundTouch model) {
        values.put("`id`", model.id);
        bindToInsertValues(values, model);
    }

    /**
     * Binds the eight non-id columns at positions start+1 to start+8. With start 0 they fill the
     * eight placeholders of getInsertStatementQuery: name at 1, ip at 2, isMaster at 8. Null
     * strings go through bindNull.
     */
    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, SoundTouch model, int start) {
        if (model.name != null) {
            statement.bindString(start + 1, model.name);
        } else {
            statement.bindNull(start + 1);
        }
        if (model.ip != null) {
            statement.bindString(start + 2, model.ip);
        } else {
            statement.bindNull(start + 2);
        }
        statement.bindLong(start + 3, model.actionCombinaisonRight);
        statement.bindLong(start + 4, model.actionCombinaisonLeft);
        statement.bindLong(start + 5, model.actionCenterLeft);
        statement.bindLong(start + 6, model.actionCenterRight);
        statement.bindLong(start + 7, model.actionBottom);
        statement.bindLong(start + 8, model.isMaster ? 1 : 0);
    }

    /**
     * Binds id at position 1, then calls bindToInsertStatement with start 1, so name lands at 2
     * and isMaster at 9. That matches the nine placeholders of getCompiledStatementQuery.
     */
    @Override
    public final void bindToStatement(DatabaseStatement statement, SoundTouch model) {
        statement.bindLong(1, model.id);
        bindToInsertStatement(statement, model, 1);
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `SoundTouch`(`name`,`ip`,`actionCombinaisonRight`,`actionCombinaisonLeft`,`actionCenterLeft`,`actionCenterRight`,`actionBottom`,`isMaster`) VALUES (?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `SoundTouch`(`id`,`name`,`ip`,`actionCombinaisonRight`,`actionCombinaisonLeft`,`actionCenterLeft`,`actionCenterRight`,`actionBottom`,`isMaster`) VALUES (?,?,?,?,?,?,?,?,?)";
    }

    /**
     * ip is UNIQUE with ON CONFLICT FAIL, so inserting a second row with an ip already stored
     * fails instead of replacing that row; several rows may still hold a NULL ip.
     */
    @Override
    public final String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `SoundTouch`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`name` TEXT,`ip` TEXT UNIQUE ON CONFLICT FAIL,`actionCombinaisonRight` INTEGER,`actionCombinaisonLeft` INTEGER,`actionCenterLeft` INTEGER,`actionCenterRight` INTEGER,`actionBottom` INTEGER,`isMaster` INTEGER);";
    }

    /**
     * Finds each column by name, not by position, so the column order in the cursor does not
     * matter. A column missing from the cursor (index -1) or holding NULL sets the field to its
     * default of 0, null or false, so no value from an earlier row stays in the model.
     */
    @Override
    public final void loadFromCursor(Cursor cursor, SoundTouch model) {
        int index_id = cursor.getColumnIndex("id");
        if (index_id != -1 && !cursor.isNull(index_id)) {
            model.id = cursor.getLong(index_id);
        } else {
            model.id = 0;
        }
        int index_name = cursor.getColumnIndex("name");
        if (index_name != -1 && !cursor.isNull(index_name)) {
            model.name = cursor.getString(index_name);
        } else {
            model.name = null;
        }
        int index_ip = cursor.getColumnIndex("ip");
        if (index_ip != -1 && !cursor.isNull(index_ip)) {
            model.ip = cursor.getString(index_ip);
        } else {
            model.ip = null;
        }
        int index_actionCombinaisonRight = cursor.getColumnIndex("actionCombinaisonRight");
        if (index_actionCombinaisonRight != -1 && !cursor.isNull(index_actionCombinaisonRight)) {
            model.actionCombinaisonRight = cursor.getInt(index_actionCombinaisonRight);
        } else {
            model.actionCombinaisonRight = 0;
        }
        int index_actionCombinaisonLeft = cursor.getColumnIndex("actionCombinaisonLeft");
        if (index_actionCombinaisonLeft != -1 && !cursor.isNull(index_actionCombinaisonLeft)) {
            model.actionCombinaisonLeft = cursor.getInt(index_actionCombinaisonLeft);
        } else {
            model.actionCombinaisonLeft = 0;
        }
        int index_actionCenterLeft = cursor.getColumnIndex("actionCenterLeft");
        if (index_actionCenterLeft != -1 && !cursor.isNull(index_actionCenterLeft)) {
            model.actionCenterLeft = cursor.getInt(index_actionCenterLeft);
        } else {
            model.actionCenterLeft = 0;
        }
        int index_actionCenterRight = cursor.getColumnIndex("actionCenterRight");
        if (index_actionCenterRight != -1 && !cursor.isNull(index_actionCenterRight)) {
            model.actionCenterRight = cursor.getInt(index_actionCenterRight);
        } else {
            model.actionCenterRight = 0;
        }
        int index_actionBottom = cursor.getColumnIndex("actionBottom");
        if (index_actionBottom != -1 && !cursor.isNull(index_actionBottom)) {
            model.actionBottom = cursor.getInt(index_actionBottom);
        } else {
            model.actionBottom = 0;
        }
        int index_isMaster = cursor.getColumnIndex("isMaster");
        // Only the stored value 1 reads as true; 0, 2 or any other number reads as false.
        if (index_isMaster != -1 && !cursor.isNull(index_isMaster)) {
            model.isMaster = cursor.getInt(index_isMaster) == 1;
        } else {
            model.isMaster = false;
        }
    }

    /**
     * Returns false without querying when id is 0 or less, as for a model never inserted;
     * otherwise it counts the rows that match the primary key.
     */
    @Override
    public final boolean exists(SoundTouch model, DatabaseWrapper wrapper) {
        return model.id > 0 && SQLite.selectCountOf().from(SoundTouch.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    /**
     * Primary key condition, id equal to the model's id, used by exists().
     */
    @Override
    public final ConditionGroup getPrimaryConditionClause(SoundTouch model) {
        ConditionGroup clause = ConditionGroup.clause();
        clause.and(id.eq(model.id));
        return clause;
    }

    /**
     * Blank model built with the no-argument constructor, so the default name from the
     * two-argument constructor is not applied.
     */
    @Override
    public final SoundTouch newInstance() {
        return new SoundTouch();
    }
}
