/*
 * Tests that the main screen's drawer opens the help and legal notice screens. It checks their
 * action bar titles. It checks that the help screen's texts mention "support". It also checks that
 * the legal screen's scrolling text equals the CGU.txt asset byte for byte.
 */
package com.belbetra.bixi.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belbetra.bixi.DeviceScanActivity;
import com.belbetra.bixi.R;
import com.belbetra.bixi.standin.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HelpAndLegalNoticeTest {

    @Test
    public void drawerOpensHelpAndTheLegalText() throws Exception {
        DeviceScanActivity main = MainScreen.start();

        SupportActivity help = MainScreen.open(MainScreen.tapDrawerEntry(main, R.id.help_layout), SupportActivity.class);
        assertEquals(main.getString(R.string.menu_help), help.getSupportActionBar().getTitle());
        // texts joins every TextView under the content view, so the word may appear in any of
        // them.
        assertTrue(texts(help.findViewById(android.R.id.content)).contains("support"));

        PolicyActivity legal = MainScreen.open(MainScreen.tapDrawerEntry(main, R.id.legacy_layout), PolicyActivity.class);
        assertEquals(main.getString(R.string.ab_title_legal_notice), legal.getSupportActionBar().getTitle());
        // Fixed layout path: the content view's first child, its second child is the ScrollView,
        // and the ScrollView's first child is the TextView; reordering that layout breaks these
        // casts.
        ScrollView scroll = (ScrollView) ((ViewGroup) ((ViewGroup) legal.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals(asset("CGU.txt", legal), ((TextView) scroll.getChildAt(0)).getText().toString());
    }

    private static String texts(View view) {
        // A TextView contributes its own text with a newline and is not searched further; any
        // other view contributes only what its children hold.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    private static String asset(String name, PolicyActivity screen) throws Exception {
        try (InputStream in = screen.getAssets().open(name)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The loop ends when read returns -1 at end of stream or 0.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            // Decoding once after the whole file is read keeps a multibyte UTF-8 character from
            // being split across buffers.
            return bytes.toString("UTF-8");
        }
    }
}
