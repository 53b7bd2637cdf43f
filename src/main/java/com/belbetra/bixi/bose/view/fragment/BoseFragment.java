/*
 * Shows stored or freshly discovered SoundTouch devices in a grid and lets the user pick a master
 * from a drop-down list. On view creation, init loads the stored devices into mBoseList. Only if
 * none are stored does it open a dialog and start both SoundTouch and UPnP discovery, whose
 * results are read in update. Both adapters start over the same mBoseList, so update refills that
 * list and notifies both. Choosing a master rewrites isMaster on every stored row, saves the
 * chosen id to BOSE_PREF and hands the grid a fresh list from the database. Grid taps go to the
 * host activity.
 */
package com.belbetra.bixi.bose.view.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbetra.bixi.R;
import com.belbetra.bixi.bose.bean.SoundTouch;
import com.belbetra.bixi.bose.callback.UpdateDeviceListCallback;
import com.belbetra.bixi.bose.discovery.DeviceHandler;
import com.belbetra.bixi.bose.discovery.SoundTouchDeviceHandler;
import com.belbetra.bixi.bose.discovery.SoundTouchDiscoverer;
import com.belbetra.bixi.bose.discovery.UPnPDiscovery;
import com.belbetra.bixi.bose.view.adapter.BoseAdapter;
import com.belbetra.bixi.bose.view.adapter.SoundTouchAdapter;
import com.belbetra.bixi.database.DBManager;

import java.util.ArrayList;
import java.util.List;

public class BoseFragment extends Fragment implements UpdateDeviceListCallback {
    /**
     * Set in onAttach from the host activity and cleared in onDetach, so grid clicks depend on the
     * fragment being attached.
     */
    private OnFragmentInteractionListener mListener;

    private SoundTouchAdapter mBoseAdapter;
    private BoseAdapter mMasterAdapter;

    /**
     * Shared backing list of both adapters until a master is chosen, when the grid adapter gets a
     * new list.
     */
    private List<SoundTouch> mBoseList;

    private GridView gridview;
    private ListView masterListView;
    private TextView mMasterTv;

    /**
     * Last device tapped in the grid.
     */
    SoundTouch currentST;
    /**
     * Created in getSoundTouchList and read in update, so discovery must have started before
     * update runs.
     */
    private DeviceHandler deviceHandler;

    private AlertDialog dialog;

    public interface OnFragmentInteractionListener {
        void onBoseItemClicked(SoundTouch device);
    }

    public static BoseFragment newInstance() {
        return new BoseFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated layout also holds a bridge list, which populateLV hides.
        View v = inflater.inflate(R.layout.fragment_philips_hue, container, false);

        init(v);
        return v;
    }

