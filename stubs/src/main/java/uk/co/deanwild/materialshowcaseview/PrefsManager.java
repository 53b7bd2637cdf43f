package uk.co.deanwild.materialshowcaseview;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Single-use memory of the MaterialShowcaseView stand-in, in its own SharedPreferences file: for
 * each single-use id, the position of the next item to show, or FINISHED once all were dismissed.
 */
class PrefsManager {

    static final int FINISHED = -1;
    private static final String PREFS_NAME = "material_showcaseview_prefs";

    private final SharedPreferences prefs;
    private final String id;

    PrefsManager(Context context, String id) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.id = id;
    }

    int getStatus() {
        return prefs.getInt(id, 0);
    }

    void setStatus(int status) {
        prefs.edit().putInt(id, status).apply();
    }

    static void resetAll(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
