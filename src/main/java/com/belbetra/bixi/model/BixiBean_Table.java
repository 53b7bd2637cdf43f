/*
 * Maps BixiBean objects to and from the SQLite table BixiBean for the DBFlow ORM, with one column
 * per persisted field, keyed by bixiAddress. The static Property fields name each column for
 * queries, and getProperty and getAllColumnProperties expose them to DBFlow. Saving goes through
 * the insert SQL strings plus bindToInsertStatement or bindToInsertValues. Loading goes through
 * loadFromCursor into an object from newInstance, while exists and getPrimaryConditionClause
 * locate a row by its address. The column order in ALL_COLUMN_PROPERTIES, the INSERT column list
 * and the bind positions all agree and must be changed together.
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
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.LongProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * This is generated code. Please do not modify
 */
public final class BixiBean_Table extends ModelAdapter<BixiBean> {
    
    /**
     * Column handles used to build typed query conditions against this table. Each one pairs the
     * model class with the bare column name; for example, bixiAddress.eq(x) is the same condition
     * getPrimaryConditionClause builds for the key.
     */
    public final static Property<String> bixiAddress = new Property<String>(BixiBean.class,
            "bixiAddress");
    
    public final static Property<String> bixiName = new Property<String>(BixiBean.class, "bixiName");
    
    public final static LongProperty lastConnected = new LongProperty(BixiBean.class,
            "lastConnected");
    
    public final static Property<String> lastRightProfile = new Property<String>(BixiBean.class,
            "lastRightProfile");
    
    public final static Property<String> lastLeftProfile = new Property<String>(BixiBean.class,
            "lastLeftProfile");
    
    public final static IntProperty lastBatteryLevel = new IntProperty(BixiBean.class,
            "lastBatteryLevel");
    
    public final static IntProperty rssi = new IntProperty(BixiBean.class, "rssi");
    
    /**
     * Boolean properties describe columns that the creation query declares INTEGER, so the stored
     * values are 1 and 0 rather than true and false.
     */
    public final static Property<Boolean> isGoProVideoModeSettled = new Property<Boolean>(
            BixiBean.class, "isGoProVideoModeSettled");
    
    public final static Property<Boolean> isGoProVideoStarted = new Property<Boolean>(BixiBean.class,
            "isGoProVideoStarted");
    
    public final static Property<Boolean> isLedOn = new Property<Boolean>(BixiBean.class, "isLedOn");
    
    public final static IntProperty fragment_position = new IntProperty(BixiBean.class,
            "fragment_position");
    
    public final static Property<Boolean> isConnected = new Property<Boolean>(BixiBean.class,
            "isConnected");
    
    public final static Property<Boolean> isSyncWithBO = new Property<Boolean>(BixiBean.class,
            "isSyncWithBO");
    
    public final static Property<Boolean> haveShowHelp = new Property<Boolean>(BixiBean.class,
            "haveShowHelp");
    
    public final static Property<String> firmwareVersion = new Property<String>(BixiBean.class,
            "firmwareVersion");
    
    public final static IntProperty speed = new IntProperty(BixiBean.class, "speed");
    
    public final static IntProperty intensity = new IntProperty(BixiBean.class, "intensity");
    
    public final static Property<Boolean> isTravel = new Property<Boolean>(BixiBean.class,
            "isTravel");
    
    public final static Property<Boolean> isBrowse = new Property<Boolean>(BixiBean.class,
            "isBrowse");
    
    /**
     * Nineteen properties in the same order as the INSERT column list and the bind positions 1 to
     * 19, so index k in this array corresponds to the (k+1)th question mark. A column added
     * elsewhere must be added here in the same slot.
     */
    public final static IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{bixiAddress, bixiName,
            lastConnected, lastRightProfile, lastLeftProfile, lastBatteryLevel, rssi,
            isGoProVideoModeSettled, isGoProVideoStarted, isLedOn, fragment_position, isConnected,
            isSyncWithBO, haveShowHelp, firmwareVersion, speed, intensity, isTravel, isBrowse};
    
