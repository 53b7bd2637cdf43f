/*
 * Runs a five-step wizard that maps hand gestures to actions for one SoundTouch device. The steps
 * are center-to-left, center-to-right, combined-left, combined-right and center-to-bottom. Each
 * step shows one muted, looping clip and ten action icons. Choosing an icon sets currentAction,
 * Next stores that code on the device row and advances, and Skip advances without storing. The
 * Back key walks the steps backwards. currentPosition, currentAction and storedAction are shared
 * by the click handler, the key listener and the step-switching methods, and each step preselects
 * its stored code or a fixed default.
 */
package com.belbetra.bixi.bose.view.fragment;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belbetra.bixi.R;
import com.belbetra.bixi.bose.bean.SoundTouch;
import com.belbetra.bixi.bose.bean.SoundTouch_Table;
import com.belbetra.bixi.utils.ViewUtils;
import com.belbetra.bixi.utils.view.MutedVideoView;
import com.raizlabs.android.dbflow.sql.language.SQLite;

public class BoseSetupFragment extends Fragment {

    /**
     * Bundle key under which newInstance(SoundTouch) stores the device parcel that getBundle reads
     * back in onCreate.
     */
    public static final String ARG_SOUNDTOUCH = "ARG_SOUNDTOUCH";
    @BindView(R.id.com_left_videoview)
    MutedVideoView mComLeftVideoView;
    @BindView(R.id.center_to_left_videoview)
    MutedVideoView mCtLVideoView;
    @BindView(R.id.center_to_right_videoview)
    MutedVideoView mCtRVideoView;
    @BindView(R.id.comb_right_videoview)
    MutedVideoView mComRightVideoView;
    @BindView(R.id.center_to_bottom_videoview)
    MutedVideoView mCtBVideoView;
    @BindView(R.id.gestures_layout)
    RelativeLayout gesturesLayout;

    @BindView(R.id.sync_text)
    TextView syncGesturesText;

    @BindView(R.id.icon_1)
    TextView icon1;
    @BindView(R.id.icon_2)
    TextView icon2;
    @BindView(R.id.icon_3)
    TextView icon3;
    @BindView(R.id.icon_4)
    TextView icon4;
    @BindView(R.id.icon_5)
    TextView icon5;
    @BindView(R.id.icon_6)
    TextView icon6;
    @BindView(R.id.icon_7)
    TextView icon7;
    @BindView(R.id.icon_8)
    TextView icon8;
    @BindView(R.id.icon_9)
    TextView icon9;
    @BindView(R.id.icon_10)
    TextView icon10;

    /**
     * Resource URIs for the five clips, built in initPath once the fragment is attached and used
     * when each step's view is shown.
     */
    private  String pathCenterToLeft;
    private  String pathCenterToRight;
    private  String pathCenterToBottom;
    private  String pathCombLeft;
    private  String pathCombRight;
    /**
     * Step currently shown, 1 to 5. It becomes 6 after Next or Skip on the last step, where the
     * activity is finished. It is also the gesture index passed to saveBoseValues and
     * getStoredValues.
     */
    private int currentPosition = 1;

    /**
     * Action code picked for the current step, where 0 means nothing is picked and Next refuses to
     * continue. The codes are 2, 3, 5, 8 and 9 to 14, matching the icons in clickIcon and
     * setButtons.
     */
    private int currentAction = 0;
    /**
     * Last code read by getStoredValues, where 0 is treated as nothing stored and triggers the
     * step's default action.
     */
    private int storedAction = 0;

    private SoundTouch soundtouch = null;

    public static BoseSetupFragment newInstance() {
        BoseSetupFragment fragment = new BoseSetupFragment();
        return fragment;
    }

