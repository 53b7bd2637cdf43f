/*
 * Shows a grid of five profile names. Tapping one hides the grid, shows that profile's
 * gesture-mapping image and starts a muted video that cycles through five gesture clips. The
 * position field links the click handler to the completion handler: the click sets it to 0, and
 * each completed clip uses it to pick the next clip and moves it forward.
 */
package com.belbetra.bixi.fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.belbetra.bixi.R;
import com.belbetra.bixi.adapter.ConfigProfilesGridAdapter;
import com.belbetra.bixi.model.BixiBean;
import com.belbetra.bixi.utils.view.MutedVideoView;

import java.util.ArrayList;

public class ConfigProfilesGridFragment extends Fragment {
    private static final String LOG_TAG = ConfigProfilesGridFragment.class.getSimpleName();

    private GridView gridViewConfigProfiles;

    private String pathVolume;
    private String pathCenterToTop;
    private String pathCenterToLeft;
    private String pathCenterToRight;
    private String pathCenterToBottom;

    private MutedVideoView videoView;
    private ImageView imageView;
    /**
     * Index into the clip cycle. It stays -1 until a grid item is clicked; at -1 the completion
     * handler matches no branch, so no further clip is queued.
     */
    private int position = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.config_profiles_grid_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initValues();

        ArrayList<BixiBean> profilesList = new ArrayList<BixiBean>();
        // The order of this array sets the grid positions, and the click handler's switch relies
        // on it: 0 browser, 1 drivemode, 2 gopro, 3 hudway, 4 music. If this order changes, the
        // switch must change with it.
        String[] menuList = new String[5];
        menuList[0] = getString(R.string.config_browser);
        menuList[1] = getString(R.string.config_drivemode);
        menuList[2] = getString(R.string.config_gopro);
        menuList[3] = getString(R.string.config_hudway);
        menuList[4] = getString(R.string.config_music);

        for (String menuText : menuList) {
            profilesList.add(new BixiBean(menuText));
        }

        gridViewConfigProfiles = (GridView) view.findViewById(R.id.my_bixis_grid_view);
        gridViewConfigProfiles.setVisibility(View.VISIBLE);

        imageView = (ImageView) view.findViewById(R.id.gesture_mapping_image);
        videoView = (MutedVideoView) view.findViewById(R.id.gesture_mapping_video);
        // Loads the first clip of the cycle; the click handler later starts it with position 0.
        videoView.setVideoURI(Uri.parse(pathCenterToRight));

        // Each setVideoURI triggers a new prepare, and this handler starts playback and mutes it
        // with volume 0 on both channels.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mp.setVolume(0, 0);
            }
        });

        // Loops through the gesture videos one after another
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Clip order traced from a click: right plays first with position 0, then left
                // (1), top (2), bottom (3), volume (4), and after the volume clip the right clip
                // loads again and position goes back to 0, so the loop never ends.
                if (position == 0) {
                    videoView.setVideoURI(Uri.parse(pathCenterToLeft));
                    videoView.start();
                    position++;
                } else if (position == 1) {
                    videoView.setVideoURI(Uri.parse(pathCenterToTop));
                    videoView.start();
                    position++;
                } else if (position == 2) {
                    videoView.setVideoURI(Uri.parse(pathCenterToBottom));
                    videoView.start();
                    position++;
                } else if (position == 3) {
                    videoView.setVideoURI(Uri.parse(pathVolume));
                    videoView.start();
                    position++;
                } else if (position == 4) {
                    videoView.setVideoURI(Uri.parse(pathCenterToRight));
                    videoView.start();
                    position = 0;
                }
            }
        });

        ConfigProfilesGridAdapter cfgProfileAdapter = new ConfigProfilesGridAdapter(profilesList);
        gridViewConfigProfiles.setAdapter(cfgProfileAdapter);

        gridViewConfigProfiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Switches from the grid to the mapping view and restarts the clip cycle. The image
            // depends on the tapped item, but the video sequence is the same for all five
            // profiles.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                imageView.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.VISIBLE);
                gridViewConfigProfiles.setVisibility(View.GONE);

                // The click's position parameter hides the field, so the field needs the qualified
                // name; it resets the clip cycle to its start.
                ConfigProfilesGridFragment.this.position = 0;
                videoView.start();

                switch (position) {
                    case 0:
                        imageView.setImageResource(R.drawable.gesture_mapping_browsing);
                        break;
                    case 1:
                        imageView.setImageResource(R.drawable.gesture_mapping_drivemode);
                        break;
                    case 2:
                        imageView.setImageResource(R.drawable.gesture_mapping_gopro);
                        break;
                    case 3:
                        imageView.setImageResource(R.drawable.gesture_mapping_hudway);
                        break;
                    case 4:
                        imageView.setImageResource(R.drawable.gesture_mapping_music);
                        break;
                }
            }
        });
    }

    /**
     * Builds android.resource URIs from the package name and each raw resource id. It needs
     * getActivity, so it runs in onViewCreated, while the fragment is attached, before the video
     * view uses any path.
     */
    private void initValues() {
        pathVolume = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.linear_control;
        pathCenterToTop = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.center_to_top;
        pathCenterToLeft = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.center_to_left;
        pathCenterToRight = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.center_to_right;
        pathCenterToBottom = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.center_to_bottom;
    }
}
