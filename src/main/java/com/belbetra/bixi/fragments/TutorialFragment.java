/*
 * One page of the tutorial built from its arguments. newInstance packs the advice list, the video
 * URI string and the gesture label into a Bundle. onCreateView reads them back to set the label,
 * adds one tutorial_advice_item row per advice, and starts the video once it is prepared.
 * onDestroyView stops playback.
 */
package com.belbetra.bixi.fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbetra.bixi.R;
import com.belbetra.bixi.utils.view.MutedVideoView;

import java.util.ArrayList;

/**
 * One page of the gesture tutorial: the gesture's name, its clip playing muted in a loop, and the
 * advice lines, one under the other.
 */
public class TutorialFragment extends Fragment {

    private static final String ARG_ADVICES = "ARG_ADVICES";
    private static final String ARG_VIDEO_URI = "ARG_VIDEO_URI";
    private static final String ARG_GESTURE_LABEL = "ARG_GESTURE_LABEL";

    private MutedVideoView videoView;

    /**
     * The values travel in the arguments Bundle, so they are still there when the system recreates
     * the fragment.
     */
    public static Fragment newInstance(ArrayList<String> advices, String videoUri, String gestureLabel) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_ADVICES, advices);
        args.putString(ARG_VIDEO_URI, videoUri);
        args.putString(ARG_GESTURE_LABEL, gestureLabel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_page, container, false);
        Bundle args = getArguments();

        TextView gestureLabel = (TextView) view.findViewById(R.id.tutorial_gesture_label);
        gestureLabel.setText(args.getString(ARG_GESTURE_LABEL));

        LinearLayout advicesLayout = (LinearLayout) view.findViewById(R.id.tutorial_advices_layout);
        // The advice list must not be null, because iterating it would throw; an empty list leaves
        // the layout empty.
        for (String advice : args.getStringArrayList(ARG_ADVICES)) {
            // Inflated against advicesLayout for its layout params but not attached, since addView
            // attaches it below.
            TextView adviceView = (TextView) inflater.inflate(R.layout.tutorial_advice_item, advicesLayout, false);
            adviceView.setText(advice);
            advicesLayout.addView(adviceView);
        }

        videoView = (MutedVideoView) view.findViewById(R.id.tutorial_video);
        videoView.setVideoURI(Uri.parse(args.getString(ARG_VIDEO_URI)));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                // Volume 0 on both channels mutes the clip, and looping restarts it each time it
                // ends.
                mp.setVolume(0, 0);
                mp.setLooping(true);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases playback when the view goes, since onCreateView builds a fresh video view every
        // time.
        videoView.stopPlayback();
    }
}
