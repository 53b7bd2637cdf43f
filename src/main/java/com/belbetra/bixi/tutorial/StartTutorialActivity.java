/*
 * Runs the first-use tutorial as a series of fragments in one container, each calling back into
 * this activity to advance. onCreate reads the device passed in the intent and shows the start
 * screen. After that, next, go and onFinishGestureInteraction show the Show-and-Go explanation,
 * the gesture practice starting at CENTER_TO_RIGHT, and the finish screen. onFinishInteraction
 * records completion and returns the device to the caller.
 */
package com.belbetra.bixi.tutorial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;

import com.belbetra.bixi.BLEServiceCommander;
import com.belbetra.bixi.R;
import com.belbetra.bixi.activities.BaseActivity;
import com.belbetra.bixi.model.BixiBean;

public class StartTutorialActivity extends BaseActivity implements StartTutorialFragment.OnNextSelected,
        ShowGoFragment.OnGoSelected, FinishTutorialFragment.OnFinishInteractionListener,GesturesFragment.OnFinishGestureInteractionListener{

    /**
     * Each gesture carries a display label and a numeric code from 0 to 5 in declaration order.
     */
    public enum Gestures {
        CENTER_TO_RIGHT("Center to Right", 0),
        CENTER_TO_LEFT("Center to Left", 1),
        CENTER_TO_TOP("Center to Top", 2),
        CENTER_TO_BOTTOM("Center to Bottom", 3),
        DOUBLE_TAP("Double Tap", 4),
        LINEAR_CONTROL("Linear Control", 5);


        private String value;
        private int code;

        Gestures(String value, int code) {
            this.value = value;
            this.code = code;
        }

        public String value() {
            return value;
        }

        public int code() {
            return code;
        }

    }

    public static final String TUTORIAL_OVER = "TUTORIAL_OVER";

    private BixiBean bixi;

    public BixiBean bixi() {
        return bixi;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_tutorial);
        setActionBar(getString(R.string.title_first_use_tutorial), false);

        if (getIntent() != null && getIntent().getExtras() != null) {
            bixi = getIntent().getExtras().getParcelable("ARG_CURRENT_BIXI");
            if (bixi() != null) {
                // When a device was passed in, the same fixed value is sent to both its right and
                // left sides before the tutorial begins.
                BLEServiceCommander.setRightValue(bixi(),StartTutorialActivity.this,"0B02000000000000");
                BLEServiceCommander.setLeftValue(bixi(),StartTutorialActivity.this,"0B02000000000000");
            }
        }

        if (findViewById(R.id.content_frame) != null) {
            // After recreation the fragment manager restores the current step itself; adding the
            // start fragment again would stack a second copy in the container.
            if (savedInstanceState != null) {
                return;
            }

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, StartTutorialFragment.newInstance())
                    .commit();
        }
    }
    @Override
    public void next() {
        setActionBar("”SHOW N' GO” PRINCIPLE", false);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, ShowGoFragment.newInstance()).commit();
    }

    @Override
    public void go() {
        // The gesture practice and finish screens are shown with the action bar hidden.
        getSupportActionBar().hide();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, GesturesFragment.newInstance(Gestures.CENTER_TO_RIGHT)).commit();
    }

    @Override
    public void onFinishGestureInteraction() {
        getSupportActionBar().hide();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, FinishTutorialFragment.newInstance()).commit();
    }

    @Override
    public void onFinishInteraction() {
        // The completion flag goes into preferences named after the package name.
        getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(TUTORIAL_OVER, true).apply();
        bixi.lastLeftProfile="0201151613141718";
        bixi.lastRightProfile="0201151613141718";

        // A constraint failure on save is only logged; the activity still returns RESULT_OK with
        // the updated device.
        try {
            bixi.save();
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        }

        setResult(Activity.RESULT_OK, new Intent().putExtra("ARG_CURRENT_BIXI", bixi));
        finish();
    }

}
