/*
 * A FrameLayout holding one ImageButton that toggles a MediaPlayerControl between playing and
 * paused. setMediaPlayer supplies the player, which stays null until then; while it is null, a
 * click does nothing and the button shows the play icon. After each toggle and each new player,
 * updatePausePlay asks isPlaying and swaps the icon to match. setAnchorView moves the whole
 * control into another parent.
 */
package com.belbetra.bixi.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

/**
 * Play/pause control for a media player. setAnchorView places it at the bottom of the given view;
 * its button pauses or resumes the MediaPlayerControl given to setMediaPlayer.
 */
public class VideoControllerView extends FrameLayout {

    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        boolean isFullScreen();

        void toggleFullScreen();
    }

    /**
     * Of the interface, only isPlaying, canPause, pause and start are called in this class.
     */
    private MediaPlayerControl mPlayer;
    private ImageButton mPauseButton;

    public VideoControllerView(Context context) {
        this(context, null);
    }

    public VideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPauseButton = new ImageButton(context);
        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPauseResume();
            }
        });
        addView(mPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Runs before any player is set, so the button starts with the play icon.
        updatePausePlay();
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
    }

    /**
     * Moves the controller into the anchor view, across its width and at its bottom.
     */
    public void setAnchorView(ViewGroup view) {
        // A view may have only one parent, and addView throws if it already has one, so the
        // control is detached first.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // LayoutParams resolves to FrameLayout.LayoutParams because this class extends
        // FrameLayout; the bottom gravity is read by a FrameLayout anchor.
        view.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private void doPauseResume() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            // A player that is playing but cannot pause keeps playing; the icon is still refreshed
            // below.
            if (mPlayer.canPause()) {
                mPlayer.pause();
            }
        } else {
            // Resuming is not gated by any can-check.
            mPlayer.start();
        }
        updatePausePlay();
    }

    private void updatePausePlay() {
        boolean playing = mPlayer != null && mPlayer.isPlaying();
        mPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
