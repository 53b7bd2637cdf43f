/*
 * Static helpers wrap DBFlow's SQLite query builder to read, update and delete stored BixiBean and
 * Light rows. The generic getAll, getListCondition and delete methods resolve the model class
 * through manageClass. When that lookup throws ClassNotFoundException, they only print the stack
 * trace, so callers get null or nothing deleted instead of an exception. The lookups by address or
 * name log every stored BixiBean when nothing matches, and setConnectedState builds on the address
 * lookup to change and save the connection flag. Light lookups filter on the isHue or isLifx flag
 * chosen by the LightType, plus a position or identifier.
 */
package com.belbetra.bixi.database;

import android.util.Log;

import com.belbetra.bixi.light.LightType;
import com.belbetra.bixi.model.BixiBean;
import com.belbetra.bixi.model.BixiBean_Table;
import com.belbetra.bixi.model.Light;
import com.belbetra.bixi.model.Light_Table;
import com.raizlabs.android.dbflow.sql.language.SQLCondition;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.Model;

import java.util.List;

/**
 * Some handy Database methods
 */
public class DBManager {

    private final static String LOG_TAG = DBManager.class.getSimpleName();

    /**
     * Returns every row of the given model's table, or null rather than an empty list when
     * manageClass fails.
     */
    public static <T extends Model> List<T> getAll(Class<T> theClass) {
        List<T> response = null;

        try {
            response = SQLite.select()
                    .from(manageClass(theClass))
                    .queryList();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Same as getAll but filtered by the caller's condition, with the same null result when the
     * class lookup fails.
     */
    public static <T extends Model> List<T> getListCondition(Class<T> theClass, SQLCondition condition) {
        List<T> response = null;

        try {
            response = SQLite.select()
                    .from(manageClass(theClass))
                    .where(condition)
                    .queryList();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return response;
    }


    /**
     * Looks up one BixiBean by its stored bixiAddress; querySingle gives null when no row matches.
     */
    public static BixiBean getBixi(String add) {

        BixiBean bixiBean =
                SQLite.select()
                        .from(BixiBean.class)
                        .where(BixiBean_Table.bixiAddress.eq(add))
                        .querySingle();

        // On a miss, writes every known name and address to the error log so they can be compared
        // with the requested address, then still returns null.
        if(bixiBean == null) {
            Log.e(LOG_TAG, "Impossible de trouver le bixi correspond à ce macAdd : " + add);
            List<BixiBean> listBixi =
                    SQLite.select()
                            .from(BixiBean.class)
                            .queryList();

            for(BixiBean bixiBean2 : listBixi){
                Log.e(LOG_TAG, "=====> Bixi Connu : name=" + bixiBean2.bixiName + " add=" + bixiBean2.bixiAddress);
            }
        }

        return bixiBean;
    }

    /**
     * Same lookup and miss logging as getBixi(String), but matched on bixiName.
     */
    public static BixiBean getBixiByName(String bixiName) {

        BixiBean bixiBean =
                SQLite.select()
                        .from(BixiBean.class)
                        .where(BixiBean_Table.bixiName.eq(bixiName))
                        .querySingle();

        if(bixiBean == null) {
            Log.e(LOG_TAG, "Impossible de trouver le bixi correspond à ce nom : " + bixiName);
            List<BixiBean> listBixi =
                    SQLite.select()
                            .from(BixiBean.class)
                            .queryList();

            for(BixiBean bixiBean2 : listBixi){
                Log.e(LOG_TAG, "=====> Bixi Connu : name=" + bixiBean2.bixiName + " add=" + bixiBean2.bixiAddress);
            }
        }

        return bixiBean;
    }


    /**
     * Finds the bean by address, sets its connection flag with a caller tag and writes it back
     * with update(). Returns the updated bean, or null when the address is unknown, in which case
     * nothing is written.
     */
    public static BixiBean setConnectedState(String add, boolean isConnected){
        BixiBean bixiBean = getBixi(add);
        if(bixiBean != null) {
            bixiBean.setConnected(isConnected, "DBManager - setConnectedState");
            bixiBean.update();
        } else {
            Log.e(LOG_TAG,"Bixi inconnu... add="+add);
        }

        return bixiBean;
    }

    /**
     * Finds the BixiBean stored with the given fragment_position, or null when there is none.
     */
    public static BixiBean getBixi(int position) {
        return SQLite.select()
                .from(BixiBean.class)
                .where(BixiBean_Table.fragment_position.eq(position))
                .querySingle();
    }

    /**
     * Picks the type flag column from the LightType and combines it with position, so a Hue and a
     * LIFX light can share the same position. Any other type leaves light null without querying.
     */
    public static Light getLight(int position, LightType type) {

        Light light = null;

        switch (type) {
            case HUE:
                light = SQLite.select()
                        .from(Light.class)
                        .where(Light_Table.isHue.eq(true))
                        .and(Light_Table.position.eq(position))
                        .querySingle();
                break;
            case LIFX:
                light = SQLite.select()
                        .from(Light.class)
                        .where(Light_Table.isLifx.eq(true))
                        .and(Light_Table.position.eq(position))
                        .querySingle();
                break;
            default:
                break;
        }

        return light;
    }

    /**
     * Same type switch as getLight, but matched on uniqLongId instead of position; unsupported
     * types and misses both give null.
     */
    public static Light getLightByIdentifier(String identifier, LightType type) {
        Light light = null;
        switch (type) {
            case HUE:
                light = SQLite.select()
                        .from(Light.class)
                        .where(Light_Table.isHue.eq(true))
                        .and(Light_Table.uniqLongId.eq(identifier))
                        .querySingle();
                break;
            case LIFX:
                light = SQLite.select()
                        .from(Light.class)
                        .where(Light_Table.isLifx.eq(true))
                        .and(Light_Table.uniqLongId.eq(identifier))
                        .querySingle();
                break;
            default:
                break;
        }
        return light;
    }


    /**
     * Deletes every row of the model's table; when the class lookup fails, nothing is deleted and
     * the error is only printed.
     */
    public static void deleteAllFromClass(Class<? extends Model> theClass) {
        try {
            SQLite.delete(manageClass(theClass))
                    .query();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void deleteWithSqlCondition(Class<? extends Model> theClass, SQLCondition condition) {
        try {
            SQLite.delete(manageClass(theClass))
                    .where(condition)
                    .query();

            // Logged only after the delete has run, so a failed class lookup skips this line.
            Log.d(LOG_TAG, "deleteWithSqlCondition: " + condition.toString());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the class again from its own name and casts it back without a type check; the query
     * builders receive this result.
     */
    private static <T extends Model> Class<T> manageClass(Class<T> theClass) throws ClassNotFoundException {
        return (Class<T>) Class.forName(theClass.getName());
    }
}
