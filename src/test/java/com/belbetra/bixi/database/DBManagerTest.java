/*
 * Checks `DBManager` lookups against rows saved through the models' own `save`. It covers finding
 * a device by Bluetooth address, keeping the connected flag on the existing row, finding lights by
 * identifier, type and position, and refusing a second speaker at an address already stored.
 * `saveDevice` and `saveLight` build the rows these lookups read.
 */
package com.belbetra.bixi.database;

import android.database.sqlite.SQLiteConstraintException;

import com.belbetra.bixi.bose.bean.SoundTouch;
import com.belbetra.bixi.light.LightType;
import com.belbetra.bixi.model.BixiBean;
import com.belbetra.bixi.model.Light;
import com.belbetra.bixi.model.Light_Table;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    /**
     * The one address that `saveDevice` stores and the lookups query.
     */
    private static final String ADDRESS = "C4:BE:84:00:00:01";

    @Test
    public void savedDeviceIsFoundByAddress() {
        saveDevice();

        BixiBean found = DBManager.getBixi(ADDRESS);

        assertEquals("Bixi", found.bixiName);
        assertEquals("0201151613141718", found.lastLeftProfile);
        // An unknown address gives null rather than an exception.
        assertNull(DBManager.getBixi("C4:BE:84:00:00:02"));
    }

    @Test
    public void connectedStateLasts() {
        saveDevice();

        // The flag is written to the stored row, so the row count stays at one.
        DBManager.setConnectedState(ADDRESS, true);

        assertTrue(DBManager.getBixi(ADDRESS).isConnected);
        assertEquals(1, DBManager.getAll(BixiBean.class).size());
    }

    @Test
    public void lightsAreFoundByIdentifierTypeAndPosition() {
        Light kitchen = saveLight(true, 0, "00:17:88:01:00:aa:bb:cc-0b");
        Light hall = saveLight(true, 1, "00:17:88:01:00:aa:bb:dd-0b");
        // The desk lamp is LIFX and has no identifier.
        Light desk = saveLight(false, 0, null);

        assertEquals(hall.id, DBManager.getLightByIdentifier("00:17:88:01:00:aa:bb:dd-0b", LightType.HUE).id);
        // Kitchen and desk both sit at position 0, so the type alone decides which one is
        // returned.
        assertEquals(kitchen.id, DBManager.getLight(0, LightType.HUE).id);
        assertEquals(desk.id, DBManager.getLight(0, LightType.LIFX).id);
        // Position 1 is held only by a Hue light, so no LIFX light is found there.
        assertNull(DBManager.getLight(1, LightType.LIFX));
        // `Light_Table` is the generated column set used to build the query; kitchen and hall are
        // the two Hue rows.
        assertEquals(2, DBManager.getListCondition(Light.class, Light_Table.isHue.eq(true)).size());
    }

    @Test
    public void duplicateSpeakerAddressIsRefused() {
        new SoundTouch("Kitchen", "192.0.2.10").save();

        try {
            new SoundTouch("Living room", "192.0.2.10").save();
            fail("A second speaker with the same address was saved");
        } catch (SQLiteConstraintException expected) {
            // the UNIQUE ip column refuses it, as BoseFragment expects
        }
        // The refused save leaves the first speaker's row untouched.
        assertEquals("Kitchen", DBManager.getAll(SoundTouch.class).get(0).name);
        assertEquals(1, DBManager.getAll(SoundTouch.class).size());
    }

    private static void saveDevice() {
        BixiBean bixi = new BixiBean("Bixi");
        bixi.bixiAddress = ADDRESS;
        bixi.lastLeftProfile = "0201151613141718";
        bixi.save();
    }

    private static Light saveLight(boolean isHue, int position, String identifier) {
        Light light = new Light();
        light.isHue = isHue;
        // The LIFX flag is set as the opposite of the Hue flag, so each saved light has exactly
        // one type.
        light.isLifx = !isHue;
        light.position = position;
        light.uniqLongId = identifier;
        light.save();
        return light;
    }
}
