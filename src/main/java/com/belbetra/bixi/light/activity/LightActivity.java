/*
 * Abstract base screen for one light system. onCreate builds a tab host with a lamp tab and a
 * disabled group tab. Subclasses put their list fragment into the lamp tab with setFragment and
 * record the system with setType. That fragment calls back here to open the setup screen for a
 * chosen light and to update the connection indicator.
 */
package com.belbetra.bixi.light.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.TabHost;
import android.widget.TextView;

import com.belbetra.bixi.R;
import com.belbetra.bixi.activities.BaseActivity;
import com.belbetra.bixi.light.LightType;
import com.belbetra.bixi.light.fragment.LightFragment;
import com.belbetra.bixi.model.Light;
import com.belbetra.bixi.utils.ImageUtils;

public abstract class LightActivity extends BaseActivity implements LightFragment.OnLightFragmentListener, LightFragment.OnLightConnected {

    private LightType _type;
	
	protected TextView mLabelTv;
	protected TextView mConnectTv;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hue);

		final TabHost host = (TabHost) findViewById(R.id.tabhost);
		// A TabHost found by id must be set up before tabs are added.
		host.setup();

        mLabelTv = (TextView) findViewById(R.id.hue_bridge);
        mConnectTv = (TextView) findViewById(R.id.hue_connect_tv);
        
        TabHost.TabSpec spec = host.newTabSpec("lamp");
        spec.setContent(R.id.container_lamp);
        spec.setIndicator(getString(R.string.light_indicator));
        host.addTab(spec);

        spec = host.newTabSpec("group");
        spec.setContent(R.id.container_group);
        spec.setIndicator(getString(R.string.group_indicator));
        host.addTab(spec);
        // The group tab, at index 1, is disabled, so only the lamp tab can be chosen by touch.
        host.getTabWidget().getChildTabViewAt(1).setEnabled(false);

	}

    protected void setType(final LightType type) {
        _type = type;
    }

    protected void setFragment(final Fragment f) {
        // Does nothing if the layout has no lamp container; it uses add, so each call puts another
        // fragment in that container.
        if (findViewById(R.id.container_lamp) != null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container_lamp, f).commit();
        }
    }

    @Override
    public void onLightItemSelected(Light aLight, LightType typeTmp) {

        final Intent intent = new Intent(LightActivity.this, LightSetupActivity.class);
        final Bundle args = new Bundle();

        args.putParcelable("ARG_HUE", aLight);
        intent.putExtras(args);

        startActivity(intent);
    }

    /**
     * Connected shows a blue indicator with "connected" text; disconnected shows red with the
     * disconnected text.
     */
    protected void switchState(final boolean aIsConnected) {
        if (aIsConnected) {
            Log.d("STATE", "switchState - connected");

            ImageUtils.setImageViewShapeColor(findViewById(R.id.connection_infos), R.id.hue_bridge_iv, ContextCompat.getColor(this, R.color.bixi_blue));
            mConnectTv.setText(R.string.connected);

        } else {
            Log.d("STATE", "switchState - disconnected");

            ImageUtils.setImageViewShapeColor(findViewById(R.id.connection_infos), R.id.hue_bridge_iv, ContextCompat.getColor(this, R.color.hue_color_red));
            mConnectTv.setText(R.string.disconnectedCap);
        }
    }

    @Override
    public void onLightConnected(boolean isConnected) {
        switchState(isConnected);
    }
}
