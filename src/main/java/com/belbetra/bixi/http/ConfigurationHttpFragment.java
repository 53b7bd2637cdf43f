/*
 * Walks the user through four swipe gestures one at a time, collecting a URL, an HTTP method and
 * an optional body for each, and storing them in the "PREF_PROFILE_USER" preferences under keys
 * chosen by the gesture. currentGesture is the shared state that both saveHttpGesture and
 * getHttpGesture switch on, so the two must agree on which gesture number maps to which key
 * suffix. onCreateView wires the views, starts the first video and loads that gesture's stored
 * values. The next button validates and saves before advancing, while skip advances without
 * saving. Each advance swaps the playing video and prompt, then reloads the form for the new
 * gesture.
 */
package com.belbetra.bixi.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbetra.bixi.R;
import com.belbetra.bixi.utils.BixiConstants;
import com.belbetra.bixi.utils.view.MutedVideoView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Four MutedVideoViews share one screen area, and at most one is meant to be visible and playing
 * at a time, switched by cleanScreen.
 */
public class ConfigurationHttpFragment extends Fragment implements View.OnClickListener {

    private TextView controlTv;
    /**
     * Starts at 3 because the first gesture is the one whose video, mLtRVideoView, is loaded in
     * initVideo; valid values are 1 to 4, and other values match no case in the save, load or
     * advance switches.
     */
    private int currentGesture = 3;
    /**
     * Mirrors the checked radio button through the group listener, and is what saveHttpGesture
     * writes as the method code. GET is only the starting value before any check change.
     */
    private int currentAction = BixiConstants.HttpSenderAction.GET;
    private MutedVideoView mLtRVideoView;
    private MutedVideoView mRtLVideoView;
    private MutedVideoView mTtBVideoView;
    private MutedVideoView mBtTVideoView;
    private HttpAdapter valuesAdapter;
    private ArrayList<Map<String, String>> theValuesList;

    @BindView(R.id.base_url_et) EditText theBaseUrl;
    @BindView(R.id.body_tv) TextView theBodyTv;
    @BindView(R.id.body_et) EditText theBody;
    @BindView(R.id.radioGroup) RadioGroup theRadioGroup;
    @BindView(R.id.rb_get) RadioButton theRadioGet;
    @BindView(R.id.rb_delete) RadioButton theRadioDelete;
    @BindView(R.id.rb_post) RadioButton theRadioPost;
    @BindView(R.id.rb_put) RadioButton theRadioPut;


    private View v;

    public ConfigurationHttpFragment() {
    }

    public static ConfigurationHttpFragment newInstance() {
        return new ConfigurationHttpFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_configuration_http, container, false);
        // Binding must happen before init and getHttpGesture, which use the bound fields. The
        // order of the three calls also matters: the radio listener must already be set when
        // getHttpGesture checks a button, so that currentAction follows the stored method.
        ButterKnife.bind(this, v);

