/*
 * Adapts a list of Hue access points to list rows. Each row shows the bridge's IP address and a
 * check image that is visible only on the row at mSelectedPosition. The adapter keeps a reference
 * to the caller's list, so getCount and getView read whatever that list holds when the rows are
 * drawn. updateData swaps the list and clears the mark, update moves the mark, and both ask the
 * list view to redraw.
 */
package com.belbetra.bixi.light.philipsHue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbetra.bixi.R;
import com.philips.lighting.hue.sdk.PHAccessPoint;

import java.util.List;

/**
 * Rows of the Hue bridges found, shown by IP address. update(position) marks the bridge chosen.
 */
public class AccessPointListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<PHAccessPoint> mAccessPoints;
    /**
     * -1 matches no position, so no row shows its check image until update is called.
     */
    private int mSelectedPosition = -1;

    public AccessPointListAdapter(Context context, List<PHAccessPoint> accessPoints) {
        mInflater = LayoutInflater.from(context);
        mAccessPoints = accessPoints;
    }

    /**
     * Shows a new list; no row is marked then.
     */
    public void updateData(List<PHAccessPoint> accessPoints) {
        mAccessPoints = accessPoints;
        mSelectedPosition = -1;
        notifyDataSetChanged();
    }

    public void update(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAccessPoints.size();
    }

    @Override
    public Object getItem(int position) {
        return mAccessPoints.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across updateData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled and only a null convertView is inflated. Both the text and the
        // visibility are set on every call, so a reused row drops the previous row's state.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.access_point_list_item, parent, false);
        }
        TextView ipTextView = (TextView) convertView.findViewById(R.id.access_point_ip);
        ImageView selectedImageView = (ImageView) convertView.findViewById(R.id.access_point_selected);
        ipTextView.setText(mAccessPoints.get(position).getIpAddress());
        // INVISIBLE rather than GONE keeps the image's space, so marked and unmarked rows share
        // the same layout.
        selectedImageView.setVisibility(position == mSelectedPosition ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