    public static BoseSetupFragment newInstance(SoundTouch st){
        BoseSetupFragment fragment = new BoseSetupFragment();
        Bundle b = new Bundle();
        b.putParcelable(ARG_SOUNDTOUCH,st);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * The row with the parcel's id is reloaded, so saved actions come from the database. An
     * unknown id keeps the passed device, so saving stores it. Without the argument soundtouch
     * stays null, yet getStoredValues and saveBoseValues dereference it, so this fragment expects
     * newInstance(SoundTouch).
     */
    private void getBundle(){
        Bundle b = getArguments();
        if(b != null){
            SoundTouch st = b.getParcelable(ARG_SOUNDTOUCH);
            if(st!=null){
                soundtouch = SQLite.select().from(SoundTouch.class).where(SoundTouch_Table.id.eq(st.id)).querySingle();
                if(soundtouch == null) soundtouch = st;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bose_setup, container, false);

        // Resets the wizard to step 1 on every view creation, so a recreated view starts over at
        // the first gesture.
        currentPosition = 1;

        // Binding must run first, because every later init call touches the bound views.
        init(view);

        // initPath must run before initVideo, which parses pathCenterToLeft. initValues needs
        // soundtouch, which onCreate has already set through getBundle.
        initPath();
        initVideo();
        initiateActionsIcons();
        initiateHandsIcons();
        initValues();

        // initiateHandsIcons hid all five clips, so the first step's clip is made visible again
        // here.
        mCtLVideoView.setVisibility(View.VISIBLE);
        gesturesLayout.setVisibility(View.VISIBLE);


        return view;
    }

    private  void init(View view){
        ButterKnife.bind(this, view);
    }

    private  void initPath(){
        pathCenterToLeft = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.centertoleft;
        pathCenterToRight = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.centertoright;
        pathCenterToBottom = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.centertobottom;
        pathCombLeft = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.combleftt;
        pathCombRight = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.combright;
    }

    /**
     * Only the center-to-left view gets its URI here. The other four receive theirs when their
     * step is shown in initRight, initCombLeft, initCombRight or initCenterToBottom.
     */
    private void initVideo(){
        mCtLVideoView.setVideoURI(Uri.parse(pathCenterToLeft));
        mCtLVideoView.requestFocus();
        mCtLVideoView.setKeepScreenOn(true);
        mCtLVideoView.clearFocus();

        // On prepare, each of the five views starts playback, sets both volumes to 0 and loops the
        // clip.
        mCtLVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mp.setVolume(0f,0f);
                mp.setLooping(true);
            }
        });
        mCtLVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.stop();
            }
        });
        mCtRVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mp.setVolume(0f,0f);
                mp.setLooping(true);
            }
        });
        mCtRVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.stop();
            }
        });
        mComLeftVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mp.setVolume(0f,0f);
                mp.setLooping(true);
            }
        });
        mComLeftVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.stop();
            }
        });
        mComRightVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mp.setVolume(0f,0f);
                mp.setLooping(true);
            }
        });
        mComRightVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.stop();
            }
        });
        mCtBVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mp.setVolume(0f,0f);
                mp.setLooping(true);
            }
        });
        mCtBVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.stop();
            }
        });
    }

    /**
     * Sets up step 1: it clears the icon highlights, reads the stored center-to-left action and
     * either restores it or defaults to previous (3).
     */
    private void initValues(){

        initiateActionsIcons();
        getStoredValues(currentPosition);

        syncGesturesText.setText(R.string.action_left_swipe);

        // With nothing stored, previous (3) is preselected, so Next can be pressed without a tap.
        if(storedAction == 0) {
            currentAction = 3;
            ViewUtils.setDrawable(icon3,1,R.drawable.gemusic_previous_on);
        }else{
            setButtons(storedAction);
            currentAction = storedAction;
        }

        icon1.setText(R.string.on_off);
        icon6.setText(R.string.play_pause);
        icon2.setText(R.string.next);
        icon3.setText(R.string.previous);
        icon4.setText(R.string.preset_1);
        icon5.setText(R.string.preset_2);
        icon7.setText(R.string.preset_3);
        icon8.setText(R.string.preset_4);
        icon9.setText(R.string.preset_5);
        icon10.setText(R.string.preset_6);

    }

    /**
     * Highlights the icon for one action code: 2 next, 3 previous, 5 on/off, 8 play/pause, and 9
     * to 14 presets 1 to 6. Other codes, including 0, highlight nothing.
     */
    private  void setButtons(int action){
        switch (action){
            case 2:
                ViewUtils.setDrawable(icon2,1,R.drawable.gemusic_next_on);
                break;
            case 3:
                ViewUtils.setDrawable(icon3,1,R.drawable.gemusic_previous_on);
                break;
            case 5:
                ViewUtils.setDrawable(icon1,1,R.drawable.gemusic_state_on);
                break;
            case 8:
                ViewUtils.setDrawable(icon6,1,R.drawable.gemusic_play_on);
                break;
            case 9:
                ViewUtils.setDrawable(icon4,1,R.drawable.preset_1_on);
                break;
            case 10:
                ViewUtils.setDrawable(icon5,1,R.drawable.preset_2_on);
                break;
            case 11:
                ViewUtils.setDrawable(icon7,1,R.drawable.preset_3_on);
                break;
            case 12:
                ViewUtils.setDrawable(icon8,1,R.drawable.preset_4_on);
                break;
            case 13:
                ViewUtils.setDrawable(icon9,1,R.drawable.preset_5_on);
                break;
            case 14:
                ViewUtils.setDrawable(icon10,1,R.drawable.preset_6_on);
                break;
        }
    }

    /**
     * Advances one step. Example: at position 2 with actionCombinaisonLeft 0, it reads gesture 3
     * and gets 0. It shows the combined-left clip, preselects preset 2 (10) and moves
     * currentPosition to 3. A later Next then saves 10 as gesture 3.
     */
    private void nextView(){

        // Reads the stored code of the step being entered, one ahead of the position, before the
        // branch below switches the view.
        getStoredValues(currentPosition+1);

        Log.d("storedAction", ""+storedAction);
        Log.d("currentposition", ""+currentPosition);

        if(currentPosition == 1) {

            initRight(true);

            if(storedAction == 0) {
                currentAction = 2;
                ViewUtils.setDrawable(icon2,1,R.drawable.gemusic_next_on);
            }else
                currentAction = storedAction ;

            // With storedAction 0 this call does nothing, so the default highlight set just above
            // remains.
            setButtons(storedAction);

        }else if(currentPosition == 2){

            // initCombLeft shows the combined-left clip for step 3, which defaults to preset 2 (10).
            initCombLeft(true);

            if(storedAction == 0) {
                currentAction = 10;
                ViewUtils.setDrawable(icon5,1,R.drawable.preset_2_on);
            }else
                currentAction = storedAction ;

            setButtons(storedAction);

        }else if(currentPosition == 3){

            // initCombRight shows the combined-right clip for step 4, which defaults to preset 1 (9).
            initCombRight(true);

            if(storedAction == 0) {
                currentAction = 9;
                ViewUtils.setDrawable(icon4,1,R.drawable.preset_1_on);
            }else
                currentAction = storedAction ;

            setButtons(storedAction);
        }else if(currentPosition == 4){

            // initCenterToBottom shows the bottom clip for step 5, which defaults to on/off (5).
            initCenterToBottom();

            if(storedAction == 0) {
                currentAction = 5;
                ViewUtils.setDrawable(icon1,1,R.drawable.gemusic_state_on);
            }else
                currentAction = storedAction ;

            setButtons(storedAction);
        }else if(currentPosition == 5){
            // Step 5 is the last one, so Next or Skip here closes the host activity.
            getActivity().finish();
        }

        // Runs after the branches too, so finishing at step 5 leaves currentPosition at 6.
        currentPosition +=1;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The key listener is attached to the root view, which is made focusable in touch mode and
        // focused so that it receives key events.
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Only the release of Back moves the wizard, so one press steps back once
                    // instead of twice.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {

                            // Reads the stored code of the step being returned to, using the
                            // position as it was before the adjustment below.
                            getStoredValues(currentPosition-1);

                            Log.d("currentPosition BACK", ""+currentPosition);

                            // Position 6 occurs only after the last step. It is folded to 5 so
                            // that Back returns from there to step 4.
                            if (currentPosition == 6) {
                                currentPosition = (currentPosition - 1);
                            }

                            // Back on the first step leaves the wizard by finishing the activity.
                            if (currentPosition == 1) {

                                getActivity().finish();

                            } else if (currentPosition == 2) {

                                initLeft();

                                if(storedAction == 0) {
                                    currentAction = 3;
                                    ViewUtils.setDrawable(icon3,1,R.drawable.gemusic_previous_on);
                                }else
                                    currentAction = storedAction ;

                                setButtons(storedAction);

                            } else if (currentPosition == 3) {

                                initRight(false);

                                if(storedAction == 0) {
                                    currentAction = 2;
                                    ViewUtils.setDrawable(icon2,1,R.drawable.gemusic_next_on);
                                }else
                                    currentAction = storedAction ;

                                setButtons(storedAction);

                            } else if (currentPosition == 4) {

                                initCombLeft(false);

                                if(storedAction == 0) {
                                    currentAction = 10;
                                    ViewUtils.setDrawable(icon5,1,R.drawable.preset_2_on);
                                }else
                                    currentAction = storedAction ;

                                setButtons(storedAction);

                            } else if (currentPosition == 5) {

                                initCombRight(false);

                                if(storedAction == 0) {
                                    currentAction = 9;
                                    ViewUtils.setDrawable(icon4,1,R.drawable.preset_1_on);
                                }else
                                    currentAction = storedAction ;

                                setButtons(storedAction);

                            }

                            // After the branch has shown the previous step, the position drops by
                            // one to match it. Example: 4 shows combined-left (step 3) and becomes
                            // 3.
                            currentPosition = (currentPosition - 1);

                        }
                    }
                    // Returns true for every key and action, so the listener consumes them all,
                    // including Back's key-down.
                    return true;
                }
            });
        }
    }

    /**
     * Shows step 4. next is true when coming forward from combined-left and false when coming back
     * from the bottom step, and it picks which clip to stop first.
     */
    private void initCombRight(boolean next){

        if(next){
            mComLeftVideoView.stopPlayback();
            mComLeftVideoView.setKeepScreenOn(false);
            mComLeftVideoView.clearFocus();
            mComLeftVideoView.setVisibility(View.GONE);
        }
        else{
            mCtBVideoView.stopPlayback();
            mCtBVideoView.setVisibility(View.GONE);
        }

        initiateHandsIcons();

        mComRightVideoView.setVisibility(View.VISIBLE);
        mComRightVideoView.setVideoURI(Uri.parse(pathCombRight));
        mComRightVideoView.requestFocus();
        mComRightVideoView.setKeepScreenOn(true);
        mComRightVideoView.clearFocus();

        gesturesLayout.setVisibility(View.VISIBLE);

        // Clears all action highlights. The caller then highlights the stored or default action
        // for this step.
        initiateActionsIcons();

        syncGesturesText.setText(R.string.action_right_com_swipe);
    }

    /**
     * Shows step 5, reached only forwards from step 4, so only the combined-right clip is stopped
     * first.
     */
    private void initCenterToBottom(){
        mComRightVideoView.stopPlayback();
        mComRightVideoView.setVisibility(View.GONE);

        initiateHandsIcons();

        mCtBVideoView.setVisibility(View.VISIBLE);
        mCtBVideoView.setVideoURI(Uri.parse(pathCenterToBottom));
        mCtBVideoView.requestFocus();
        mCtBVideoView.setKeepScreenOn(true);
        mCtBVideoView.clearFocus();

        gesturesLayout.setVisibility(View.VISIBLE);

        initiateActionsIcons();

        syncGesturesText.setText(R.string.action_bottom_swipe);
    }

    /**
     * Shows step 3. next is true when coming forward from center-to-right and false when coming
     * back from combined-right.
     */
    private void initCombLeft(boolean next){
        if(next){
            mCtRVideoView.stopPlayback();
            mCtRVideoView.clearFocus();
            mCtRVideoView.setKeepScreenOn(false);
            mCtRVideoView.setVisibility(View.GONE);
        }
        else{
            mComRightVideoView.stopPlayback();
            mComRightVideoView.clearFocus();
            mComRightVideoView.setKeepScreenOn(false);
            mComRightVideoView.setVisibility(View.GONE);
        }

        initiateHandsIcons();

        mComLeftVideoView.setVisibility(View.VISIBLE);
        mComLeftVideoView.setVideoURI(Uri.parse(pathCombLeft));
        mComLeftVideoView.requestFocus();
        mComLeftVideoView.setKeepScreenOn(true);
        mComLeftVideoView.clearFocus();

        gesturesLayout.setVisibility(View.VISIBLE);

        initiateActionsIcons();

        syncGesturesText.setText(R.string.action_left_com_swipe);
    }

    /**
     * Shows step 2. It is called with true from nextView at step 1 and with false from the Back
     * handler at step 3.
     */
    private void initRight(boolean next){

        if(next){
            mCtRVideoView.stopPlayback();
            mCtRVideoView.clearFocus();
            mCtRVideoView.setKeepScreenOn(false);
            mCtRVideoView.setVisibility(View.GONE);
        }
        else{
            mComLeftVideoView.stopPlayback();
            mComLeftVideoView.clearFocus();
            mComLeftVideoView.setKeepScreenOn(false);
            mComLeftVideoView.setVisibility(View.GONE);
        }

        initiateHandsIcons();

        mCtRVideoView.setVisibility(View.VISIBLE);
        mCtRVideoView.setVideoURI(Uri.parse(pathCenterToRight));
        mCtRVideoView.requestFocus();
        mCtRVideoView.setKeepScreenOn(true);
        mCtRVideoView.clearFocus();

        gesturesLayout.setVisibility(View.VISIBLE);

        initiateActionsIcons();

        syncGesturesText.setText(R.string.action_right_swipe);
    }

    /**
     * Shows step 1 again when Back is pressed on step 2.
     */
    private void initLeft(){

        mCtRVideoView.stopPlayback();
        mCtRVideoView.clearFocus();
        mCtRVideoView.setKeepScreenOn(false);
        mCtRVideoView.setVisibility(View.GONE);

        initiateHandsIcons();

        mCtLVideoView.setVisibility(View.VISIBLE);
        mCtLVideoView.setVideoURI(Uri.parse(pathCenterToLeft));
        mCtLVideoView.requestFocus();
        mCtLVideoView.setKeepScreenOn(true);
        mCtLVideoView.clearFocus();

        gesturesLayout.setVisibility(View.VISIBLE);

        initiateActionsIcons();

        syncGesturesText.setText(R.string.action_left_swipe);
    }

    /**
     * Stops, unfocuses and hides all five clips, so after it the calling step method makes exactly
     * one clip visible.
     */
    private void initiateHandsIcons(){

        mCtLVideoView.stopPlayback();
        mCtLVideoView.clearFocus();
        mCtLVideoView.setKeepScreenOn(false);
        mCtLVideoView.setVisibility(View.GONE);

        mCtRVideoView.stopPlayback();
        mCtRVideoView.clearFocus();
        mCtRVideoView.setKeepScreenOn(false);
        mCtRVideoView.setVisibility(View.GONE);

        mComRightVideoView.stopPlayback();
        mComRightVideoView.clearFocus();
        mComRightVideoView.setKeepScreenOn(false);
        mComRightVideoView.setVisibility(View.GONE);

        mComLeftVideoView.stopPlayback();
        mComLeftVideoView.clearFocus();
        mComLeftVideoView.setKeepScreenOn(false);
        mComLeftVideoView.setVisibility(View.GONE);

        mCtBVideoView.stopPlayback();
        mCtBVideoView.clearFocus();
        mCtBVideoView.setKeepScreenOn(false);
        mCtBVideoView.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        getBundle();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each icon tap resets all icons and selects its action. Tapping the already-selected action
     * clears currentAction to 0 and leaves every icon off.
     */
    @OnClick({R.id.skip_btn, R.id.next_btn, R.id.icon_1, R.id.icon_2, R.id.icon_3, R.id.icon_4,
            R.id.icon_5, R.id.icon_6, R.id.icon_7, R.id.icon_8, R.id.icon_9, R.id.icon_10})
    public void clickIcon(View view) {

        // Icon taps set the top compound drawable directly. The step-switching code uses
        // ViewUtils.setDrawable instead.
        switch(view.getId()){

            case R.id.next_btn:
                // Next needs a picked action. With none, it only shows a toast and the step does
                // not change.
                if(currentAction == 0){
                    Toast.makeText(getActivity(), R.string.select_or_skip,Toast.LENGTH_SHORT).show();
                }else{
                    // Saves under the current position before nextView increments it. Example: at
                    // step 2 with code 2 selected, actionCenterRight becomes 2.
                    saveBoseValues(currentPosition, currentAction);
                    nextView();
                }
                break;

            // Skip moves on without saving, so the step keeps whatever value was stored before.
            case R.id.skip_btn:
                nextView();
                break;

            case R.id.icon_1:
                initiateActionsIcons();
                // On/off uses code 5, and a second tap while 5 is selected clears the selection to
                // 0.
                currentAction = currentAction == 5 ? 0 : 5;
                icon1.setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(getResources(), R.drawable.gemusic_state_on, null), null, null);
                break;

            case R.id.icon_6:
                initiateActionsIcons();
                currentAction = currentAction == 8 ? 0 : 8;
                icon6.setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(getResources(), R.drawable.gemusic_play_on, null), null, null);
                break;

            case R.id.icon_2:
                initiateActionsIcons();
                currentAction = currentAction == 2 ? 0 : 2;
                icon2.setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(getResources(), R.drawable.gemusic_next_on, null), null, null);
                break;

            case R.id.icon_3:
                initiateActionsIcons();
                currentAction= currentAction == 3 ? 0 : 3;
                icon3.setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(getResources(), R.drawable.gemusic_previous_on, null), null, null);
                break;

            case R.id.icon_4:
                initiateActionsIcons();
                currentAction = currentAction == 9 ? 0 : 9;
                icon4.setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(getResources(), R.drawable.preset_1_on, null), null, null);
                break;

            case R.id.icon_5:
                initiateActionsIcons();
                currentAction = currentAction == 10 ? 0 : 10;
                icon5.setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(getResources(), R.drawable.preset_2_on, null), null, null);
                break;

            case R.id.icon_7:
                initiateActionsIcons();
                currentAction = currentAction == 11 ? 0 : 11;
                icon7.setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(getResources(), R.drawable.preset_3_on, null), null, null);
                break;

            case R.id.icon_8:
                initiateActionsIcons();
                currentAction = currentAction == 12 ? 0 : 12;
                icon8.setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(getResources(), R.drawable.preset_4_on, null), null, null);
                break;

            case R.id.icon_9:
                initiateActionsIcons();
                currentAction = currentAction == 13 ? 0 : 13;
                icon9.setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(getResources(), R.drawable.preset_5_on, null), null, null);
                break;

            case R.id.icon_10:
                initiateActionsIcons();
                currentAction = currentAction == 14 ? 0 : 14;
                icon10.setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(getResources(), R.drawable.preset_6_on, null), null, null);
                break;

        }
        // An action tapped off again leaves no icon highlighted.
        if(currentAction == 0) initiateActionsIcons();

    }

    /**
     * Switches all ten action icons to their off drawables. clickIcon, the step methods and
     * initValues call it before highlighting one icon.
     */
    private void initiateActionsIcons(){
        ViewUtils.setDrawable(icon1,1,R.drawable.gemusic_state_off);
        ViewUtils.setDrawable(icon6,1,R.drawable.gemusic_play_off);
        ViewUtils.setDrawable(icon2,1,R.drawable.gemusic_next_off);
        ViewUtils.setDrawable(icon3,1,R.drawable.gemusic_previous_off);
        ViewUtils.setDrawable(icon4,1,R.drawable.preset_1_off);
        ViewUtils.setDrawable(icon5,1,R.drawable.preset_2_off);
        ViewUtils.setDrawable(icon7,1,R.drawable.preset_3_off);
        ViewUtils.setDrawable(icon8,1,R.drawable.preset_4_off);
        ViewUtils.setDrawable(icon9,1,R.drawable.preset_5_off);
        ViewUtils.setDrawable(icon10,1,R.drawable.preset_6_off);
    }

    /**
     * Maps gesture 1 to 5 onto the matching device field, then saves the row. An index outside 1
     * to 5 changes no field but still saves.
     */
    private  void saveBoseValues(int gesture, int action){
        switch (gesture){
            case 1: soundtouch.actionCenterLeft = action;
                Log.d("Save","1: center to left -- " +  action);
                break;
            case 2: soundtouch.actionCenterRight = action;
                Log.d("Save","2: center to right -- " +  action);
                break;
            case 3: soundtouch.actionCombinaisonLeft = action;
                Log.d("Save","3: Combinaison Left -- " +  action);
                break;
            case 4: soundtouch.actionCombinaisonRight = action;
                Log.d("Save","4: Combinaison Right -- " +  action);
                break;
            case 5: Log.d("Save","5: Bottom -- " +  action);
                soundtouch.actionBottom = action;
                break;
            default:
                break;
        }

        // Persists the device row through DBFlow's model save, so the choice survives leaving the
        // wizard.
        soundtouch.save();
        Log.d("BoseSetupFragment: ST", "Saved: " + soundtouch.toString());
    }

    /**
     * Copies the stored code for gesture 1 to 5 into storedAction. Any other index, such as 0 or
     * 6, leaves storedAction at its previous value.
     */
    private void getStoredValues(int gesture){
        switch (gesture){
            case 1: storedAction = soundtouch.actionCenterLeft;
                Log.d("get","1: Center to left -- " +  storedAction);
                break;
            case 2: storedAction = soundtouch.actionCenterRight;
                Log.d("get","2: Center to Right -- " +  storedAction);
                break;
            case 3: storedAction = soundtouch.actionCombinaisonLeft;
                Log.d("get","3: Combinaison Left -- " +  storedAction);
                break;
            case 4: storedAction = soundtouch.actionCombinaisonRight;
                Log.d("get","4: Combinaison Right  -- " +  storedAction);
                break;
            case 5:  storedAction = soundtouch.actionBottom;
                Log.d("get","5: Center to Bottom -- " +  storedAction);
                break;
            default:
                break;
        }
    }

}
