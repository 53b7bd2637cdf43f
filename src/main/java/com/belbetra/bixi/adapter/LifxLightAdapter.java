/*
 * Lists LFXLight bulbs in a RecyclerView, one row each, with the bulb's label and a fixed LIFX
 * icon. If a bulb has no usable label, the row shows a generated name instead.
 */
package com.belbetra.bixi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbetra.bixi.R;

import java.util.List;

import lifx.java.android.light.LFXLight;

/**
 * Adapter class for enumerating the LifX bulbs
 */
public class LifxLightAdapter extends RecyclerView.Adapter<LifxLightAdapter.ViewHolder> {
    /**
     * The caller's list is used directly. The row count is read from it each time it is needed.
     */
    private List<LFXLight> mLightList;
    private Context mContext;

    public LifxLightAdapter(List<LFXLight> list, Context ctx) {
        this.mLightList = list;
        this.mContext = ctx;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_dialog_adapter, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null or empty label gets the generated name.
        if ((mLightList.get(position).getLabel() != null) &&
                !mLightList.get(position).getLabel().isEmpty()) {
            holder.mTextView.setText(mLightList.get(position).getLabel());
        } else {
            // The fallback name is the "light" string resource followed by a random number in [0,
            // 1), such as 0.4173. A new number is drawn every time the row is bound, so the shown
            // name can change when the row is rebound.
            String lightName = mContext.getString(R.string.light) + " " + Math.random();
            holder.mTextView.setText(lightName);
        }

        holder.mImageView.setImageResource(R.drawable.lifx_icon);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView;
        ImageView mImageView;

        public ViewHolder(View v) {
            super(v);

            mTextView = (TextView) v.findViewById(R.id.search_adapter_name);
            mImageView = (ImageView) v.findViewById(R.id.search_adapter_icon);

        }
    }

    @Override
    public int getItemCount() {
        // Reads the size of the live list on every call. If the list is null, this throws.
        return mLightList.size();
    }
}
