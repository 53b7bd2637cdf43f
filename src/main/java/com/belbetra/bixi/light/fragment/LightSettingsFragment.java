/*
 * Lets the user reorder the lights of one kind by dragging and saves that order on each drop. The
 * argument flag picks Hue lights or, otherwise, every light whose isHue flag is false; those are
 * read in stored position order and bound to a drag list. When a drag ends, each light's place in
 * the list becomes its stored position, and the uniqIDs of the first three go into three
 * preference slots. A muted video loops in the same screen.
 */
package com.belbetra.bixi.light.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbetra.bixi.R;
import com.belbetra.bixi.light.SequenceLightAdapter;
import com.belbetra.bixi.model.Light;
import com.belbetra.bixi.model.Light_Table;
import com.belbetra.bixi.utils.view.MutedVideoView;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LightSettingsFragment extends Fragment {
    /**
     * Argument key read by getBundle; without it isHue stays false.
     */
    public static final String IS_HUE = "IS_HUE";
    private boolean isHue;

    /**
     * Holds Hue or non-Hue lights despite its name; save reads the order from this same list
     * object that is handed to the adapter.
     */
    private List<Light> hueLights;
    private List<String> hueLightsName = new ArrayList<>();
    /**
     * Keyed by light name in getLights, then cleared and keyed by list index ("0", "1", …) in
     * save.
     */
    private Map<String, String> lightUniqIds = new HashMap<>();
    private TextView syncLayout;

    /**
     * The flag travels in the argument bundle, which Android restores when it recreates the
     * fragment.
     */
    public static LightSettingsFragment newInstance(boolean isHue) {

        LightSettingsFragment fragment = new LightSettingsFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_HUE, isHue);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lights_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This text is shown only while a drag is in progress.
        syncLayout = (TextView) view.findViewById(R.id.bottom_sync_hue);
        initVideoView(view);
        // getBundle must run before getLights, because isHue decides which rows are queried.
        getBundle();
        getLights();
        DragListView mDragListView = (DragListView) view.findViewById(R.id.drag_list_view);
        mDragListView.setDragListListener(new DragListView.DragListListener() {
            @Override
            public void onItemDragStarted(int position) {
                syncLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onItemDragging(int itemPosition, float x, float y) {
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                syncLayout.setVisibility(View.GONE);
                // Saves on every drop, even when the item returns to the place it started.
                save();
            }
        });
        mDragListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        SequenceLightAdapter listAdapter = new SequenceLightAdapter(getContext(),
                hueLights, R.layout.item_light_sequence, R.id.burger, false);
        mDragListView.setAdapter(listAdapter, true);
        mDragListView.setCanDragHorizontally(false);
        // The floating view during a drag is filled by MyDragItem from the row that was pressed.
        mDragListView.setCustomDragItem(new MyDragItem(getContext(), R.layout.item_light_sequence));
        listAdapter.notifyDataSetChanged();
    }

    private void getBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            isHue = bundle.getBoolean(IS_HUE);
        }
    }

    private void getLights() {
        Log.d("isHUE", isHue + "");
        if (isHue) {
            // Only id, name and uniqID are selected, so the other fields of these Light objects
            // keep their default values.
            hueLights = SQLite.select(Light_Table.id, Light_Table.name, Light_Table.uniqID).from(Light.class)
                    .where(Light_Table.isHue.eq(true))
                    .orderBy(Light_Table.position, true)
                    .queryList();
        } else {
            // This branch matches isHue false, not isLifx true, so it takes any non-Hue light.
            hueLights = SQLite.select(Light_Table.id, Light_Table.name, Light_Table.uniqID).from(Light.class)
                    .where(Light_Table.isHue.eq(false))
                    .orderBy(Light_Table.position, true)
                    .queryList();
        }
        // Two lights with the same name keep only the later uniqID in the map.
        for (Light hl : hueLights) {
            hueLightsName.add(hl.name);
            lightUniqIds.put(hl.name, hl.uniqID);
        }
        Log.d("isHUE list", hueLights.toString());
    }

    /**
     * Each call stores each light's place in the list as dragged as its position, keys the uniqIDs
     * by that place ("0", "1", ...), then rewrites all three slots from the keys "0", "1" and "2".
     * A missing key gives null, and putString with null removes that preference.
     */
    private void save() {
        // Clearing drops the name keys from getLights, so only index keys remain. With four lights
        // A, B, C, D, slots 1–3 get A, B, C and D is not stored.
        lightUniqIds.clear();
        for (int i = 0; i < hueLights.size(); i++) {
            lightUniqIds.put(String.valueOf(i), hueLights.get(i).uniqID);
            // The listed lights hold only id, name and uniqID, so the full row is loaded to be updated.
            Light light = SQLite.select().from(Light.class).where(Light_Table.id.eq(hueLights.get(i).id)).querySingle();
            light.position = i;
            light.update();
        }

        // Hue lights write to the HUE_LIGHT file and others to LFX_LIGHT; apply commits to memory
        // and writes to disk in the background.
        if (isHue) {
            SharedPreferences sharedPref = getActivity().getApplicationContext().getSharedPreferences("HUE_LIGHT",
                    Context.MODE_PRIVATE);
            android.content.SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("HUE_LIGHT_1", lightUniqIds.get(String.valueOf(0)));
            editor.putString("HUE_LIGHT_2", lightUniqIds.get(String.valueOf(1)));
            editor.putString("HUE_LIGHT_3", lightUniqIds.get(String.valueOf(2)));
            editor.apply();
        } else {
            SharedPreferences sharedPref = getActivity().getApplicationContext().getSharedPreferences("LFX_LIGHT",
                    Context.MODE_PRIVATE);
            android.content.SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("LFX_LIGHT_1", lightUniqIds.get(String.valueOf(0)));
            editor.putString("LFX_LIGHT_2", lightUniqIds.get(String.valueOf(1)));
            editor.putString("LFX_LIGHT_3", lightUniqIds.get(String.valueOf(2)));
            editor.apply();
        }
    }

    /**
     * The video is a raw resource addressed through an android.resource URI built from the package
     * name.
     */
    private void initVideoView(View v) {
        final MutedVideoView mutedVideoView = (MutedVideoView) v.findViewById(R.id.hand_iv);
        mutedVideoView.setVideoURI(Uri.parse("android.resource://"
                + getActivity().getPackageName() + "/" + R.raw.center_to_top));
        mutedVideoView.requestFocus();
        mutedVideoView.setKeepScreenOn(true);
        mutedVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            // Playback starts, is muted by zero volume on both channels, and then is set to loop.
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mp.setVolume(0, 0);
                mp.setLooping(true);
            }
        });
        mutedVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.stop();
            }
        });
    }

    /**
     * Copies the pressed row's image, image background and two texts into the drag view, which
     * gets a light grey background.
     */
    private static class MyDragItem extends DragItem {
        Context mContext;

        MyDragItem(Context context, int layoutId) {
            super(context, layoutId);
            mContext = context;
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            Drawable image = ((ImageView) clickedView.findViewById(R.id.image)).getDrawable();
            CharSequence text = ((TextView) clickedView.findViewById(R.id.text)).getText();
            CharSequence str = ((TextView) clickedView.findViewById(R.id.number)).getText();
            // The image's background is copied separately from its drawable, since a view can show
            // both at once.
            Drawable imageBulb = clickedView.findViewById(R.id.image).getBackground();
            dragView.findViewById(R.id.image).setBackground(imageBulb);
            ((TextView) dragView.findViewById(R.id.text)).setText(text);
            ((TextView) dragView.findViewById(R.id.number)).setText(str);
            ((ImageView) dragView.findViewById(R.id.image)).setImageDrawable(image);

            dragView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.light_grey));
        }
    }
}
