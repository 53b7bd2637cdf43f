/*
 * Builds the legal notice screen in code: a RelativeLayout with an inflated toolbar at the top and
 * a padded ScrollView below it, holding a TextView filled from the CGU.txt asset.
 */
package com.belbetra.bixi.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belbetra.bixi.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PolicyActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout main = new RelativeLayout(this);
        ScrollView scrollview = new ScrollView(this);
        TextView textViewCGU = new TextView(this);

        RelativeLayout.LayoutParams paramMain = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams paramToolbar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams paramScroll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        ViewGroup.LayoutParams paramTextView = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Inflating with a null parent drops the root's XML layout params, which is why
        // paramToolbar is set explicitly.
        View toolbar = getLayoutInflater().inflate(R.layout.layout_toolbar, null);
        // The id lets the BELOW rule anchor the scroll view under the toolbar.
        toolbar.setId(R.id.toolbar);
        toolbar.setLayoutParams(paramToolbar);
        main.setLayoutParams(paramMain);
        main.addView(toolbar);

        paramScroll.addRule(RelativeLayout.BELOW, R.id.toolbar);

        // Padding values are raw pixels, not dp.
        scrollview.setPadding(30, 30, 30, 30);
        scrollview.setVerticalScrollBarEnabled(false);
        scrollview.setLayoutParams(paramScroll);

        // This is null when the asset cannot be read, and the TextView then shows no text.
        StringBuilder text = extractTextFromTxtFile("CGU.txt");

        textViewCGU.setLayoutParams(paramTextView);
        textViewCGU.setText(text);

        scrollview.addView(textViewCGU);

        main.addView(scrollview);
        setContentView(main);

        // This runs after setContentView because it looks up my_toolbar in the current content; if
        // the inflated toolbar has no view with that id, only the up setting is applied.
        setActionBar(getString(R.string.ab_title_legal_notice));
    }

    /**
     * Reads the asset line by line with the platform default charset and appends '\n' after each
     * line, so "a\r\nb" becomes "a\nb\n".
     */
    private StringBuilder extractTextFromTxtFile(String filename) {
        BufferedReader reader = null;
        StringBuilder text = null;
        try {
            text = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(getAssets().open(filename)));

            String mLine;
            while ((mLine = reader.readLine()) != null) {
                text.append(mLine).append('\n');
            }
        } catch (IOException e) {
            // On a read error the user sees a long toast, any partial text is discarded, and null
            // is returned.
            Toast.makeText(getApplicationContext(), R.string.error_reading_file, Toast.LENGTH_LONG).show();
            e.printStackTrace();
            text = null;
        } finally {
            // The reader stays null if opening the asset failed, so only a reader that was
            // actually opened is closed.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return text;
    }
}