    private void populateMasterList() {
        // ArrayAdapter uses mBoseList itself as its items, so clearing or filling it in update
        // shows here after notifyDataSetChanged.
        mMasterAdapter = new BoseAdapter(getActivity(), R.layout.search_dialog_adapter, mBoseList);
        masterListView.setAdapter(mMasterAdapter);
        // The label toggles the drop-down list open and closed.
        mMasterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (masterListView.getVisibility() == View.VISIBLE) {
                    masterListView.setVisibility(View.GONE);
                } else {
                    masterListView.setVisibility(View.VISIBLE);
                }

            }
        });

        masterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Picking an entry makes that device master and closes the list.
                onBoseMasterChanged(mMasterAdapter.getItem(position));
                masterListView.setVisibility(View.GONE);
            }
        });
    }


    private void init(View v) {
        // A new list is made each time the view is created, and both adapters are then bound to
        // this instance.
        mBoseList = new ArrayList<>();
        gridview = (GridView) v.findViewById(R.id.hue_gridview);
        masterListView = (ListView) v.findViewById(R.id.select_master_lv);

        List<SoundTouch> deviceLocalList = DBManager.getAll(SoundTouch.class);

        mMasterTv = (TextView) v.findViewById(R.id.select_master_tv);

        if (deviceLocalList != null && !(deviceLocalList.size() == 0)) {
            // copy the devices saved in the DB to the local list
            mBoseList.clear();
            mBoseList.addAll(deviceLocalList);
        }

        mBoseAdapter = new SoundTouchAdapter(getActivity(), mBoseList);
        if (deviceLocalList == null || (deviceLocalList.size() == 0)) { // run the device discovery only if the local list is empty
            getSoundTouchList();
        }

        gridview.setAdapter(mBoseAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // getItem returns Object, hence the cast. The position maps straight into the
                // adapter's current list.
                currentST = (SoundTouch) mBoseAdapter.getItem(position);
                mListener.onBoseItemClicked(currentST);
            }
        });

        populateLV(v);
        populateMasterList();
    }

    public void getSoundTouchList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_bose, null);

        builder.setView(dialogLayout);
        dialog = builder.create();
        // Shown first so that its view is in place for findViewById. Cancel only dismisses the
        // dialog; the discovery started below keeps running.
        dialog.show();
        dialog.findViewById(R.id.cancel_bose_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Both discovery paths share one handler, built with this fragment as its callback. update
        // later reads the handler's device list.
        deviceHandler = new SoundTouchDeviceHandler(this);

        SoundTouchDiscoverer d = new SoundTouchDiscoverer(getActivity().getApplicationContext(), deviceHandler);
        d.start();

        UPnPDiscovery.discoverDevices(getContext(), deviceHandler);
    }

    private void populateLV(View v) {
        v.findViewById(R.id.bridge_list).setVisibility(View.GONE);
        gridview.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;

        } else {
            // A host that does not implement the listener fails at attach time.
            throw new RuntimeException(context.toString() + " must implement OnFragmentSettingsInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    @Override
    public void update() {
        // Cleared on the calling thread, before the refill posted to the UI thread runs.
        mBoseList.clear();

        // With no activity the list stays empty and the dialog stays open.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // get devices from the handler
                    List<Object> localList = deviceHandler.getDevices();
                    for (Object st : localList) {
                        SoundTouch device = (SoundTouch) st;
                        try {
                            // A SQLiteConstraintException from save skips this device for both the
                            // list and the preferences, and the loop moves on.
                            device.save();

                            // contains relies on SoundTouch.equals to keep out duplicate rows.
                            if (!mBoseList.contains(device)) {
                                mBoseList.add(device);
                            }
                            // Each saved device overwrites BOSE_ID, so the last device in the
                            // handler's list ends up highlighted in the grid.
                            addToSharedPref(device);

                        } catch (SQLiteConstraintException e) {
                            e.printStackTrace();
                        }
                    }

                    List<SoundTouch> deviceLocalList = DBManager.getAll(SoundTouch.class);

                    // When discovery yields nothing, the grid falls back to the stored devices.
                    if (mBoseList.size() == 0 && deviceLocalList != null) {
                        mBoseList.addAll(deviceLocalList);
                    }
                    mBoseAdapter.notifyDataSetChanged();
                    mMasterAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            });
        } else {
            Log.d("BoseFragment", "The activity is null");
        }
    }

    private void addToSharedPref(SoundTouch device) {
        // Uses the same file and key that SoundTouchAdapter reads to highlight a cell.
        SharedPreferences sharedPref = getContext().getSharedPreferences("BOSE_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("BOSE_ID", device.id);
        editor.apply();
    }

    /**
     * Sets isMaster on the stored row with the chosen device's id and clears it on the others, so
     * at most one is master and each row keeps its gesture set-up. An exception midway leaves the
     * later rows unchanged.
     */
    private void onBoseMasterChanged(final SoundTouch device) {
        try {
            List<SoundTouch> deviceLocalList = DBManager.getAll(SoundTouch.class);
            for (SoundTouch st : deviceLocalList) {
                st.isMaster = st.id == device.id;
                st.save();
            }

            addToSharedPref(device);

            List<SoundTouch> deviceLocalListUpdated = DBManager.getAll(SoundTouch.class);
            mBoseAdapter.update(deviceLocalListUpdated);

        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        }
    }
}
