/*
 * Backs a grid of SoundTouch devices from a list that the caller supplies or swaps in through
 * update. Each cell shows the device name and either an on or an off icon, with a matching
 * background and text colour. Every getView reads the id saved under BOSE_ID in the BOSE_PREF
 * preferences. A device with that id is highlighted even when its isMaster flag is false.
 */
package com.belbetra.bixi.bose.view.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbetra.bixi.R;
import com.belbetra.bixi.bose.bean.SoundTouch;

import java.util.List;

public class SoundTouchAdapter extends BaseAdapter {
    private List<SoundTouch> mList;
    private Context mContext;

    public SoundTouchAdapter(Context context, List<SoundTouch> list) {
        mList = list;
        mContext = context;

    }

    /**
     * Replaces the list reference instead of copying it, then redraws, so later changes to the old
     * list no longer reach this adapter.
     */
    public void update(List<SoundTouch> newList) {
        mList = newList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Holder viewHolder;

        // Holder caches the child views in the view's tag, so recycled cells skip findViewById.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_hue, null);
            viewHolder = new Holder(v);
            v.setTag(viewHolder);

        } else {
            viewHolder = (Holder) v.getTag();
        }

        SharedPreferences sharedPref = mContext.getSharedPreferences("BOSE_PREF", Context.MODE_PRIVATE);
        // -1 is returned when no id has been saved, and then only isMaster can highlight a cell.
        long id = sharedPref.getLong("BOSE_ID", -1);

        if (mList.get(position) != null) {
            // The plus icon is hidden for every device cell. A null entry keeps whatever the
            // recycled view last showed.
            viewHolder.mItemAddIv.setVisibility(View.GONE);
            viewHolder.mItemTv.setVisibility(View.VISIBLE);
            if (mList.get(position).name.startsWith("Bose SoundTouch")) { // strip the "Bose SoundTouch" prefix
                // Drops the first 15 characters, the length of the prefix, so "Bose SoundTouch 20"
                // shows as " 20" with its leading space.
                String s = mList.get(position).name.substring(15);
                viewHolder.mItemTv.setLines(1);
                viewHolder.mItemTv.setText(s);
            } else {
                viewHolder.mItemTv.setLines(1);
                viewHolder.mItemTv.setText(mList.get(position).name);
            }

            if (mList.get(position).isMaster || mList.get(position).id == id) {

                viewHolder.mItemIv.setImageResource(R.drawable.bose_master_on);
                viewHolder.mLayout.setBackgroundResource(R.color.bixi_blue);
                viewHolder.mItemTv.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
            } else {

                viewHolder.mItemIv.setImageResource(R.drawable.bose_master_off);
                viewHolder.mLayout.setBackgroundResource(R.color.home_bg_grey);
                viewHolder.mItemTv.setTextColor(ContextCompat.getColor(mContext, R.color.settings_bars_bg));
            }
        }
        return v;
    }

    private class Holder {
        TextView mItemTv;
        ImageView mItemIv;
        ImageView mItemAddIv;

        RelativeLayout mLayout;

        Holder(View base) {
            mItemTv = (TextView) base.findViewById(R.id.item_hue_tv);
            mItemIv = (ImageView) base.findViewById(R.id.item_hue_iv);
            mItemAddIv = (ImageView) base.findViewById(R.id.item_hue_iv_plus);

            // The inflated root itself is cast, so item_hue's top-level view must be a
            // RelativeLayout.
            mLayout = (RelativeLayout) base;
        }
    }
}
