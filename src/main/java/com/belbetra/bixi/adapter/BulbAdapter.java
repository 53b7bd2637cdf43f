/*
 * Renders a list of Light entries as coloured tiles, where a null entry becomes an "add" tile with
 * only the plus icon showing. update() swaps in a new list and asks the attached view to redraw.
 * getView reuses recycled rows by keeping a Holder in each row's tag.
 */
package com.belbetra.bixi.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbetra.bixi.R;
import com.belbetra.bixi.model.Light;

import java.util.List;

public class BulbAdapter extends BaseAdapter {
    /**
     * Holds the caller's list itself, not a copy, so changes made by the caller appear at the next
     * redraw.
     */
    private List<Light> mList;
    private Context mContext;

    public BulbAdapter(Context ctx,
                       List<Light> list) {
        this.mList = list;
        this.mContext = ctx;
    }

    /**
     * Replaces the backing list and calls notifyDataSetChanged so the attached list re-queries the
     * count and rebuilds its visible rows.
     */
    public void update(List<Light> list) {
        this.mList = list;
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
        // The position doubles as the id, so ids follow list order rather than the identity of a
        // light.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder viewHolder;
        // A row is inflated only when there is no recycled view; otherwise its Holder comes back
        // from the tag set at creation.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_hue, null);
            viewHolder = new Holder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (Holder) convertView.getTag();
        }
        // The power icon is reset on every bind, before the null check, so a recycled row always
        // starts with the same image.
        viewHolder.mItemIv.setImageResource(R.drawable.hue_light_power_on);
        // A null slot is the "add" tile: the plus shows, while the bulb icon and name are hidden
        // but still take up their space.
        if (mList.get(position) == null) {
            viewHolder.mItemAddIv.setVisibility(View.VISIBLE);
            viewHolder.mItemIv.setVisibility(View.INVISIBLE);
            viewHolder.mItemTv.setVisibility(View.INVISIBLE);
            viewHolder.mLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_line_indicator_unselected_color));
        } else {
            // GONE takes the plus icon out of the layout entirely, so it leaves no gap beside the
            // name.
            viewHolder.mItemAddIv.setVisibility(View.GONE);
            viewHolder.mItemTv.setVisibility(View.VISIBLE);
            viewHolder.mItemIv.setVisibility(View.VISIBLE);
            viewHolder.mItemTv.setText(mList.get(position).name);
            // A stored colour of 0 is treated as unset and falls back to the default grey, the
            // same colour the add tile uses.
            if (mList.get(position).defaultColor != 0) {
                viewHolder.mLayout.setBackgroundColor(mList.get(position).defaultColor);
            } else {
                viewHolder.mLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_line_indicator_unselected_color));
            }
        }
        return convertView;
    }

    private class Holder {
        private TextView mItemTv;
        private ImageView mItemIv;
        private ImageView mItemAddIv;
        private RelativeLayout mLayout;

        Holder(View convertView) {
            mItemTv = (TextView) convertView.findViewById(R.id.item_hue_tv);
            mItemIv = (ImageView) convertView.findViewById(R.id.item_hue_iv);
            mItemAddIv = (ImageView) convertView.findViewById(R.id.item_hue_iv_plus);
            // The row's root view is used as the background layout, so the item layout's root must
            // be a RelativeLayout or this cast fails.
            mLayout = (RelativeLayout) convertView;
        }
    }
}
