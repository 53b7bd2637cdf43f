/*
 * Tests the phone set-up screen as a user would reach and drive it. The first test opens the phone
 * screen from DeviceScanActivity, runs the settings wizard through four gestures, and checks the
 * saved PREF_PROFILE_USER entries and the summary the screen then shows. The wizard steps through
 * the gestures in a fixed order, left-to-right, right-to-left, top-to-bottom, bottom-to-top, and
 * each Next saves the current step and opens the next. The second test checks that a wizard opened
 * on a given gesture plays that gesture's video. Contacts come from ContactsStandIn, and the
 * contact picker is driven through its ListFragment.
 */
package com.belbetra.bixi.phone;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.belbetra.bixi.DeviceScanActivity;
import com.belbetra.bixi.R;
import com.belbetra.bixi.standin.BleTestHelper;
import com.belbetra.bixi.standin.ContactsStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneSetupTest {

    private PhoneActivity phone;

    @Test
    public void wizardSavesEachGestureAndPhoneScreenShowsTheFourSlots() {
        Application app = RuntimeEnvironment.getApplication();
        // The contact picker reads contacts only with READ_CONTACTS granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactsStandIn contacts = ContactsStandIn.install();
        contacts.addContact("Bob Jones", "+15550102", "+15550103");
        contacts.addContact("Ann Smith", "+15550101");
        // A contact with no number must not appear in the picker, so the list shows two rows, not
        // three.
        contacts.addContact("No Number");

        DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
        scan.findViewById(R.id.phone_layout).performClick();
        Intent opened = shadowOf(scan).getNextStartedActivity();
        phone = Robolectric.buildActivity(PhoneActivity.class, opened).setup().get();
        BleTestHelper.idle();
        // Nothing has been saved yet, so the screen starts with its empty layout.
        assertEquals(View.VISIBLE, phone.findViewById(R.id.empty_phone_layout).getVisibility());

        shadowOf(phone).clickMenuItem(R.id.action_settings);
        BleTestHelper.idle();
        // Left to right: a call needs a contact first.
        click(R.id.icon_1);
        // Next with the call action but no contact is refused with a toast and stays on the step;
        // only after a contact is picked does Next advance.
        click(R.id.next_btn);
        assertEquals(phone.getString(R.string.select_or_skip_contact), ShadowToast.getTextOfLatestToast());
        click(R.id.contactButton);
        pickContact("Ann Smith");
        click(R.id.next_btn);
        // Right to left: an SMS to the second of two numbers, with a typed message.
        click(R.id.icon_4);
        click(R.id.contactButton);
        pickContact("Bob Jones");
        AlertDialog numbers = (AlertDialog) ShadowDialog.getLatestDialog();
        // The contact has two numbers, so a dialog asks which one to use; position 1 picks the
        // second, +15550103, which the prefs check below expects.
        numbers.getListView().performItemClick(null, 1, 1);
        BleTestHelper.idle();
        ((EditText) phone.findViewById(R.id.messageEditText)).setText("On my way");
        click(R.id.next_btn);
        // Top to bottom: hang up, the message left empty.
        click(R.id.icon_3);
        // The message is left empty, and the wizard then stores the driving_call_later string as
        // the message.
        click(R.id.next_btn);
        // Bottom to top: the voice assistant.
        click(R.id.icon_5);
        click(R.id.next_btn);

        SharedPreferences p = app.getSharedPreferences("PREF_PROFILE_USER", Context.MODE_PRIVATE);
        // The icon numbers clicked are the stored action values, keyed by swipe, while the number,
        // contact and message are keyed by the swipe's end side: LEFT_RIGHT stores under RIGHT.
        assertEquals(1, p.getInt("PREF_PARAM_ACTION_LEFT_RIGHT", 0));
        assertEquals("+15550101", p.getString("PREF_PARAM_PHONE_RIGHT", null));
        assertEquals("Ann Smith", p.getString("PREF_PARAM_CONTACT_RIGHT", null));
        assertEquals(2, p.getInt("PREF_PARAM_ACTION_RIGHT_LEFT", 0));
        assertEquals("+15550103", p.getString("PREF_PARAM_PHONE_LEFT", null));
        assertEquals("On my way", p.getString("PREF_PARAM_MESSAGE_LEFT", null));
        assertEquals(3, p.getInt("PREF_PARAM_ACTION_TOP_BOTTOM", 0));
        assertNull(p.getString("PREF_PARAM_PHONE_BOTTOM", null));
        assertEquals(phone.getString(R.string.driving_call_later), p.getString("PREF_PARAM_MESSAGE_BOTTOM", null));
        assertEquals(5, p.getInt("PREF_PARAM_ACTION_BOTTOM_TOP", 0));

        // The wizard has closed: the phone screen shows the four slots as saved.
        assertEquals(View.VISIBLE, phone.findViewById(R.id.data_phone_layout).getVisibility());
        assertEquals("Ann Smith", text(R.id.ltrNameValueTextview));
        assertEquals("On my way", text(R.id.rtlMessageValueTextview));
        assertEquals(phone.getString(R.string.phone_reject_call), text(R.id.ttbActionValueTextview));
        assertEquals(phone.getString(R.string.phone_ok_google), text(R.id.bttActionValueTextview));
    }

    @Test
    public void aWizardOpenedOnAGestureShowsItsAnimation() {
        phone = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        // Pairs of gesture number and the id of the video view that must show for it.
        int[][] gestureAndVideo = {{1, R.id.comb_right_videoview}, {4, R.id.com_left_videoview}};
        for (int[] g : gestureAndVideo) {
            // Each fragment is pushed on the same activity, so the second check runs with the
            // first fragment's view hierarchy gone or covered.
            phone.pushFragment(ConfigurationPhoneFragment.newInstance(g[0]));
            BleTestHelper.idle();
            VideoView shown = phone.findViewById(g[1]);
            assertEquals(View.VISIBLE, shown.getVisibility());
            assertNotNull(shadowOf(shown).getVideoURIString());
        }
    }

    /** Picks a contact on the contact list, which lists only contacts with a number. */
    private void pickContact(String name) {
        // The picker is the fragment in content_frame; contacts load asynchronously, so the test
        // waits for the first row before counting.
        ListFragment list = (ListFragment) phone.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ListView listView = list.getListView();
        BleTestHelper.idleUntil(() -> listView.getAdapter().getCount() > 0, "the contacts");
        assertEquals(2, listView.getAdapter().getCount());
        // Rows are matched by their text1 label, and the click goes through performItemClick with
        // the row's own id, as a tap would.
        for (int i = 0; i < 2; i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            if (((TextView) row.findViewById(android.R.id.text1)).getText().toString().equals(name)) {
                listView.performItemClick(row, i, listView.getItemIdAtPosition(i));
            }
        }
        // The pick is finished only when the wizard's name field shows the chosen name.
        BleTestHelper.idleUntil(() -> phone.findViewById(R.id.nameValueTextview) != null
                && text(R.id.nameValueTextview).equals(name), name + " picked");
    }

    private void click(int id) {
        phone.findViewById(id).performClick();
        BleTestHelper.idle();
    }

    private String text(int id) {
        return ((TextView) phone.findViewById(id)).getText().toString();
    }
}
