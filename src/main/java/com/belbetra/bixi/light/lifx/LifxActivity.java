/*
 * Hosts the LIFX light screen. On creation it sets its title, label and light type, and on first
 * launch it adds a LifxFragment. Each resume checks the shared LIFX client's local network
 * context: if it is connected, the on state shows at once; if not, a connection starts and a
 * listener switches the state when connect or disconnect events arrive. The listener is created
 * once and removed in onDestroy. For the settings menu item this screen returns false, so the
 * fragment's own handler acts on it.
 */
package com.belbetra.bixi.light.lifx;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.belbetra.bixi.R;
import com.belbetra.bixi.database.DBManager;
import com.belbetra.bixi.light.LightType;
import com.belbetra.bixi.light.activity.LightActivity;
import com.belbetra.bixi.model.Light;
import com.belbetra.bixi.model.Light_Table;

import java.util.List;

import lifx.java.android.client.LFXClient;
import lifx.java.android.light.LFXTaggedLightCollection;
import lifx.java.android.network_context.LFXNetworkContext;

public class LifxActivity extends LightActivity {
    private LFXNetworkContext.LFXNetworkContextListener networkContextListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setType(LightType.LIFX);
        // A screen recreated with saved state gets its fragment back from the fragment manager.
        if (savedInstanceState == null) setFragment(LifxFragment.newInstance());

    }

    /**
     * Sets the action bar to the upper-cased LIFX title and fills the label with the LIFX state
     * text.
     */
    private void init() {
        setActionBar(getString(R.string.lifx).toUpperCase());
        mLabelTv.setText(R.string.lifx_state);
    }

    /**
     * Uses the app-wide LIFX client's local network context. When it is already connected, the
     * switch shows on at once; otherwise connect() is called and the on state waits for
     * networkContextDidConnect.
     */
    private void getState() {

        LFXClient client = LFXClient.getSharedInstance(getApplicationContext());
        LFXNetworkContext localNetworkContext = client.getLocalNetworkContext();
        if (localNetworkContext.isConnected()) switchState(true);
        else {
            localNetworkContext.connect();
        }

        // One listener per screen: a resume adds the same one again, which the context ignores.
        if (networkContextListener == null) networkContextListener = new LFXNetworkContext.LFXNetworkContextListener() {

            @Override
            public void networkContextDidConnect(final LFXNetworkContext networkContext) {
                switchState(true);
            }

            @Override
            public void networkContextDidDisconnect(final LFXNetworkContext networkContext) {

                // switchState(false) is wrapped in a Thread object, but that object is handed to
                // runOnUiThread, which only calls its run() on the UI thread. No separate thread
                // is ever started, and any exception from switchState is printed instead of
                // propagating.
                Thread thd = new Thread() {
                    public void run() {
                        try {

                            switchState(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                runOnUiThread(thd);
            }

            // Tagged collection changes are ignored; only connect and disconnect events drive the
            // state shown.
            @Override
            public void networkContextDidAddTaggedLightCollection(LFXNetworkContext networkContext, LFXTaggedLightCollection taggedLightCollection) {

            }

            @Override
            public void networkContextDidRemoveTaggedLightCollection(LFXNetworkContext networkContext, LFXTaggedLightCollection taggedLightCollection) {

            }
        };
        localNetworkContext.addNetworkContextListener(networkContextListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the connection and state are checked again each time the screen
        // comes back.
        getState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener added in getState so the shared network context stops calling back
        // into this destroyed screen.
        LFXClient.getSharedInstance(getApplicationContext()).getLocalNetworkContext().removeNetworkContextListener(networkContextListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        List<?> localList = DBManager.getListCondition(Light.class, Light_Table.isLifx.eq(true));
        if (localList != null && localList.size() > 0) {
            menu.getItem(0).setEnabled(true);
        } else menu.getItem(0).setEnabled(false);
        menu.getItem(0).setEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Returning false for the settings item leaves it unconsumed, so Android passes it on to
        // the fragment's onOptionsItemSelected, which opens the settings screen.
        switch (id) {
            case R.id.action_settings:
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return false;
    }

}