    /**
     * The holder argument is not used; only the database definition reaches the ModelAdapter
     * superclass.
     */
    public BixiBean_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }
    
    @Override
    public final Class<BixiBean> getModelClass() {
        return BixiBean.class;
    }
    
    @Override
    public final String getTableName() {
        // Returned with backticks so it can go straight into SQL text, matching the quoted table
        // name in the statements below.
        return "`BixiBean`";
    }
    
    @Override
    public final BaseProperty getProperty(String columnName) {
        // Normalises the name to its backtick-quoted form before matching, since every case label
        // is quoted. As a result, both "speed" and "`speed`" select the speed property.
        columnName = QueryBuilder.quoteIfNeeded(columnName);
        switch (columnName) {
            case "`bixiAddress`": {
                return bixiAddress;
            }
            case "`bixiName`": {
                return bixiName;
            }
            case "`lastConnected`": {
                return lastConnected;
            }
            case "`lastRightProfile`": {
                return lastRightProfile;
            }
            case "`lastLeftProfile`": {
                return lastLeftProfile;
            }
            case "`lastBatteryLevel`": {
                return lastBatteryLevel;
            }
            case "`rssi`": {
                return rssi;
            }
            case "`isGoProVideoModeSettled`": {
                return isGoProVideoModeSettled;
            }
            case "`isGoProVideoStarted`": {
                return isGoProVideoStarted;
            }
            case "`isLedOn`": {
                return isLedOn;
            }
            case "`fragment_position`": {
                return fragment_position;
            }
            case "`isConnected`": {
                return isConnected;
            }
            case "`isSyncWithBO`": {
                return isSyncWithBO;
            }
            case "`haveShowHelp`": {
                return haveShowHelp;
            }
            case "`firmwareVersion`": {
                return firmwareVersion;
            }
            case "`speed`": {
                return speed;
            }
            case "`intensity`": {
                return intensity;
            }
            case "`isTravel`": {
                return isTravel;
            }
            case "`isBrowse`": {
                return isBrowse;
            }
            // Any name that is not one of this table's nineteen columns, including a column of
            // another table, ends in an IllegalArgumentException rather than a null result.
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling" +
                        " the correct table's column");
            
        }
    }
    
    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }
    
    /**
     * Fills a ContentValues map keyed by the quoted column names, the path used when values are
     * handed over as a map rather than bound to a prepared statement. Null strings are stored as
     * SQL NULL, numbers go in unchanged, and every boolean becomes 1 or 0, the same encoding
     * bindToInsertStatement uses.
     */
    @Override
    public final void bindToInsertValues(ContentValues values, BixiBean model) {
        
        values.put("`bixiAddress`", model.bixiAddress != null ? model.bixiAddress : null);
        
        values.put("`bixiName`", model.bixiName != null ? model.bixiName : null);
        
        // Primitive fields such as this long cannot be null, so they are put directly with no null
        // check.
        values.put("`lastConnected`", model.lastConnected);
        
        values.put("`lastRightProfile`", model.lastRightProfile != null ? model.lastRightProfile :
                null);
        
        values.put("`lastLeftProfile`", model.lastLeftProfile != null ? model.lastLeftProfile :
                null);
        
        values.put("`lastBatteryLevel`", model.lastBatteryLevel);
        
        values.put("`rssi`", model.rssi);
        
        // true is written as 1 and false as 0. loadFromCursor reads back true only for exactly 1,
        // so both sides must keep this encoding.
        values.put("`isGoProVideoModeSettled`", model.isGoProVideoModeSettled ? 1 : 0);
        
        values.put("`isGoProVideoStarted`", model.isGoProVideoStarted ? 1 : 0);
        
        values.put("`isLedOn`", model.isLedOn ? 1 : 0);
        
        values.put("`fragment_position`", model.fragment_position);
        
        values.put("`isConnected`", model.isConnected ? 1 : 0);
        
        values.put("`isSyncWithBO`", model.isSyncWithBO ? 1 : 0);
        
        values.put("`haveShowHelp`", model.haveShowHelp ? 1 : 0);
        
        values.put("`firmwareVersion`", model.firmwareVersion != null ? model.firmwareVersion :
                null);
        
        values.put("`speed`", model.speed);
        
        values.put("`intensity`", model.intensity);
        
        values.put("`isTravel`", model.isTravel ? 1 : 0);
        
        values.put("`isBrowse`", model.isBrowse ? 1 : 0);
    }
    
    /**
     * Binds each field to its placeholder, with positions counted from 1 and shifted by start so
     * the model can fill a later block of parameters. With start 0, bixiAddress goes to parameter
     * 1 and isBrowse to 19; with start 19 they move to 20 and 38. Null strings are bound as NULL
     * explicitly, so every one of the nineteen parameters is set on each call.
     */
    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, BixiBean model, int start) {
        if (model.bixiAddress != null) {
            statement.bindString(start + 1, model.bixiAddress);
        } else {
            statement.bindNull(start + 1);
        }
        if (model.bixiName != null) {
            statement.bindString(start + 2, model.bixiName);
        } else {
            statement.bindNull(start + 2);
        }
        // Primitive long and int fields cannot be null, so they are bound directly with no null
        // branch.
        statement.bindLong(start + 3, model.lastConnected);
        if (model.lastRightProfile != null) {
            statement.bindString(start + 4, model.lastRightProfile);
        } else {
            statement.bindNull(start + 4);
        }
        if (model.lastLeftProfile != null) {
            statement.bindString(start + 5, model.lastLeftProfile);
        } else {
            statement.bindNull(start + 5);
        }
        statement.bindLong(start + 6, model.lastBatteryLevel);
        statement.bindLong(start + 7, model.rssi);
        statement.bindLong(start + 8, model.isGoProVideoModeSettled ? 1 : 0);
        statement.bindLong(start + 9, model.isGoProVideoStarted ? 1 : 0);
        statement.bindLong(start + 10, model.isLedOn ? 1 : 0);
        statement.bindLong(start + 11, model.fragment_position);
        statement.bindLong(start + 12, model.isConnected ? 1 : 0);
        statement.bindLong(start + 13, model.isSyncWithBO ? 1 : 0);
        statement.bindLong(start + 14, model.haveShowHelp ? 1 : 0);
        if (model.firmwareVersion != null) {
            statement.bindString(start + 15, model.firmwareVersion);
        } else {
            statement.bindNull(start + 15);
        }
        statement.bindLong(start + 16, model.speed);
        statement.bindLong(start + 17, model.intensity);
        statement.bindLong(start + 18, model.isTravel ? 1 : 0);
        statement.bindLong(start + 19, model.isBrowse ? 1 : 0);
    }
    
    /**
     * Uses offset 0, so the model fills parameters 1 to 19, exactly the placeholders of
     * getInsertStatementQuery and getCompiledStatementQuery.
     */
    @Override
    public final void bindToStatement(DatabaseStatement statement, BixiBean model) {
        bindToInsertStatement(statement, model, 0);
    }
    
    /**
     * The column list and placeholders follow the order of bindToInsertStatement. An insert with
     * an address already stored is rejected by the unique and primary key constraints on
     * bixiAddress.
     */
    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `BixiBean`(`bixiAddress`,`bixiName`,`lastConnected`,`lastRightProfile`"
                +
                ",`lastLeftProfile`,`lastBatteryLevel`,`rssi`,`isGoProVideoModeSettled`," +
                "`isGoProVideoStarted`,`isLedOn`,`fragment_position`,`isConnected`,`isSyncWithBO`," +
                "`haveShowHelp`,`firmwareVersion`,`speed`,`intensity`,`isTravel`,`isBrowse`) " +
                "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
    
    /**
     * Same text as getInsertStatementQuery, so either query gives the same statement and the same
     * binding layout.
     */
    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `BixiBean`(`bixiAddress`,`bixiName`,`lastConnected`,`lastRightProfile`" +
                ",`lastLeftProfile`,`lastBatteryLevel`,`rssi`,`isGoProVideoModeSettled`," +
                "`isGoProVideoStarted`,`isLedOn`,`fragment_position`,`isConnected`,`isSyncWithBO`," +
                "`haveShowHelp`,`firmwareVersion`,`speed`,`intensity`,`isTravel`,`isBrowse`) " +
                "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
    
    /**
     * bixiAddress is both UNIQUE with ON CONFLICT FAIL and the primary key, so at most one row
     * exists per address. Booleans and numbers share the INTEGER type, and strings use TEXT.
     * Because of IF NOT EXISTS, repeated runs leave an existing table, its rows and its columns
     * unchanged, and they add no column that an older table lacks.
     */
    @Override
    public final String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `BixiBean`(`bixiAddress` TEXT UNIQUE ON CONFLICT FAIL,`bixiName`" +
                " TEXT,`lastConnected` INTEGER,`lastRightProfile` TEXT,`lastLeftProfile` TEXT," +
                "`lastBatteryLevel` INTEGER,`rssi` INTEGER,`isGoProVideoModeSettled` INTEGER," +
                "`isGoProVideoStarted` INTEGER,`isLedOn` INTEGER,`fragment_position` INTEGER," +
                "`isConnected` INTEGER,`isSyncWithBO` INTEGER,`haveShowHelp` INTEGER," +
                "`firmwareVersion` TEXT,`speed` INTEGER,`intensity` INTEGER,`isTravel` INTEGER," +
                "`isBrowse` INTEGER, PRIMARY KEY(`bixiAddress`));";
    }
    
    /**
     * Copies one cursor row into the given model, field by field, looking each column up by its
     * bare name without backticks. A column that is absent from the cursor (index -1) or NULL in
     * this row resets the field to its Java default: null for strings, 0 for numbers and false for
     * booleans. A partial projection therefore still yields a fully assigned object; for example,
     * a query selecting only bixiName leaves rssi at 0.
     */
    @Override
    public final void loadFromCursor(Cursor cursor, BixiBean model) {
        int index_bixiAddress = cursor.getColumnIndex("bixiAddress");
        // The -1 test comes first, so isNull is only called with an index that exists in the
        // cursor.
        if (index_bixiAddress != -1 && !cursor.isNull(index_bixiAddress)) {
            model.bixiAddress = cursor.getString(index_bixiAddress);
        } else {
            model.bixiAddress = null;
        }
        int index_bixiName = cursor.getColumnIndex("bixiName");
        if (index_bixiName != -1 && !cursor.isNull(index_bixiName)) {
            model.bixiName = cursor.getString(index_bixiName);
        } else {
            model.bixiName = null;
        }
        int index_lastConnected = cursor.getColumnIndex("lastConnected");
        if (index_lastConnected != -1 && !cursor.isNull(index_lastConnected)) {
            model.lastConnected = cursor.getLong(index_lastConnected);
        } else {
            model.lastConnected = 0;
        }
        int index_lastRightProfile = cursor.getColumnIndex("lastRightProfile");
        if (index_lastRightProfile != -1 && !cursor.isNull(index_lastRightProfile)) {
            model.lastRightProfile = cursor.getString(index_lastRightProfile);
        } else {
            model.lastRightProfile = null;
        }
        int index_lastLeftProfile = cursor.getColumnIndex("lastLeftProfile");
        if (index_lastLeftProfile != -1 && !cursor.isNull(index_lastLeftProfile)) {
            model.lastLeftProfile = cursor.getString(index_lastLeftProfile);
        } else {
            model.lastLeftProfile = null;
        }
        int index_lastBatteryLevel = cursor.getColumnIndex("lastBatteryLevel");
        if (index_lastBatteryLevel != -1 && !cursor.isNull(index_lastBatteryLevel)) {
            model.lastBatteryLevel = cursor.getInt(index_lastBatteryLevel);
        } else {
            model.lastBatteryLevel = 0;
        }
        int index_rssi = cursor.getColumnIndex("rssi");
        if (index_rssi != -1 && !cursor.isNull(index_rssi)) {
            model.rssi = cursor.getInt(index_rssi);
        } else {
            model.rssi = 0;
        }
        int index_isGoProVideoModeSettled = cursor.getColumnIndex("isGoProVideoModeSettled");
        if (index_isGoProVideoModeSettled != -1 && !cursor.isNull(index_isGoProVideoModeSettled)) {
            // Only a stored 1 reads back as true; 0, and any other integer such as 2, reads as
            // false. This matches the 1/0 written by the bind methods.
            model.isGoProVideoModeSettled = cursor.getInt(index_isGoProVideoModeSettled) == 1;
        } else {
            model.isGoProVideoModeSettled = false;
        }
        int index_isGoProVideoStarted = cursor.getColumnIndex("isGoProVideoStarted");
        if (index_isGoProVideoStarted != -1 && !cursor.isNull(index_isGoProVideoStarted)) {
            model.isGoProVideoStarted = cursor.getInt(index_isGoProVideoStarted) == 1;
        } else {
            model.isGoProVideoStarted = false;
        }
        int index_isLedOn = cursor.getColumnIndex("isLedOn");
        if (index_isLedOn != -1 && !cursor.isNull(index_isLedOn)) {
            model.isLedOn = cursor.getInt(index_isLedOn) == 1;
        } else {
            model.isLedOn = false;
        }
        int index_fragment_position = cursor.getColumnIndex("fragment_position");
        if (index_fragment_position != -1 && !cursor.isNull(index_fragment_position)) {
            model.fragment_position = cursor.getInt(index_fragment_position);
        } else {
            model.fragment_position = 0;
        }
        int index_isConnected = cursor.getColumnIndex("isConnected");
        if (index_isConnected != -1 && !cursor.isNull(index_isConnected)) {
            model.isConnected = cursor.getInt(index_isConnected) == 1;
        } else {
            model.isConnected = false;
        }
        int index_isSyncWithBO = cursor.getColumnIndex("isSyncWithBO");
        if (index_isSyncWithBO != -1 && !cursor.isNull(index_isSyncWithBO)) {
            model.isSyncWithBO = cursor.getInt(index_isSyncWithBO) == 1;
        } else {
            model.isSyncWithBO = false;
        }
        int index_haveShowHelp = cursor.getColumnIndex("haveShowHelp");
        if (index_haveShowHelp != -1 && !cursor.isNull(index_haveShowHelp)) {
            model.haveShowHelp = cursor.getInt(index_haveShowHelp) == 1;
        } else {
            model.haveShowHelp = false;
        }
        int index_firmwareVersion = cursor.getColumnIndex("firmwareVersion");
        if (index_firmwareVersion != -1 && !cursor.isNull(index_firmwareVersion)) {
            model.firmwareVersion = cursor.getString(index_firmwareVersion);
        } else {
            model.firmwareVersion = null;
        }
        int index_speed = cursor.getColumnIndex("speed");
        if (index_speed != -1 && !cursor.isNull(index_speed)) {
            model.speed = cursor.getInt(index_speed);
        } else {
            model.speed = 0;
        }
        int index_intensity = cursor.getColumnIndex("intensity");
        if (index_intensity != -1 && !cursor.isNull(index_intensity)) {
            model.intensity = cursor.getInt(index_intensity);
        } else {
            model.intensity = 0;
        }
        int index_isTravel = cursor.getColumnIndex("isTravel");
        if (index_isTravel != -1 && !cursor.isNull(index_isTravel)) {
            model.isTravel = cursor.getInt(index_isTravel) == 1;
        } else {
            model.isTravel = false;
        }
        int index_isBrowse = cursor.getColumnIndex("isBrowse");
        if (index_isBrowse != -1 && !cursor.isNull(index_isBrowse)) {
            model.isBrowse = cursor.getInt(index_isBrowse) == 1;
        } else {
            model.isBrowse = false;
        }
    }
    
    /**
     * Reports whether a row with the model's bixiAddress is present, using the key clause from
     * getPrimaryConditionClause and running on the wrapper the caller passes in.
     */
    @Override
    public final boolean exists(BixiBean model, DatabaseWrapper wrapper) {
        return SQLite.selectCountOf()
                .from(BixiBean.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }
    
    /**
     * The key condition is a single equality on bixiAddress, matching the PRIMARY KEY in the
     * creation query. exists relies on it, so a change of key means changing both.
     */
    @Override
    public final ConditionGroup getPrimaryConditionClause(BixiBean model) {
        ConditionGroup clause = ConditionGroup.clause();
        clause.and(bixiAddress.eq(model.bixiAddress));
        return clause;
    }
    
    /**
     * Supplies the empty object that loadFromCursor then fills.
     */
    @Override
    public final BixiBean newInstance() {
        return new BixiBean();
    }
}
