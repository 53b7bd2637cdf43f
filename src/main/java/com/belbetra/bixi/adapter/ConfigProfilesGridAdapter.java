/*
 * Shows the configured profiles in a grid, one cell per entry, with the entry's name as text. The
 * icon is chosen by the cell's position and not by the profile itself: positions 0 to 4 each map
 * to a fixed drawable. Cells reuse recycled views through a ViewHolder kept in the view's tag.
 */
package com.belbetra.bixi.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbetra.bixi.R;
import com.belbetra.bixi.model.BixiBean;

import java.util.ArrayList;

/**
 * Adapter class for enumerating the configured profiles
 */
public class ConfigProfilesGridAdapter extends BaseAdapter {

    private final static String LOG_TAG = ConfigProfilesGridAdapter.class.getSimpleName();
    /**
     * The caller's list is kept as is, so clear() also empties the list the caller holds.
     */
    private ArrayList<BixiBean> mProfiles;

    public ConfigProfilesGridAdapter(ArrayList<BixiBean> aProfiles) {
        mProfiles = aProfiles;
    }

    /**
     * Clear the list model
     */
    public void clear() {
        // Only empties the list and sends no change notification. The grid shows the change the
        // next time it asks for the count.
        mProfiles.clear();
    }

    @Override
    public int getCount() {
        // A null list reports zero cells, so the grid stays empty instead of failing.
        return mProfiles != null ? mProfiles.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mProfiles.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so an id names a slot rather than a profile.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // The inflater comes from the parent's context, so the adapter needs no Context of its
        // own.
        Context context = viewGroup.getContext();
        // General ListView optimization code.
        LayoutInflater mInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder = null;
        // Views are looked up once per new cell and kept in the holder. A recycled cell skips
        // inflation and the findViewById calls.
        if (view == null) {
            view = mInflator.inflate(R.layout.config_profile_item, null);
            viewHolder = new ViewHolder();
            viewHolder.myBixiIcon = (ImageView) view.findViewById(R.id.my_bixi_icon_item);
            viewHolder.myBixiTitle = (TextView) view.findViewById(R.id.my_bixi_name_item);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Set the profile name and pick the profile icon by position.
        viewHolder.myBixiTitle.setText(mProfiles.get(i).bixiName);
        // The icon depends only on i. For example, i = 2 always gets the GoPro drawable, whichever
        // profile sits there. Positions above 4 match no case, so the icon is left as it was.
        switch (i) {
            case 0:
                viewHolder.myBixiIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.profile_browser_on));
                break;
            case 1:
                viewHolder.myBixiIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.profile_drivemode_on));
                break;
            case 2:
                viewHolder.myBixiIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.profile_gopro_on));
                break;
            case 3:
                viewHolder.myBixiIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.profile_hudway_on));
                break;
            case 4:
                viewHolder.myBixiIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.profile_music_on));
                break;
        }
        return view;
    }

    /**
     * nodeholder to store the views for the items
     */
    static class ViewHolder {
        ImageView myBixiIcon;
        TextView myBixiTitle;
    }
}
