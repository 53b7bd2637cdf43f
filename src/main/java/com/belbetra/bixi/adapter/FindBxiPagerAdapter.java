package com.belbetra.bixi.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbetra.bixi.R;
import com.belbetra.bixi.model.BixiBean;

import java.util.ArrayList;

/**
 * This is the adapter class used for previewing the scanned bixi connections
 */
public class FindBxiPagerAdapter extends PagerAdapter {

    private final static String LOG_TAG = FindBxiPagerAdapter.class.getSimpleName();
    private ArrayList<BixiBean> mLeDevices;
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public FindBxiPagerAdapter(Context context, ArrayList<BixiBean> aLeDevices){
        super();
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLeDevices = aLeDevices;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages.
        return mLeDevices != null ? mLeDevices.size() : 0;
    }

    /**
     * Always reports the page as gone so the pager rebuilds every page on data change
     */
    @Override
    public int getItemPosition(Object object) {
        // Each refresh therefore inflates every page again, which is how new scan names and rssi
        // values appear.
        return POSITION_NONE;
    }

    /**
     * Determines whether a page View is associated with a specific key object
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page View itself as the key, so an identity check is enough.
        return view == object;
    }

    /**
     * Clear the list model
     */
    public void clear(){
        mLeDevices.clear();
    }

    /**
     * Adds the view at the specified position and returns an Object that identifies the page at position
     */
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View view;
        ViewHolder viewHolder;
        // Passes the container for layout params but does not attach; addView below attaches the
        // page exactly once.
        view = mLayoutInflater.inflate(R.layout.find_bixi_item, container, false);
        viewHolder = new ViewHolder();
        viewHolder.wifiIconState = (ImageView) view.findViewById(R.id.bixi_wifi_state);
        viewHolder.foundBixiName = (TextView) view.findViewById(R.id.found_device_name);
        // position must lie within mLeDevices; updateBixiMap can swap the list, so
        // notifyDataSetChanged() has to follow any swap.
        BixiBean device = mLeDevices.get(position);
        final String deviceName = device.bixiName;
        final int rssiValue = device.rssi;
        viewHolder.foundBixiName.setText(deviceName);

        // Set the rssi signal icon based upon the detected rssi from the ble scan
        if (rssiValue < -80) {
            viewHolder.wifiIconState.setImageDrawable(mContext.getResources().getDrawable(R.drawable.signal_very_low));
        } else if (-80 <= rssiValue
                && -71 > rssiValue) {
            viewHolder.wifiIconState.setImageDrawable(mContext.getResources().getDrawable(R.drawable.signal_low));
        } else if (-71 <= rssiValue
                && -58 > rssiValue) {
            viewHolder.wifiIconState.setImageDrawable(mContext.getResources().getDrawable(R.drawable.signal_regular));
        } else if (-58 <= rssiValue
                && -42 > rssiValue) {
            viewHolder.wifiIconState.setImageDrawable(mContext.getResources().getDrawable(R.drawable.signal_good));
        } else if (rssiValue >= -42) {
            viewHolder.wifiIconState.setImageDrawable(mContext.getResources().getDrawable(R.drawable.signal_very_good));
        } else {
            viewHolder.wifiIconState.setImageDrawable(mContext.getResources().getDrawable(R.drawable.signal_very_low));
        }

        container.addView(view);
        return view;
    }

    /**
     * Removes the given View from its parent.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The root of find_bixi_item must be a RelativeLayout or this cast throws.
        container.removeView( (RelativeLayout) object);
    }

    /**
     * Update the Adapter model with the new arraylist containing the bixi details model
     * @param arraylist the new bixi list
     */
    public void updateBixiMap(ArrayList<BixiBean> arraylist){
        Log.i(LOG_TAG, "updateBixiMap is called!!  ");
        // Only swaps the reference; the caller must call notifyDataSetChanged() so the pager
        // rebuilds its pages.
        mLeDevices = arraylist;
    }

    /**
     * nodeholder to store the views for the items
     */
    static class ViewHolder {
        ImageView wifiIconState;
        TextView foundBixiName;
    }
}
