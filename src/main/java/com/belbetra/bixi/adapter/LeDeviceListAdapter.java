/*
 * Backs a ListView with BixiBean scan results. setListDevice swaps in a whole new list and turns
 * null into an empty one, and getView reuses recycled rows, labelling each with bixiName or, when
 * that is null, bixiAddress.
 */
package com.belbetra.bixi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belbetra.bixi.R;
import com.belbetra.bixi.model.BixiBean;

import java.util.ArrayList;

/**
 * Rows of the bixis found by a scan, showing each one's name (its address when it has none).
 */
public class LeDeviceListAdapter extends BaseAdapter {

    private ArrayList<BixiBean> mLeDevices = new ArrayList<>();

    public void setListDevice(ArrayList<BixiBean> listDevice) {
        // Only the reference is replaced and no notifyDataSetChanged is called here, so the caller
        // has to notify the list to redraw.
        mLeDevices = listDevice != null ? listDevice : new ArrayList<BixiBean>();
    }

    public BixiBean getDevice(int position) {
        return mLeDevices.get(position);
    }

    @Override
    public int getCount() {
        return mLeDevices.size();
    }

    @Override
    public Object getItem(int i) {
        return mLeDevices.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids do not stay with a device when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated only when the ListView offers none to recycle.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_device, viewGroup, false);
        }
        BixiBean device = mLeDevices.get(i);
        TextView deviceName = (TextView) view.findViewById(R.id.device_name);
        deviceName.setText(device.bixiName != null ? device.bixiName : device.bixiAddress);
        return view;
    }
}
