/*
 * Finds nearby Bixi devices and shows them in a paged slider. onResume registers a broadcast
 * receiver and starts a scan through BLEServiceCommander, and onPause clears the results and
 * unregisters. The receiver handles three actions: found results are copied into foundBixisList
 * and shown, while connect and disconnect tell the host DeviceScanActivity and refresh the empty
 * state. Three layouts take turns on screen: loading while scanning, the pager when devices were
 * found, and the no-data view with a retry button when none were.
 */
package com.belbetra.bixi.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbetra.bixi.BLEServiceCommander;
import com.belbetra.bixi.DeviceScanActivity;
import com.belbetra.bixi.R;
import com.belbetra.bixi.adapter.FindBxiPagerAdapter;
import com.belbetra.bixi.model.BixiBean;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class FindBixiFragment extends Fragment {
    private static final String TAG = FindBixiFragment.class.getSimpleName();

    /**
     * Tracks the selected page. The field outlives the view, so if the view is rebuilt the
     * indicator starts from this page.
     */
    private int currentPage;
    private ViewPager pager;
    private FindBxiPagerAdapter customAdapter;
    private TextView tryAgainBtn;
    private RelativeLayout noDataLayout;
    private RelativeLayout loadingLayout;
    private ArrayList<BixiBean> pairedDevicesList;
    private ArrayList<BixiBean> foundBixisList;
    private ImageView navigationIcon;

    /**
     * Casts the host to DeviceScanActivity, so this fragment must be hosted by that activity.
     */
    private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d(TAG, "onReceive");
            switch (action) {
                case "com.belbetra.bixi.service.ACTION_BIXI_CONNECTED":
                    // If the connect broadcast has no Bixi extra, the activity is not told, but
                    // the UI still refreshes.
                    BixiBean mBixi = intent.getParcelableExtra("com.belbetra.bixi.EXTRA_DATA_BIXI");
                    if (mBixi != null)
                        ((DeviceScanActivity) getActivity()).setConnected(true, mBixi.bixiAddress);
                    onUpdatesBixiStateUi();
                    break;
                case "com.belbetra.bixi.service.ACTION_BIXI_DISCONNECTED":
                    ((DeviceScanActivity) getActivity()).setConnected(false, null);
                    onUpdatesBixiStateUi();
                    break;
                case "com.belbetra.bixi.service.ACTION_BIXI_FOUND":
                    // Replaces the list with the scan result. onSearchBixiFinished then appends
                    // each entry to foundBixisList.
                    pairedDevicesList = intent.getParcelableArrayListExtra("com.belbetra.bixi.EXTRA_DATA_BIXI_BEAN_LIST");
                    onSearchBixiFinished();
                    break;
            }

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewFrag = inflater.inflate(R.layout.find_bixi_view, container, false);

        pager = (ViewPager) viewFrag.findViewById(R.id.slider_pager);
        pager.setVisibility(View.GONE);

        loadingLayout = (RelativeLayout) viewFrag.findViewById(R.id.loading_layout);
        loadingLayout.setVisibility(View.GONE);

        noDataLayout = (RelativeLayout) viewFrag.findViewById(R.id.findbixi_nodata_container);
        noDataLayout.setVisibility(View.GONE);

        tryAgainBtn = (TextView) viewFrag.findViewById(R.id.tryagain_btn);
        navigationIcon = (ImageView) viewFrag.findViewById(R.id.navigation_icon_loc);

        pairedDevicesList = new ArrayList<BixiBean>();
        navigationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DeviceScanActivity) getActivity()).openDrawer();
            }
        });

        tryAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("ScanActivity", "click on tryAgain btn");
                scanForBixi();
            }
        });

        foundBixisList = new ArrayList<BixiBean>();
        customAdapter = new FindBxiPagerAdapter(getActivity(), foundBixisList);
        pager.setAdapter(customAdapter);
        // Stops the parent view from intercepting the gesture so horizontal swipes reach the
        // pager; returning false lets the pager handle the event itself.
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        CirclePageIndicator pageIndicator = (CirclePageIndicator) viewFrag.findViewById(R.id.pager_indicator);
        pageIndicator.setFillColor(getResources().getColor(R.color.dark_blue));
        pageIndicator.setStrokeColor(getResources().getColor(R.color.grey));
        pageIndicator.setRadius(16.0f);
        // On first creation currentPage is 0, so the indicator starts at the first page.
        pageIndicator.setViewPager(pager, currentPage);
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return viewFrag;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered before scanForBixi so that a found broadcast sent in reply to the scan is not
        // missed. All three registrations share one receiver.
        getActivity().registerReceiver(mBluetoothReceiver, new IntentFilter("com.belbetra.bixi.service.ACTION_BIXI_CONNECTED"));
        getActivity().registerReceiver(mBluetoothReceiver, new IntentFilter("com.belbetra.bixi.service.ACTION_BIXI_DISCONNECTED"));
        getActivity().registerReceiver(mBluetoothReceiver, new IntentFilter("com.belbetra.bixi.service.ACTION_BIXI_FOUND"));
        scanForBixi();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Results from the last scan are dropped on pause. scanForBixi clears them again before
        // scanning.
        if (customAdapter != null)
            customAdapter.clear();
        if (foundBixisList != null)
            foundBixisList.clear();
        // One unregister call removes the receiver from all three filters registered in onResume.
        getActivity().unregisterReceiver(mBluetoothReceiver);
    }

    /**
     * Appends every device without removing duplicates. That is why scanForBixi empties the list
     * first, so each scan starts from nothing.
     */
    private void onSearchBixiFinished() {
        // Copies the name, address and rssi into new beans, so foundBixisList does not hold the
        // objects that came from the intent.
        for (BixiBean bixi : pairedDevicesList) {
            BixiBean mBixi = new BixiBean();
            mBixi.bixiName = bixi.bixiName;
            mBixi.bixiAddress = bixi.bixiAddress;
            mBixi.rssi = bixi.rssi;
            foundBixisList.add(mBixi);
        }

        // Hides the loading layout, gives the list to the adapter, and then picks the pager or the
        // no-data view based on the result.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
                customAdapter.updateBixiMap(foundBixisList);
                customAdapter.notifyDataSetChanged();

                // Example: a scan returning two devices shows the pager; one returning zero shows
                // the no-data view with its retry button.
                if (foundBixisList != null) {
                    if (foundBixisList.size() == 0) {
                        pager.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        pager.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.GONE);
                    }
                } else {
                    pager.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Changes the layout only when the list is empty or null, showing the no-data view; with
     * devices in the list the current views stay as they are.
     */
    public void onUpdatesBixiStateUi() {
        if (foundBixisList != null) {
            if (foundBixisList.size() == 0) {
                pager.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        } else {
            pager.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the previous results and shows the loading layout before asking the service to scan;
     * the screen stays in loading until a found broadcast reaches onSearchBixiFinished.
     */
    private void scanForBixi() {
        noDataLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        customAdapter.clear();
        foundBixisList.clear();
        BLEServiceCommander.startScan(getActivity(), false, TAG);
    }

}
