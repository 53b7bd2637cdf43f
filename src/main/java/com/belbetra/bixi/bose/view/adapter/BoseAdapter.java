/*
 * Shows each SoundTouch in a row of the search dialog layout, with its name and a fixed master-off
 * icon. Only the three-argument constructor also keeps the given list for getList; rows always
 * come from the ArrayAdapter's own items.
 */
package com.belbetra.bixi.bose.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbetra.bixi.R;
import com.belbetra.bixi.bose.bean.SoundTouch;

import java.util.ArrayList;
import java.util.List;

public class BoseAdapter extends ArrayAdapter<SoundTouch> {
    /**
     * Stays empty unless the three-argument constructor replaces it with the caller's list.
     */
    private List<SoundTouch> mList = new ArrayList<>();

    public BoseAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public BoseAdapter(Context context, int resource, List<SoundTouch> items) {
        super(context, resource, items);
        this.mList = items;
    }

    public List<SoundTouch> getList() {
        return mList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            // Rows are recycled, so a new view is inflated only when convertView is null.
            v = vi.inflate(R.layout.search_dialog_adapter, null);
        }

        SoundTouch st = getItem(position);
        // A null item leaves the row as it was inflated or recycled.
        if (st != null) {
            TextView nameTv = (TextView) v.findViewById(R.id.search_adapter_name);
            ImageView iconIv = (ImageView) v.findViewById(R.id.search_adapter_icon);
            nameTv.setText(st.name);

                iconIv.setImageResource(R.drawable.bose_master_off);
        }

        return v;
    }
}
