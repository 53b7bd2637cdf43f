/*
 * Runs the speaker feature end to end. `SoundTouchSpeaker` instances answer discovery and HTTP
 * requests on loopback addresses and log what they receive. `openFromDrawer` points
 * `UPnPDiscovery` at the speaker's SSDP address, then opens `BoseActivity` through the home
 * screen's drawer. The tests check how discovered speakers are listed and stored, the five-step
 * setup wizard and the actions it saves, that rotation keeps a single fragment, and that a
 * connected `BixiDevice` turns gestures into key presses and volume requests. The shared `speaker`
 * field is read by the helpers and closed after each test that created one.
 */
package com.belbetra.bixi.bose;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbetra.bixi.BixiApplication;
import com.belbetra.bixi.R;
import com.belbetra.bixi.activities.MyBixiActivity;
import com.belbetra.bixi.bose.bean.SoundTouch;
import com.belbetra.bixi.bose.discovery.UPnPDiscovery;
import com.belbetra.bixi.bose.view.activity.BoseActivity;
import com.belbetra.bixi.bose.view.activity.BoseSetupActivity;
import com.belbetra.bixi.bose.view.fragment.BoseFragment;
import com.belbetra.bixi.bose.view.fragment.BoseSetupFragment;
import com.belbetra.bixi.database.DBManager;
import com.belbetra.bixi.standin.BixiDevice;
import com.belbetra.bixi.standin.BleTestHelper;
import com.belbetra.bixi.standin.SoundTouchSpeaker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SoundTouchTest {

    /**
     * Set only by tests that need a speaker to answer. `openFromDrawer` reads it to aim discovery,
     * and `assertKey` reads its key log.
     */
    private SoundTouchSpeaker speaker;

    @After
    public void tearDown() {
        // Tests that work only from stored rows never create a speaker, so the field may be null
        // here.
        if (speaker != null) {
            speaker.close();
        }
    }

    @Test
    public void discoveryListsTheSpeakerAMasterIsChosenAndRefreshSearchesAgain() throws Exception {
        // The second argument is the speaker's starting volume, the 30 from which the gesture test
        // counts.
        speaker = new SoundTouchSpeaker("Bose SoundTouch Kitchen", 30);
        BoseActivity bose = openFromDrawer();
        GridView grid = bose.findViewById(R.id.hue_gridview);
        AlertDialog searching = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(searching); // shown; discovery may end before setup() returns

        // `idleUntil` runs the main looper until the condition holds; the text names what was
        // awaited if it never does.
        BleTestHelper.idleUntil(() -> grid.getAdapter().getCount() == 1, "the speaker listed");
        assertFalse(searching.isShowing());
        List<SoundTouch> stored = DBManager.getAll(SoundTouch.class);
        assertEquals(1, stored.size());
        // With no address given, the speaker answers from 127.0.0.1.
        assertEquals("127.0.0.1", stored.get(0).ip);
        assertEquals("Bose SoundTouch Kitchen", stored.get(0).name);
        // Finding a speaker also stores its row id as the chosen speaker. The -1 default makes a
        // missing key fail rather than match.
        assertEquals(stored.get(0).id, bose.getSharedPreferences("BOSE_PREF", Context.MODE_PRIVATE).getLong("BOSE_ID", -1));
        assertTrue(speaker.searches() >= 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The tile shows the name without its "Bose SoundTouch" prefix, keeping the leading space:
        // "Bose SoundTouch Kitchen" becomes " Kitchen".
        assertEquals(" Kitchen", ((TextView) grid.getChildAt(0).findViewById(R.id.item_hue_tv)).getText().toString());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Robolectric only records the started intent, so the wizard is built from it by hand.
        BoseSetupActivity wizard = Robolectric.buildActivity(BoseSetupActivity.class, shadowOf(bose).getNextStartedActivity()).setup().get();
        // Only the fifth step is set here, so the value checked after choosing a master shows that
        // choosing does not reset the wizard's work.
        click(wizard, R.id.skip_btn, R.id.skip_btn, R.id.skip_btn, R.id.skip_btn, R.id.icon_10, R.id.next_btn); // 5: preset 6

        ListView masters = bose.findViewById(R.id.select_master_lv);
        // The tap shows the master list; idling lays out its rows so the first child exists to
        // click.
        bose.findViewById(R.id.select_master_tv).performClick();
        assertEquals(View.VISIBLE, masters.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        // Picking a row hides the list and marks the stored speaker as master.
        masters.performItemClick(masters.getChildAt(0), 0, 0);
        assertEquals(View.GONE, masters.getVisibility());
        SoundTouch master = DBManager.getAll(SoundTouch.class).get(0);
        assertTrue(master.isMaster);
        assertEquals(14, master.actionBottom); // the wizard's set-up is kept

        // The speaker's search count before the refresh, so the refresh can be shown to search
        // again.
        int searches = speaker.searches();
        shadowOf(bose).clickMenuItem(R.id.action_refresh);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // The refresh shows a new searching dialog rather than reusing the first one.
        assertTrue(again != searching && again.isShowing());
        BleTestHelper.idleUntil(() -> !again.isShowing(), "the search done");
        assertTrue(speaker.searches() > searches);
        // Finding the same speaker again adds no second tile and no second row, since its address
        // is already stored.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(1, DBManager.getAll(SoundTouch.class).size());
    }

    @Test
    public void wizardStoresTheFiveActionsOnTheSpeaker() {
        SoundTouch stored = new SoundTouch("Bose SoundTouch Kitchen", "127.0.0.1");
        stored.save();
        BoseActivity bose = openFromDrawer();
        GridView grid = bose.findViewById(R.id.hue_gridview);
        shadowOf(Looper.getMainLooper()).idle();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent setup = shadowOf(bose).getNextStartedActivity();
        assertEquals(BoseSetupActivity.class.getName(), setup.getComponent().getClassName());
        BoseSetupActivity wizard = Robolectric.buildActivity(BoseSetupActivity.class, setup).setup().get();

        click(wizard, R.id.next_btn);                      // 1: its default, previous track (3)
        click(wizard, R.id.icon_6, R.id.next_btn);         // 2: play/pause (8)
        click(wizard, R.id.icon_7, R.id.next_btn);         // 3: preset 3 (11)
        click(wizard, R.id.icon_5, R.id.icon_5, R.id.skip_btn); // 4: none chosen, skipped
        // After the fourth step the wizard is still open; only the fifth closes it.
        assertFalse(wizard.isFinishing());
        click(wizard, R.id.icon_10, R.id.next_btn);        // 5: preset 6 (14)
        assertTrue(wizard.isFinishing());

        SoundTouch row = DBManager.getAll(SoundTouch.class).get(0);
        // The steps map in order to center-left, center-right, combination-left, combination-right
        // and bottom. The skipped fourth step leaves 0.
        assertEquals(3, row.actionCenterLeft);
        assertEquals(8, row.actionCenterRight);
        assertEquals(11, row.actionCombinaisonLeft);
        assertEquals(0, row.actionCombinaisonRight);
        assertEquals(14, row.actionBottom);
    }

    @Test
    public void aTurnedListOrWizardKeepsOneScreen() {
        SoundTouch stored = new SoundTouch("Bose SoundTouch Kitchen", "127.0.0.1");
        stored.save();
        // `recreate` rebuilds the activity as a configuration change would; the restored activity
        // must not add a second list fragment.
        BoseActivity bose = Robolectric.buildActivity(BoseActivity.class).setup().recreate().get();
        assertEquals(1, bose.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BoseFragment).count());
        BoseSetupActivity wizard = Robolectric.buildActivity(BoseSetupActivity.class,
                new Intent().putExtra("ARG_SOUNDTOUCH", stored)).setup().recreate().get();
        assertEquals(1, wizard.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BoseSetupFragment).count());
    }

    @Test
    public void gesturesDriveTheChosenSpeaker() throws Exception {
        speaker = new SoundTouchSpeaker("Bose SoundTouch Kitchen", 30);
        SoundTouch chosen = new SoundTouch("Bose SoundTouch Kitchen", "127.0.0.1");
        chosen.actionCombinaisonLeft = 11; // preset 3, chosen in the wizard
        chosen.save();
        // Writing the chosen id directly makes gestures target this speaker without opening the
        // list.
        RuntimeEnvironment.getApplication().getSharedPreferences("BOSE_PREF", Context.MODE_PRIVATE).edit()
                .putLong("BOSE_ID", chosen.id).apply();
        BixiDevice device = BleTestHelper.connectedDevice("0B02000000000000", "0502000000000000");

        // Plain swipes map to fixed keys, and each key must arrive as a press followed by a
        // release.
        assertKey(device, BixiDevice.LEFT_TO_RIGHT, "NEXT_TRACK");
        assertKey(device, BixiDevice.RIGHT_TO_LEFT, "PREV_TRACK");
        assertKey(device, BixiDevice.TOP_TO_BOTTOM, "POWER");
        // After `BOTTOM_TO_TOP`, only the next swipe is read as a combination: left-to-right gives
        // `PRESET_1`, and the swipe after that is `NEXT_TRACK` again.
        assertTrue(device.sendGesture(true, BixiDevice.BOTTOM_TO_TOP));
        assertKey(device, BixiDevice.LEFT_TO_RIGHT, "PRESET_1");
        assertKey(device, BixiDevice.LEFT_TO_RIGHT, "NEXT_TRACK");
        assertTrue(device.sendGesture(true, BixiDevice.BOTTOM_TO_TOP));
        // A combination right-to-left sends the speaker's stored combination-left action, 11,
        // which is `PRESET_3`.
        assertKey(device, BixiDevice.RIGHT_TO_LEFT, "PRESET_3");

        // A thread-safe list, because the request queue's callback fills it while the polling
        // check reads it.
        List<String> answered = new CopyOnWriteArrayList<>();
        BixiApplication.getInstance().getRequestQueue().addRequestFinishedListener(r -> answered.add(r.getUrl()));
        assertTrue(device.sendGesture("0B000000000120"));  // the first level read, from 0x20
        BleTestHelper.idleUntil(() -> answered.contains("http://127.0.0.1:8090/volume"), "the speaker's volume read");
        // Each later frame moves the volume by 4 from the level read: 30 up to 34, then down to 30
        // and 26.
        assertTrue(device.sendGesture("0B000000000128"));  // up
        BleTestHelper.idleUntil(() -> speaker.volume() == 34, "volume 30 + 4");
        assertTrue(device.sendGesture("0B000000000110"));  // down
        BleTestHelper.idleUntil(() -> speaker.volume() == 30, "volume 34 - 4");
        assertTrue(device.sendGesture("0B000000000108"));  // down
        BleTestHelper.idleUntil(() -> speaker.volume() == 26, "volume 30 - 4");
        // The volume is read once, and the three changes are posted from the app's own count
        // without reading it again.
        assertEquals(1, speaker.requests().stream().filter("GET /volume"::equals).count());
        assertEquals(3, speaker.requests().stream().filter("POST /volume"::equals).count());
    }

    @Test
    public void aSpeakerWhoseInfoHasNoNameIsNotListed() throws Exception {
        // A null name makes the speaker's info reply carry no name.
        speaker = new SoundTouchSpeaker(null, 30);
        BoseActivity bose = openFromDrawer();
        BleTestHelper.idleUntil(() -> speaker.requests().contains("GET /info"), "the speaker asked");
        // Two more seconds of idling give a late listing time to show before the empty grid is
        // asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, ((GridView) bose.findViewById(R.id.hue_gridview)).getAdapter().getCount());
        assertTrue(DBManager.getAll(SoundTouch.class).isEmpty());
        // With nothing listed, the searching dialog stays open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void twoSpeakersAnsweringOneSearchAreBothListed() throws Exception {
        speaker = new SoundTouchSpeaker("Bose SoundTouch Kitchen", 30);
        try (SoundTouchSpeaker living = new SoundTouchSpeaker("Bose SoundTouch Living", 20, "127.0.0.2")) {
            GridView grid = openFromDrawer().findViewById(R.id.hue_gridview);
            BleTestHelper.idleUntil(() -> grid.getAdapter().getCount() == 2, "both speakers listed");
            assertEquals(new HashSet<>(Arrays.asList("127.0.0.1", "127.0.0.2")),
                    DBManager.getAll(SoundTouch.class).stream().map(s -> s.ip).collect(Collectors.toSet()));
        }
    }

    /** The drawer of the home screen, then its speakers entry. */
    private BoseActivity openFromDrawer() {
        Context app = RuntimeEnvironment.getApplication();
        // The SSDP address is written before the screens open, so discovery searches the test
        // speaker. Without a speaker, the default setting is left as it is.
        if (speaker != null) {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(UPnPDiscovery.PREF_SSDP_ADDRESS, speaker.ssdpAddress()).apply();
        }
        // The come-from extra matches what `SplashActivity` sends when it opens the home screen.
        MyBixiActivity home = Robolectric.buildActivity(MyBixiActivity.class,
                new Intent(app, MyBixiActivity.class).putExtra("ARG_COME_FROM", "SplashActivity")).setup().get();
        home.findViewById(R.id.bose_layout).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(BoseActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BoseActivity.class, intent).setup().get();
    }

    /** The gesture reaches the speaker as the key's press and release. */
    private void assertKey(BixiDevice device, String gesture, String key) {
        // Each gesture should add exactly two entries. Comparing them as a set accepts either
        // order of press and release.
        int before = speaker.keys().size();
        assertTrue(device.sendGesture(true, gesture));
        BleTestHelper.idleUntil(() -> speaker.keys().size() == before + 2, key);
        assertEquals(new HashSet<>(Arrays.asList("press " + key, "release " + key)),
                new HashSet<>(speaker.keys().subList(before, before + 2)));
    }

    /**
     * Taps each id in order, idling after each tap so the next one lands in a new frame.
     */
    private static void click(BoseSetupActivity wizard, int... ids) {
        for (int id : ids) {
            wizard.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes one tap per frame
        }
    }
}
