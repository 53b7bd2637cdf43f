package com.belbetra.bixi.adapter;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbetra.bixi.R;
import com.belbetra.bixi.model.BixiBean;

import java.util.List;

/**
 * Adapter class for enumerating the detected bixi modules
 */
public class MyBixiAdapter extends BaseAdapter {

    private final static String LOG_TAG = MyBixiAdapter.class.getSimpleName();
    /**
     * A null entry stands for the "new bixi" tile, not a device.
     */
    private List<BixiBean> mBixis;

    public MyBixiAdapter(List<BixiBean> aBixiList) {
        mBixis = aBixiList;
    }

    /**
     * Clear the list model
     */
    public void clear() {
        mBixis.clear();
    }

    /** Returns the number of list items (implemented from BaseAdapter) */
    @Override
    public int getCount() {
        // A null list yields an empty grid.
        return mBixis != null ? mBixis.size() : 0;
    }

    /** Reports that not all list elements are enabled */
    @Override
    public boolean areAllItemsEnabled() {
        // This makes the list query isEnabled() for each position; BaseAdapter's default still
        // returns true for every item.
        return false;
    }

    /** Returns the data item at given position (implemented from BaseAdapter) */
    @Override
    public BixiBean getItem(int i) {
        return mBixis.get(i);
    }

    /** Returns the id of the data item at the given position (implemented from BaseAdapter) */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * This method returns the view for the adapter based on the given values
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        Context context = viewGroup.getContext();
        // General ListView optimization code.
        LayoutInflater mInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // v is what gets returned, so a reused view is returned unchanged.
        View v = view;
        MyBixiAdapter.ViewHolder viewHolder = null;
        if (view == null) {
            v = mInflator.inflate(R.layout.mybixis_photo_item, null);
            viewHolder = new MyBixiAdapter.ViewHolder(v);
            v.setTag(viewHolder);
        } else {
            viewHolder = (MyBixiAdapter.ViewHolder) v.getTag();
        }
        // Get the bixi name param and set the icon and name text views.
        if (mBixis.get(i) != null) {
            viewHolder.myBixiTitle.setText(mBixis.get(i).bixiName);
            viewHolder.plusBixiIcon.setVisibility(View.GONE);
            // A blue icon means connected, grey means not connected.
            if (mBixis.get(i).isConnected) {
                viewHolder.myBixiIcon.setImageDrawable(ResourcesCompat.
                        getDrawable((context.getResources()), R.drawable.bixi_blue, null));
            } else {
                viewHolder.myBixiIcon.setImageDrawable(ResourcesCompat.
                        getDrawable((context.getResources()), R.drawable.bixi_grey, null));
            }
        } else {
            viewHolder.plusBixiIcon.setVisibility(View.VISIBLE);
            // The null entry shows the plus marker, the new_bixi label and a grey icon.
            viewHolder.myBixiTitle.setText(context.getString(R.string.new_bixi));
            viewHolder.myBixiIcon.setImageDrawable(ResourcesCompat.
                    getDrawable((context.getResources()), R.drawable.bixi_grey, null));
        }


        return v;
    }


    /** holder for the detected view objects of the childs in enumerated items */
    static class ViewHolder {
        @BindView(R.id.my_bixi_name_item) TextView myBixiTitle;
        @BindView(R.id.my_bixi_icon_item) ImageView myBixiIcon;
        @BindView(R.id.plus_image) ImageView plusBixiIcon;

        public ViewHolder(View view) {
            // Fills the @BindView fields from this view; each id must exist in mybixis_photo_item
            // or binding throws.
            ButterKnife.bind(this, view);
        }
    }
}
