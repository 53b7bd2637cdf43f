/*
 * Feeds a RecyclerView one row per PHLight in the given list. Each row inflates
 * search_dialog_adapter and shows the light's name next to the same bulb icon whatever the light's
 * state.
 */
package com.belbetra.bixi.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbetra.bixi.R;
import com.philips.lighting.model.PHLight;

import java.util.List;

/**
 * Adapter class for enumerating the Hue bulbs of the selected bridge
 */
public class HueLightAdapter extends RecyclerView.Adapter<HueLightAdapter.ViewHolder> {
    /**
     * Must not be null; getItemCount() and binding read it without a check.
     */
    private List<PHLight> mPHLightList;

    public HueLightAdapter(List<PHLight> list) {
        // The list is stored as given, not copied, so later changes to it show only after the
        // caller notifies the adapter.
        this.mPHLightList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_dialog_adapter, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mTextView.setText(mPHLightList.get(position).getName());
        // The icon is fixed here; the light's on/off state is never read.
        holder.mImageView.setImageResource(R.drawable.profile_hue_on);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView;
        ImageView mImageView;

        /**
         * Both views are looked up once per inflated row, so rebinding a recycled row needs no
         * findViewById.
         */
        public ViewHolder(View v) {
            super(v);

            mTextView = (TextView) v.findViewById(R.id.search_adapter_name);
            mImageView = (ImageView) v.findViewById(R.id.search_adapter_icon);
        }
    }

    @Override
    public int getItemCount() {
        return mPHLightList.size();
    }
}
