/*
 * Registers itself as a static singleton when created, initializes DBFlow, and builds the one
 * Volley request queue the rest of the app shares the first time it is asked for.
 */
package com.belbetra.bixi;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.raizlabs.android.dbflow.config.FlowManager;

public class BixiApplication extends Application {

    private static BixiApplication instance;

    private RequestQueue requestQueue;

    public static BixiApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this assignment has run.
        instance = this;
        FlowManager.init(this);
    }

    /**
     * The app's one Volley queue, made on first use.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }
}
