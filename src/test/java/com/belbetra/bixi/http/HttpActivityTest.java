/*
 * Fills in HttpActivity's URL, one header and two body values, chooses POST and sends. It then
 * checks both the reply shown on screen and what the local server received and stored. The server
 * is created in the constructor, once per test instance, and stopped after each test. The second
 * value goes into row 1 only after the add button has been clicked for row 0.
 */
package com.belbetra.bixi.http;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belbetra.bixi.R;
import com.belbetra.bixi.standin.BleTestHelper;
import com.belbetra.bixi.standin.WebServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HttpActivityTest {

    private final WebServerStandIn server;
    private HttpActivity http;

    public HttpActivityTest() throws Exception {
        server = new WebServerStandIn();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void sendsTheRequestWithItsHeadersAndValuesAndShowsTheReply() throws Exception {
        http = Robolectric.buildActivity(HttpActivity.class).setup().get();
        // The first idle lets the activity finish setting up its lists before rows are read by
        // index.
        BleTestHelper.idle();
        ((EditText) http.findViewById(R.id.base_url_et)).setText(server.url("/notes"));
        typeRow(R.id.listview_header, 0, "X-Token", "abc123");
        click(R.id.add_header_button);
        click(R.id.rb_post);
        typeRow(R.id.listview_values, 0, "title", "Hello world");
        click(R.id.add_values_button);
        typeRow(R.id.listview_values, 1, "tag", "a&b");
        click(R.id.add_values_button);
        click(R.id.button_send);

        TextView reply = http.findViewById(R.id.get_tv);
        BleTestHelper.idleUntil(() -> reply.getVisibility() == View.VISIBLE, "the reply shown");
        // The reply is compared as a set of &-separated fields, so field order does not matter.
        // Form encoding turns the space into + and the & inside a value into %26.
        assertEquals(new HashSet<>(Arrays.asList("title=Hello+world", "tag=a%26b")),
                new HashSet<>(Arrays.asList(reply.getText().toString().split("&"))));
        List<WebServerStandIn.Received> received = server.received;
        assertEquals(1, received.size());
        assertEquals("POST", received.get(0).method);
        // The path typed as /notes arrives as /notes/, with a trailing slash added.
        assertEquals("/notes/", received.get(0).path);
        assertEquals("abc123", received.get(0).headers.getFirst("X-Token"));
        // The server decodes the fields again, so the stored values match what was typed.
        assertEquals("Hello world", server.resource("/notes/").get("title"));
        assertEquals("a&b", server.resource("/notes/").get("tag"));
    }

    /** Types a key and a value into a row of one of the two key/value lists. */
    private void typeRow(int listId, int index, String key, String value) {
        ListView list = http.findViewById(listId);
        // getChildAt indexes only rows that are currently laid out, so index is a position among
        // the visible rows.
        View row = list.getChildAt(index);
        ((EditText) row.findViewById(R.id.http_field_key_et)).setText(key);
        ((EditText) row.findViewById(R.id.http_field_value_et)).setText(value);
    }

    private void click(int id) {
        http.findViewById(id).performClick();
        // Idling after each click lets the list add its new row before the next typeRow.
        BleTestHelper.idle();
    }
}
