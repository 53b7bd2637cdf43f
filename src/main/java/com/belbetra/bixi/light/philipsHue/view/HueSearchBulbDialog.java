/*
 * Dialog fragment that lets the user pick one light of the currently selected Hue bridge and hands
 * it back to the fragment that opened it. Pressing the search button copies all lights from the
 * selected bridge's resource cache into the list shown by a RecyclerView; tapping a row passes
 * that light to onBulbSelected on the target fragment, cast to PhilipsHueFragment, and closes the
 * dialog. So the target fragment has to be a PhilipsHueFragment, and a bridge has to be selected
 * in the SDK before the button is pressed.
 */
package com.belbetra.bixi.light.philipsHue.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belbetra.bixi.R;
import com.belbetra.bixi.adapter.HueLightAdapter;
import com.belbetra.bixi.utils.RecyclerItemClickListener;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.model.PHBridgeResourcesCache;
import com.philips.lighting.model.PHLight;

import java.util.ArrayList;
import java.util.List;

public class HueSearchBulbDialog extends DialogFragment {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private TextView noDataTextView;
    /**
     * Backing list handed to the adapter and read by position on a tap; it is cleared and refilled
     * in place, never replaced.
     */
    private List<PHLight> mLightList;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_search_hue_bulb, container);
        getDialog().setTitle(R.string.search_for_bulbs);
        Button searchButton = (Button) rootView.findViewById(R.id.search_hue_dialog_bt);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.search_hue_dialog_rv);
        noDataTextView = (TextView) rootView.findViewById(R.id.no_data_bulb);

        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mLightList = new ArrayList<>();
        mAdapter = new HueLightAdapter(mLightList);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        ((PhilipsHueFragment)getTargetFragment()).onBulbSelected(mLightList.get(position));
                        dismiss();
                    }
                })
        );

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PHHueSDK phHueSDK = PHHueSDK.getInstance();
                // Reads from the bridge the SDK has as selected, which MyPHSDKListener sets when a
                // bridge connects.
                PHBridgeResourcesCache cache = phHueSDK.getSelectedBridge().getResourceCache();
                final List<PHLight> lightBulbs = cache.getAllLights();
                // A null or empty light list only shows the no-data text; rows from an earlier
                // search stay in the list, and the RecyclerView's visibility is left unchanged.
                if (lightBulbs != null && lightBulbs.size() > 0) {
                    mLightList.clear();
                    mLightList.addAll(lightBulbs);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    noDataTextView.setVisibility(View.GONE);
                    // The adapter is notified after the in-place refill so it redraws the new
                    // rows.
                    mAdapter.notifyDataSetChanged();
                } else {
                    noDataTextView.setVisibility(View.VISIBLE);
                }
            }
        });

        return rootView;
    }
}
