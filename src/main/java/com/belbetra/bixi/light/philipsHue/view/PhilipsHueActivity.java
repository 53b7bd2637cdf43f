/*
 * Screen for the Hue bridge that reuses the shared LightActivity layout: it sets the title and
 * label, marks its light type as HUE, shows PhilipsHueFragment, and adds the menu from
 * menu_philips_hue.
 */
package com.belbetra.bixi.light.philipsHue.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.belbetra.bixi.R;
import com.belbetra.bixi.database.DBManager;
import com.belbetra.bixi.light.LightType;
import com.belbetra.bixi.light.activity.LightActivity;
import com.belbetra.bixi.light.fragment.LightFragment;
import com.belbetra.bixi.model.Light;
import com.belbetra.bixi.model.Light_Table;

import java.util.List;

public class PhilipsHueActivity extends LightActivity implements LightFragment.OnLightConnected {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
        setType(LightType.HUE);
        // A screen recreated with saved state gets its fragment back from the fragment manager.
        if (savedInstanceState == null) setFragment(PhilipsHueFragment.newInstance());
    }

    private void init() {
        setActionBar(getString(R.string.hue_activity_label));
        mLabelTv.setText(R.string.hue_bridge);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_philips_hue, menu);
        // Looks up stored Light rows flagged as Hue through DBManager.
        List<?> list = DBManager.getListCondition(Light.class, Light_Table.isHue.eq(true));
        if(list != null && list.size() > 0) menu.getItem(0).setEnabled(true);
        else menu.getItem(0).setEnabled(false);
        menu.getItem(0).setEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The settings item is reported as not handled, so the framework keeps passing the
            // event on to other handlers such as fragments.
            case R.id.action_settings:
                return false;
        }
        return super.onOptionsItemSelected(item);
    }
}
