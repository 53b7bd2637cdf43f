/*
 * Lists local media file names, each with an icon picked from the upper-cased name: video, photo
 * or audio. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.belbetra.bixi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbetra.bixi.R;

import java.util.ArrayList;

/**
 * mobile local media files adapter
 */
public class MediaListAdapter extends BaseAdapter {

    private final static String LOG_TAG = MediaListAdapter.class.getSimpleName();
    /**
     * The caller's list is kept, so clear() empties that same list.
     */
    private ArrayList<String> mMediaNames;

    public MediaListAdapter(ArrayList<String> aMediaNames) {
        mMediaNames = aMediaNames;
    }

    public void clear() {
        // Sends no change notification, so the list view updates only when it next asks for the
        // count.
        mMediaNames.clear();
    }

    @Override
    public int getCount() {
        return mMediaNames.size();
    }

    @Override
    public Object getItem(int i) {
        return mMediaNames.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        Context context = viewGroup.getContext();
        // General ListView optimization code.

        LayoutInflater mInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder = null;
        // Inflation and view lookup happen only for new rows. Recycled rows get their holder back
        // from the tag.
        if (view == null) {
            view = mInflator.inflate(R.layout.media_list_items, null);
            viewHolder = new ViewHolder();
            viewHolder.mediaName = (TextView) view.findViewById(R.id.item_media_name);
            viewHolder.mediaIcon = (ImageView) view.findViewById(R.id.item_media_icon);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Get the media file name and format and set the icon and filename.
        String mediaTitle = mMediaNames.get(i);
        // Matching is by substring in this order: video, then photo, then audio. For example,
        // "song.m4a" becomes "SONG.M4A" and matches M4A, so it gets the audio icon.
        if (mediaTitle.toUpperCase().contains("MP4")
                || mediaTitle.toUpperCase().contains("MPEG4")
                || mediaTitle.toUpperCase().contains("MOV")
                || mediaTitle.toUpperCase().contains("AVI")) {
            viewHolder.mediaIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.video_icon));
        }
        else if (mediaTitle.toUpperCase().contains("JPG")
                || mediaTitle.toUpperCase().contains("JPEG")
                || mediaTitle.toUpperCase().contains("PNG")) {
            viewHolder.mediaIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.photo_icon));
        }
        else if (mediaTitle.toUpperCase().contains("MP3")
                || mediaTitle.toUpperCase().contains("WAV")
                || mediaTitle.toUpperCase().contains("AIFF")
                || mediaTitle.toUpperCase().contains("M4A")
                || mediaTitle.toUpperCase().contains("CAF")) {
            // A name that matches none of these lists sets no icon, so a recycled row keeps its
            // earlier one.
            viewHolder.mediaIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.audio_icon));
        }

        // The full file name is shown on every bind, whichever branch was taken.
        viewHolder.mediaName.setText(mediaTitle);

        return view;
    }

    /**
     * nodeholder to store the icons of the related media files
     */
    static class ViewHolder {
        TextView mediaName;
        ImageView mediaIcon;
    }
}
