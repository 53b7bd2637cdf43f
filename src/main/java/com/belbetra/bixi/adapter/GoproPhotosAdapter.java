/*
 * Shows media file names from a camera as a grid of icons. Each name is upper-cased and sorted by
 * substring into video, image, audio or other. Images are fetched over HTTP as 60×60 thumbnails
 * through one Picasso loader shared by the whole class, with a progress bar that stays up until
 * the load's callback fires. The other types get a fixed icon at once.
 */
package com.belbetra.bixi.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belbetra.bixi.R;
import com.belbetra.bixi.goPro.manager.GoProControlManager;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.Callback;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Gopro image thumbnails adapter to enumerate photos
 */
public class GoproPhotosAdapter extends BaseAdapter {
    private final static String LOG_TAG = GoproPhotosAdapter.class.getSimpleName();
    /**
     * These are file names only. Image URLs are built from them when a cell is bound.
     */
    private ArrayList<String> mMediaNames;
    /**
     * One image loader for the thumbnails and the opened pictures, built on first use: each loader
     * keeps its own threads.
     */
    private static Picasso picasso;

    /**
     * The loader is built lazily on the first call, using that caller's context. Later calls
     * return the same instance and ignore their argument.
     */
    public static Picasso getPicasso(Context context) {
        if (picasso == null) {
            OkHttpClient okHttpClient = new OkHttpClient();
            // Gives up on a connection after 20 seconds. Picasso then reports the load through the
            // callback's onError.
            okHttpClient.setConnectTimeout(20, TimeUnit.SECONDS);
            // Wrapping the client in OkHttpDownloader makes Picasso use that client and its
            // timeout for every fetch.
            picasso = new Picasso.Builder(context)
                    .downloader(new OkHttpDownloader(okHttpClient))
                    .build();
        }
        return picasso;
    }

    public GoproPhotosAdapter(ArrayList<String> aMediaNames) {
        mMediaNames = aMediaNames;
        Log.d(LOG_TAG, "Image loading GoproPhotosAdapter");
    }

    /**
     * Clear the arraylist model
     */
    public void clear() {
        mMediaNames.clear();
    }

    @Override
    public int getCount() {
        // A null list reports zero cells.
        return mMediaNames != null ? mMediaNames.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mMediaNames.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Log.d(LOG_TAG, "Image loading getView");
        Context context = viewGroup.getContext();
        // General ListView optimisation code.

        LayoutInflater mInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewHolder viewHolder;
        if (view == null) {
            view = mInflator.inflate(R.layout.gopro_photo_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mediaIcon = (ImageView) view.findViewById(R.id.grid_item_image);
            viewHolder.thumbProgress = (ProgressBar) view.findViewById(R.id.photo_thumb_progress);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Get the media file name and format and set the icon and filename.
        String mediaTitle = mMediaNames.get(i);
        // The checks run in a fixed order: video, then image, then audio. So "CLIP.MOV" is a
        // video, and a name that contains both "MOV" and "JPG" is also treated as video because
        // the video check wins.
        if (mediaTitle.toUpperCase().contains("MP4")
                || mediaTitle.toUpperCase().contains("MPEG4")
                || mediaTitle.toUpperCase().contains("MOV")
                || mediaTitle.toUpperCase().contains("AVI")) {
            viewHolder.mediaIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.video_icon));
            viewHolder.mediaIcon.setVisibility(View.VISIBLE);
            // The progress bar is hidden here because a recycled cell may still show it from an
            // earlier image load.
            viewHolder.thumbProgress.setVisibility(View.GONE);
        }
        else if (mediaTitle.toUpperCase().contains("JPG")
                || mediaTitle.toUpperCase().contains("JPEG")
                || mediaTitle.toUpperCase().contains("PNG")) {
            // The URL is the host from GoProControlManager.address, then a fixed folder path, then
            // the raw file name. Only image types are fetched.
            String imgUrl = "http://" + GoProControlManager.address("10.5.5.9:8080") + "/videos/DCIM/100GOPRO/" + mediaTitle;
            Log.d("getView", "parcour imageUrl " + imgUrl);
            // The bar stays visible until Picasso calls onSuccess or onError below.
            viewHolder.thumbProgress.setVisibility(View.VISIBLE);

            // resize(60, 60) scales the download to 60×60 pixels before it is set into the cell's
            // ImageView.
            getPicasso(context).load(imgUrl).resize(60, 60).into(viewHolder.mediaIcon,
                    new Callback() {
                        @Override
                        public void onSuccess() {
                            viewHolder.thumbProgress.setVisibility(View.GONE);
                            viewHolder.mediaIcon.setVisibility(View.VISIBLE);
                            Log.d(LOG_TAG, "Image loading onSuccess");
                        }
                        @Override
                        public void onError() {
                            // On failure the bar is hidden and the icon shown anyway, keeping
                            // whatever drawable it already had.
                            viewHolder.thumbProgress.setVisibility(View.GONE);
                            viewHolder.mediaIcon.setVisibility(View.VISIBLE);
                        }
                    });
        }
        else if (mediaTitle.toUpperCase().contains("MP3")
                || mediaTitle.toUpperCase().contains("WAV")
                || mediaTitle.toUpperCase().contains("AIFF")
                || mediaTitle.toUpperCase().contains("M4A")
                || mediaTitle.toUpperCase().contains("CAF")) {
            viewHolder.mediaIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.audio_icon));
            viewHolder.mediaIcon.setVisibility(View.VISIBLE);
            viewHolder.thumbProgress.setVisibility(View.GONE);
        }
        else {
            // Unknown types get no drawable set here, so a recycled cell keeps its earlier icon.
            viewHolder.thumbProgress.setVisibility(View.GONE);
            viewHolder.mediaIcon.setVisibility(View.VISIBLE);
            Log.d(LOG_TAG, "Image other ");
        }

        return view;
    }

    /**
     * nodeholder to store the icons of the related media files
     */
    static class ViewHolder {
        ImageView mediaIcon;
        ProgressBar thumbProgress;
    }
}
