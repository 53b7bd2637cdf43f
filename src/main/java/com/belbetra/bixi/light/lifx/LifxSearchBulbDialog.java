/*
 * Dialog that lists the LIFX bulbs found on the local network and hands the tapped one to the
 * target fragment. On creation it starts the shared network context connecting. Each tap of the
 * search button fills mLightList, which the adapter was built with, from the context's current
 * light list, or shows the no-data text when nothing is found. Tapping a row passes that bulb to
 * LifxFragment.onBulbSelected and closes the dialog.
 */
package com.belbetra.bixi.light.lifx;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belbetra.bixi.R;
import com.belbetra.bixi.adapter.LifxLightAdapter;
import com.belbetra.bixi.utils.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

import lifx.java.android.client.LFXClient;
import lifx.java.android.light.LFXLight;
import lifx.java.android.network_context.LFXNetworkContext;

public class LifxSearchBulbDialog extends DialogFragment {

    private LFXNetworkContext localNetworkContext;
    private List<LFXLight> mLightList;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView mRecyclerView;

    private TextView noDataTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_search_hue_bulb, container);
        getDialog().setTitle(R.string.search_for_bulbs);


        // Connecting starts discovery; bulbs found later appear only after the next tap on search.
        initLifxNetwork();

        Button mSearchButton = (Button) view.findViewById(R.id.search_hue_dialog_bt);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.search_hue_dialog_rv);

        noDataTextView = (TextView) view.findViewById(R.id.no_data_bulb);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mLightList = new ArrayList<>();
        mAdapter = new LifxLightAdapter(mLightList, getContext());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        ((LifxFragment) getTargetFragment()).onBulbSelected(mLightList.get(position));
                        dismiss();


                    }
                })
        );


        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows only the bulbs the context has discovered so far. An empty or null result
                // shows the no-data text in place of the list.
                List<LFXLight> list = localNetworkContext.getAllLightsCollection().getLights();

                if (localNetworkContext.getAllLightsCollection().getLights() != null) {
                    Log.d("LFXList", localNetworkContext.getAllLightsCollection().getLights().toString());
                } else {
                    Log.d("LFXList", "no list");
                }


                if (list != null && list.size() > 0) {
                    mLightList.clear();
                    mLightList.addAll(list);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    noDataTextView.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                    noDataTextView.setVisibility(View.VISIBLE);
                }
            }
        });

        return view;
    }


    /**
     * Takes the local network context of the shared LIFX client and connects only when it is not
     * already connected; no listener is registered here.
     */
    private void initLifxNetwork() {
        localNetworkContext = LFXClient.getSharedInstance(getContext().getApplicationContext()).getLocalNetworkContext();

        if (!localNetworkContext.isConnected()) {
            localNetworkContext.connect();
        }

    }
}
