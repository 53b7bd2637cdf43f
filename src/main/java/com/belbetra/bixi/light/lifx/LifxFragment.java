/*
 * Lists the LIFX bulbs stored in the database and adds new ones. A chosen network bulb becomes a
 * Light record carrying its hue, brightness and power state. The record gets the next position, is
 * saved, is shown at the top of the list and, if no current light is recorded yet, is stored in
 * shared preferences as the current light. createLocalFromLifx converts and saves every bulb of
 * the local network context, building the records that searchForLights appends. The settings item
 * opens the light settings screen once the list holds bulbs.
 */
package com.belbetra.bixi.light.lifx;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.belbetra.bixi.R;
import com.belbetra.bixi.database.DBManager;
import com.belbetra.bixi.light.LightType;
import com.belbetra.bixi.light.activity.LightSettingsActivity;
import com.belbetra.bixi.light.fragment.LightFragment;
import com.belbetra.bixi.model.Light;
import com.belbetra.bixi.model.Light_Table;

import java.util.ArrayList;
import java.util.List;

import lifx.java.android.client.LFXClient;
import lifx.java.android.entities.LFXTypes;
import lifx.java.android.light.LFXLight;
import lifx.java.android.network_context.LFXNetworkContext;

public class LifxFragment extends LightFragment {

    /**
     * Holds the latest database query of LIFX lights; createLocalFromLifx declares its own local
     * list of the same name.
     */
    List<?> localList;

    public static LifxFragment newInstance(){
        return new LifxFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(LightType.LIFX);
        initState();
        // onBulbSelected reloads it and takes new positions from its size.
        localList = DBManager.getListCondition(Light.class, Light_Table.isLifx.eq(true));
    }

    private void searchForLights() {
        LFXClient client = LFXClient.getSharedInstance(getActivity().getApplicationContext());
        LFXNetworkContext localNetworkContext = client.getLocalNetworkContext();
        // Connects if needed, then reads the lights of the local network's all-lights collection.
        if (!localNetworkContext.isConnected()) localNetworkContext.connect();

        List<LFXLight> list = localNetworkContext.getAllLightsCollection().getLights();

        if (list != null)
            Log.d("list", list.toString());
        mBulbList.addAll(createLocalFromLifx(list));

    }


    public void onBulbSelected(LFXLight bulb) {
        Light lifxLight = new Light(bulb);
        // The position is the number of LIFX lights already stored, so the new one goes last: with
        // three stored it gets 3, and a null or empty result gives 0.
        localList = DBManager.getListCondition(Light.class, Light_Table.isLifx.eq(true));
        if(localList!=null){
            if(localList.size()==0) lifxLight.position = 0;
            else lifxLight.position = localList.size();
        }else lifxLight.position = 0;

        lifxLight.lastDistantKnownColor = bulb.getColor().getHue();
        lifxLight.lastKnownBrightness = bulb.getColor().getBrightness();
        // Any power state other than OFF is stored as on.
        lifxLight.lastKnownState = bulb.getPowerState() == LFXTypes.LFXPowerState.OFF ? false : true;
        // A constraint failure on save is reported with the already-added message, and the list
        // and preferences are then left untouched.
        try {
            lifxLight.save();
            // Inserted at index 0 so the new bulb appears at the top of the list even though its
            // stored position is the last.
            mBulbList.add(0, lifxLight);
            mBulbAdapter.notifyDataSetChanged();
            addLightToSharedPref(lifxLight);
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), R.string.error_bulb_already_add, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Turns each network bulb into a saved Light with its hue, brightness and power state, and
     * offers each one for the current-light preference; the returned list feeds mBulbList in
     * searchForLights.
     */
    private List<Light> createLocalFromLifx(List<LFXLight> list) {
       int i = -1;
        List<Light> localList = new ArrayList<>();
        for (LFXLight light : list) {
            Light lifxLight = new Light(light);
            lifxLight.lastDistantKnownColor = light.getColor().getHue();
            lifxLight.lastKnownBrightness = light.getColor().getBrightness();
            lifxLight.lastKnownState = light.getPowerState() == LFXTypes.LFXPowerState.OFF ? false : true;
            lifxLight.position = i++;
            lifxLight.save();
            addLightToSharedPref(lifxLight);
            localList.add(lifxLight);
        }
        return localList;
    }

    /**
     * Keeps only the first light passed in as LFX_LIGHT_CURRENT in the private LFX_LIGHT
     * preferences; once a value is stored, later calls leave it unchanged. apply() writes in the
     * background.
     */
    private void addLightToSharedPref(Light light) {
        SharedPreferences sharedPref = getActivity().getApplicationContext().getSharedPreferences("LFX_LIGHT", Context.MODE_PRIVATE);
        String savedModel = sharedPref.getString("LFX_LIGHT_CURRENT", null);
        if(savedModel==null){
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("LFX_LIGHT_CURRENT", light.uniqID);
            editor.apply();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.action_settings:
                // The settings screen opens only when at least one bulb is listed; the item still
                // counts as handled either way, because true is returned.
                if (mBulbList != null && mBulbList.size() > 0) {
                    Intent i = new Intent(getActivity(), LightSettingsActivity.class);
                    Bundle b = new Bundle();
                    b.putBoolean("IS_HUE", false);
                    i.putExtras(b);
                    startActivity(i);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