        init();
        initVideo();
        getHttpGesture();
        return v;
    }

    private void init() {
        controlTv = (TextView) v.findViewById(R.id.sync_text);
        // Both buttons go to this fragment's onClick, which tells them apart by view id.
        v.findViewById(R.id.next_btn).setOnClickListener(this);
        v.findViewById(R.id.skip_btn).setOnClickListener(this);

        theRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Method codes: 1 = GET, 2 = POST, 3 = DELETE, 4 = PUT
                switch (checkedId){
                    // GET and DELETE hide the body field and its label, while POST and PUT show
                    // them. Only the visibility changes here, and any text already typed in the
                    // body stays in the field.
                    case R.id.rb_get:
                        valuesVisibility(false);
                        currentAction = BixiConstants.HttpSenderAction.GET;
                        break;
                    case R.id.rb_delete:
                        currentAction = BixiConstants.HttpSenderAction.DELETE;
                        valuesVisibility(false);
                        break;
                    case R.id.rb_post:
                        currentAction = BixiConstants.HttpSenderAction.POST;
                        valuesVisibility(true);
                        break;
                    case R.id.rb_put:
                        currentAction = BixiConstants.HttpSenderAction.PUT;
                        valuesVisibility(true);
                        break;
                }
            }
        });
    }

    private void initVideo() {
        // Only the first gesture's video gets a source here. The other three views receive their
        // sources in cleanScreen when their gesture comes up, and each starts playing through the
        // prepared listener registered below.
        String pathCenterToRight = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.center_to_right;
        mTtBVideoView = (MutedVideoView) v.findViewById(R.id.com_left_videoview);
        mRtLVideoView = (MutedVideoView) v.findViewById(R.id.center_to_left_videoview);
        mLtRVideoView = (MutedVideoView) v.findViewById(R.id.center_to_right_videoview);
        mBtTVideoView = (MutedVideoView) v.findViewById(R.id.comb_right_videoview);

        mLtRVideoView.setVideoURI(Uri.parse(pathCenterToRight));
        mLtRVideoView.requestFocus();
        mLtRVideoView.setKeepScreenOn(true);

        mLtRVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts only once the player is prepared, is muted, and loops, so the
                // gesture hint repeats until the screen moves on.
                mp.start();
                mp.setVolume(0, 0);
                mp.setLooping(true);
            }
        });

        mLtRVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.stop();
            }
        });

        mTtBVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mp.setVolume(0, 0);
                mp.setLooping(true);
            }
        });

        mTtBVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.stop();
            }
        });

        mRtLVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mp.setVolume(0, 0);
                mp.setLooping(true);
            }
        });

        mRtLVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.stop();
            }
        });

        mBtTVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mp.setVolume(0, 0);
                mp.setLooping(true);
            }
        });

        mBtTVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.stop();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_btn:
                // -1 is what RadioGroup reports when no button is checked, which happens after
                // setRadioButton clears the group for a gesture with no stored method.
                if (theRadioGroup.getCheckedRadioButtonId() == -1){
                    Toast.makeText(getContext(), "Please select a method", Toast.LENGTH_SHORT).show();
                }else {
                    // Only emptiness is checked. Any non-empty text, including one that is not a
                    // valid URI, passes and is stored as typed.
                    if (theBaseUrl.getText() == null || theBaseUrl.getText().toString().isEmpty()){
                        Toast.makeText(getContext(), "Please set a valid uri", Toast.LENGTH_SHORT).show();
                    }else{
                        // Saving must come before cleanScreen, because cleanScreen changes
                        // currentGesture and the values would otherwise land under the next
                        // gesture's keys. getHttpGesture then loads the new gesture's values.
                        saveHttpGesture();
                        cleanScreen();
                        getHttpGesture();
                    }
                }
                break;
            case R.id.skip_btn:
                // Skip leaves any stored values for this gesture as they were.
                cleanScreen();
                getHttpGesture();
                break;
        }
    }

    /**
     * Writes the URL, method code and body for the current gesture under three keys that share a
     * suffix, for example "_LEFT_RIGHT" for gesture 3. The body is saved whether or not its field
     * is visible, so text left in a hidden body field under GET is still stored. apply commits the
     * whole batch asynchronously.
     */
    private void saveHttpGesture() {
        String uri = theBaseUrl.getText().toString();
        SharedPreferences preferences = getActivity().getSharedPreferences("PREF_PROFILE_USER", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        switch (currentGesture) {
            case 1:
                edit.putString("PREF_PARAM_HTTP_URI_BOTTOM_TOP", uri);
                edit.putInt("PREF_PARAM_HTTP_METHODE_BOTTOM_TOP", currentAction);
                if (theBody.getText() == null || theBody.getText().toString().isEmpty()){
                    // Putting null for a SharedPreferences string removes the key, so a later
                    // getString with a null default returns null and initBody leaves the body
                    // hidden.
                    edit.putString("PREF_PARAM_HTTP_VALUESMAP_BOTTOM_TOP", null);
                }else{
                    edit.putString("PREF_PARAM_HTTP_VALUESMAP_BOTTOM_TOP", theBody.getText().toString());
                }
                break;
            case 2:
                edit.putString("PREF_PARAM_HTTP_URI_RIGHT_LEFT", uri);
                edit.putInt("PREF_PARAM_HTTP_METHODE_RIGHT_LEFT", currentAction);
                if (theBody.getText() == null || theBody.getText().toString().isEmpty()){
                    edit.putString("PREF_PARAM_HTTP_VALUESMAP_RIGHT_LEFT", null);
                }else{
                    edit.putString("PREF_PARAM_HTTP_VALUESMAP_RIGHT_LEFT", theBody.getText().toString());
                }
                break;
            case 3:
                edit.putString("PREF_PARAM_HTTP_URI_LEFT_RIGHT", uri);
                edit.putInt("PREF_PARAM_HTTP_METHODE_LEFT_RIGHT", currentAction);
                if (theBody.getText() == null || theBody.getText().toString().isEmpty()){
                    edit.putString("PREF_PARAM_HTTP_VALUESMAP_LEFT_RIGHT", null);
                }else{
                    edit.putString("PREF_PARAM_HTTP_VALUESMAP_LEFT_RIGHT", theBody.getText().toString());
                }
                break;
            case 4:
                edit.putString("PREF_PARAM_HTTP_URI_TOP_BOTTOM", uri);
                edit.putInt("PREF_PARAM_HTTP_METHODE_TOP_BOTTOM", currentAction);
                if (theBody.getText() == null || theBody.getText().toString().isEmpty()){
                    edit.putString("PREF_PARAM_HTTP_VALUESMAP_TOP_BOTTOM", null);
                }else{
                    edit.putString("PREF_PARAM_HTTP_VALUESMAP_TOP_BOTTOM", theBody.getText().toString());
                }
                break;
        }
        edit.apply();
    }

    /**
     * Shows the body only when there is stored text. For null or empty input, visibility stays as
     * setRadioButton left it.
     */
    private void initBody(String value){
        // An empty string is treated like a missing one.
        if (value == null || value.isEmpty()){
            return;
        }else{
            valuesVisibility(true);
            theBody.setText(value);
        }
    }

    /**
     * Fills the form from the stored values for currentGesture. The fields are cleared first, so a
     * gesture with nothing stored shows blanks rather than the previous gesture's input.
     */
    private void getHttpGesture() {
        theBaseUrl.setText("");
        theBaseUrl.clearComposingText();
        theBody.setText("");
        theBody.clearComposingText();
        SharedPreferences preferences = getActivity().getSharedPreferences("PREF_PROFILE_USER", Context.MODE_PRIVATE);
        switch (currentGesture) {
            case 1:
                // A missing URL comes back as null, and setText(null) shows an empty field.
                theBaseUrl.setText(preferences.getString("PREF_PARAM_HTTP_URI_BOTTOM_TOP", null));
                // setRadioButton runs before initBody so that a stored body is still shown when
                // the method code would hide the field.
                setRadioButton(preferences.getInt("PREF_PARAM_HTTP_METHODE_BOTTOM_TOP", -1));
                initBody(preferences.getString("PREF_PARAM_HTTP_VALUESMAP_BOTTOM_TOP", null));
                break;
            case 2:
                theBaseUrl.setText(preferences.getString("PREF_PARAM_HTTP_URI_RIGHT_LEFT", null));
                // A missing method comes back as -1, which reaches setRadioButton's default branch
                // and leaves no button checked.
                setRadioButton(preferences.getInt("PREF_PARAM_HTTP_METHODE_RIGHT_LEFT", -1));
                initBody(preferences.getString("PREF_PARAM_HTTP_VALUESMAP_RIGHT_LEFT", null));
                break;
            case 3:
                theBaseUrl.setText(preferences.getString("PREF_PARAM_HTTP_URI_LEFT_RIGHT", null));
                setRadioButton(preferences.getInt("PREF_PARAM_HTTP_METHODE_LEFT_RIGHT", -1));
                initBody(preferences.getString("PREF_PARAM_HTTP_VALUESMAP_LEFT_RIGHT", null));
                break;
            case 4:
                theBaseUrl.setText(preferences.getString("PREF_PARAM_HTTP_URI_TOP_BOTTOM", null));
                setRadioButton(preferences.getInt("PREF_PARAM_HTTP_METHODE_TOP_BOTTOM", -1));
                initBody(preferences.getString("PREF_PARAM_HTTP_VALUESMAP_TOP_BOTTOM", null));
                break;
        }
    }

    /**
     * Checking a button also fires the group's listener, so currentAction follows the stored code
     * without being assigned here. For example, a stored value equal to PUT checks theRadioPut,
     * the listener sets currentAction to PUT, and the body is shown.
     */
    private void setRadioButton(int value) {
        switch (value) {
            case BixiConstants.HttpSenderAction.GET:
                valuesVisibility(false);
                theRadioGet.setChecked(true);
                theRadioDelete.setChecked(false);
                theRadioPost.setChecked(false);
                theRadioPut.setChecked(false);
                break;
            case BixiConstants.HttpSenderAction.POST:
                valuesVisibility(true);
                theRadioGet.setChecked(false);
                theRadioDelete.setChecked(false);
                theRadioPost.setChecked(true);
                theRadioPut.setChecked(false);
                break;
            case BixiConstants.HttpSenderAction.DELETE:
                valuesVisibility(false);
                theRadioGet.setChecked(false);
                theRadioDelete.setChecked(true);
                theRadioPost.setChecked(false);
                theRadioPut.setChecked(false);
                break;
            case BixiConstants.HttpSenderAction.PUT:
                valuesVisibility(true);
                theRadioGet.setChecked(false);
                theRadioDelete.setChecked(false);
                theRadioPost.setChecked(false);
                theRadioPut.setChecked(true);
                break;
            default:
                valuesVisibility(false);
                theRadioGet.setChecked(false);
                theRadioDelete.setChecked(false);
                theRadioPost.setChecked(false);
                theRadioPut.setChecked(false);
                // Unchecking the checked button leaves the group reporting it as checked (and its
                // listener setting its method); clearing the group reports none.
                theRadioGroup.clearCheck();
                break;
        }
    }

    // Moves to the next gesture: left-right (3) -> right-left (2) -> top-bottom (4) -> bottom-top (1) -> finish
    private void cleanScreen() {
        switch (currentGesture) {
            case 1:
                // Finishing the activity ends the flow. onClick still calls getHttpGesture
                // afterwards, and it reloads gesture 1's values.
                getActivity().finish();
                break;
            case 2:
                // currentGesture is updated before onClick calls getHttpGesture, so the form is
                // loaded for the gesture being shown. Each branch stops and hides the outgoing
                // video, then shows the incoming view and gives it a source. The prepared listener
                // from initVideo then starts it muted and looping.
                currentGesture = 4;
                controlTv.setText(getString(R.string.action_for_top_to_bottom_swipe));
                mRtLVideoView.stopPlayback();
                mRtLVideoView.setVisibility(View.GONE);
                String pathCenterToBottom = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.center_to_bottom;
                mTtBVideoView.setVisibility(View.VISIBLE);
                mTtBVideoView.setVideoURI(Uri.parse(pathCenterToBottom));
                mTtBVideoView.requestFocus();
                mTtBVideoView.setKeepScreenOn(true);
                break;
            case 3:
                currentGesture = 2;
                controlTv.setText(getString(R.string.action_for_right_to_left_swipe));
                mLtRVideoView.stopPlayback();
                mLtRVideoView.setVisibility(View.GONE);
                String pathCenterToLeft = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.center_to_left;
                mRtLVideoView.setVisibility(View.VISIBLE);
                mRtLVideoView.setVideoURI(Uri.parse(pathCenterToLeft));
                mRtLVideoView.requestFocus();
                mRtLVideoView.setKeepScreenOn(true);
                break;
            case 4:
                currentGesture = 1;
                controlTv.setText(getString(R.string.action_for_bottom_to_top_swipe));
                mTtBVideoView.stopPlayback();
                mTtBVideoView.setVisibility(View.GONE);
                String pathCenterToTop = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.center_to_top;
                mBtTVideoView.setVisibility(View.VISIBLE);
                mBtTVideoView.setVideoURI(Uri.parse(pathCenterToTop));
                mBtTVideoView.requestFocus();
                mBtTVideoView.setKeepScreenOn(true);
                break;
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden body field and label take no layout space.
     */
    private void valuesVisibility(boolean isVisible){
        if (isVisible){
            theBody.setVisibility(View.VISIBLE);
            theBodyTv.setVisibility(View.VISIBLE);
        }else{
            theBody.setVisibility(View.GONE);
            theBodyTv.setVisibility(View.GONE);
        }
    }
}
