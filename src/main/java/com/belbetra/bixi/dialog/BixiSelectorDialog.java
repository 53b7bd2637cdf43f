/*
 * Dialog that lists scanned Bixi devices and reports the user's choice through a
 * BixiDeviceSelected listener. Every constructor calls init, which builds the view and wires the
 * list and close button once. The list data and the listener arrive together in show(list,
 * listener), so callers must use that overload rather than plain show.
 */
package com.belbetra.bixi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.belbetra.bixi.R;
import com.belbetra.bixi.adapter.LeDeviceListAdapter;
import com.belbetra.bixi.model.BixiBean;

import java.util.ArrayList;

public class BixiSelectorDialog extends Dialog {
    private static final String LOG_TAG = BixiSelectorDialog.class.getSimpleName();
    private BixiDeviceSelected mListener;
    private LeDeviceListAdapter mLeDeviceListAdapter;

    public BixiSelectorDialog(Context context) {
        super(context);
        init();
    }

    public BixiSelectorDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public BixiSelectorDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    /**
     * Runs from each constructor, so any new constructor must call it too, or the adapter and
     * click handlers will not exist when show fills the list.
     */
    private void init() {
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null)
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_selector_bixi);

        final ListView scanListView = (ListView) findViewById(R.id.scan_list_view);
        LinearLayout mBtClose = (LinearLayout) findViewById(R.id.poi_list_close_btn);
        ProgressBar mPbLoadingScan = (ProgressBar) findViewById(R.id.scan_list_progress);
        // The dialog gets a finished list in show and never scans itself, so the spinner stays
        // hidden.
        mPbLoadingScan.setVisibility(View.GONE);

        mLeDeviceListAdapter = new LeDeviceListAdapter();
        scanListView.setAdapter(mLeDeviceListAdapter);
        scanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Log.i(LOG_TAG, "scanListView.setOnItemClickListener canList click item: " + position);
                // The listener stays null until show(list, listener) runs, so clicks before then
                // are ignored. The position is also used to fetch the device from the adapter; for
                // example, tapping the third row sends index 2 and the adapter's device at 2.
                if (mListener != null)
                    mListener.onBixiDeviceSelected(position, mLeDeviceListAdapter.getDevice(position));
            }
        });

        mBtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only notifies the listener; the dialog does not dismiss itself here, so closing
                // it is up to the listener.
                if (mListener != null)
                    mListener.onBixiSelectorDismiss();
            }
        });
    }

    /**
     * Throws so that the dialog cannot open without a device list and a listener.
     */
    public void show() {
        throw new RuntimeException("Call show with list of bixi in parameter");
    }

    /**
     * Sets the listener and list before super.show so the rows are filled and clicks are routed by
     * the time the dialog appears.
     */
    public void show(ArrayList<BixiBean> listBixi, BixiDeviceSelected listener) {
        mListener = listener;
        mLeDeviceListAdapter.setListDevice(listBixi);
        mLeDeviceListAdapter.notifyDataSetChanged();
        super.show();
    }

    public interface BixiDeviceSelected {
        void onBixiDeviceSelected(int index, BixiBean selectedBixi);

        void onBixiSelectorDismiss();
    }
}
