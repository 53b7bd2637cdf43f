/*
 * Adapter for a drag-to-reorder list of lights. Each row shows its 1-based position, the light's
 * name and an icon. The first three positions are drawn as powered on and the rest as off. Stable
 * ids come from each light's id, so the drag library can follow items as they move.
 */
package com.belbetra.bixi.light;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbetra.bixi.R;
import com.belbetra.bixi.model.Light;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.List;

public class SequenceLightAdapter extends DragItemAdapter<Light, SequenceLightAdapter.ViewHolder> {

    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;

    private Context mContext;

    public SequenceLightAdapter(Context context, List<Light> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {

        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;

        mContext = context;

        // With stable ids, getItemId's Light.id is what identifies a row across moves, so ids in
        // the list should be distinct.
        setHasStableIds(true);
        setItemList(list);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        super.onBindViewHolder(holder, position);

        String text = mItemList.get(position).name;
        holder.mText.setText(text);
        // Numbering is 1-based, so position 0 shows "1.".
        holder.mNumber.setText((position + 1) + ".");
        holder.itemView.setTag(text);
        // The on/off look depends only on position, not on the light: a light dragged from fourth
        // to first place shows as on once it is rebound.
        if (position < 3) {
            holder.mImage.setImageResource(R.drawable.hue_light_power_on);
            holder.mImage.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.holo_orange_dark));
        }
        else {
            holder.mImage.setImageResource(R.drawable.hue_light_power_off);
            holder.mImage.setBackgroundColor(ContextCompat.getColor(mContext, R.color.light_grey));
        }
    }

    @Override
    public long getItemId(int position) {
        return mItemList.get(position).id;
    }

    /**
     * An inner class so its constructor can read the adapter's grab handle id and long-press
     * setting.
     */
    public class ViewHolder extends DragItemAdapter.ViewHolder {
        public TextView mText;
        public TextView mNumber;
        public ImageView mImage;

        public ViewHolder(final View itemView) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            mText        = (TextView) itemView.findViewById(R.id.text);
            mNumber      = (TextView) itemView.findViewById(R.id.number);
            mImage       = (ImageView) itemView.findViewById(R.id.image);
        }

        @Override
        public void onItemClicked(View view) {

        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Returning true marks the long click as consumed.
            return true;
        }
    }
}
