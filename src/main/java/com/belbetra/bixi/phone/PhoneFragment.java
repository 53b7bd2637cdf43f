/*
 * Shows the four configured gesture shortcuts, the LtR, RtL, TtB and BtT blocks. Each block has a
 * contact, a number, an optional message, an action icon and label, and a muted, looping demo
 * video. Views are looked up once in onCreateView through initVar. On every onResume, setValues
 * rereads the PREF_PROFILE_USER preferences to fill each block and show or hide it, and
 * displayOverlay then swaps in an empty-state layout when all four blocks are hidden. Tapping a
 * block reports a fixed action code to the host activity, which must implement
 * OnPhoneFragmentInteractionListener.
 */
package com.belbetra.bixi.phone;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbetra.bixi.R;
import com.belbetra.bixi.utils.view.MutedVideoView;

public class PhoneFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = PhoneFragment.class.getSimpleName();
    /**
     * Set in onAttach and cleared in onDetach; onClick uses it without a null check, so taps are
     * expected only while the fragment is attached.
     */
    private OnPhoneFragmentInteractionListener mListener;

    /**
     * The root of fragment_phone; every view lookup in this class goes through it, so it must be
     * inflated before initVar or displayOverlay runs.
     */
    private View mView;

    //XML
    private View mLtRLayout;
    private View mRtLLayout;
    private View mTtBLayout;
    private View mBtTLayout;

    private ImageView mLtRActionIv;
    private ImageView mRtLActionIv;
    private ImageView mTtBActionIv;
    private ImageView mBtTActionIv;

    private MutedVideoView mLtRActionVideo;
    private MutedVideoView mRtLActionVideo;
    private MutedVideoView mTtBActionVideo;
    private MutedVideoView mBtTActionVideo;

    private TextView mLtRContactTv;
    private TextView mLtRNumberTv;
    private TextView mRtLContactTv;
    private TextView mRtLNumberTv;
    private TextView mTtBContactTv;
    private TextView mTtBNumberTv;
    private TextView mBtTContactTv;
    private TextView mBtTNumberTv;

    private TextView mLtRMessageTv;
    private TextView mRtLMessageTv;
    private TextView mTtBMessageTv;
    private TextView mBtTMessageTv;

    private TextView mLtRActionTv;
    private TextView mRtLActionTv;
    private TextView mTtBActionTv;
    private TextView mBtTActionTv;

    public static PhoneFragment newInstance() {
        PhoneFragment fragment = new PhoneFragment();
        return fragment;
    }

    public PhoneFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, and the settings item that the
        // activity handles would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_phone, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_phone, container, false);
        // initVar must come after inflation because it searches mView.
        initVar();
        return mView;
    }

    // Raw resource ids of the gesture animations
    private static final int RES_GIF_MAKE_CALL = R.raw.phone_gesture_make_call;
    private static final int RES_GIF_MESSAGE = R.raw.phone_gesture_message;
    private static final int RES_GIF_REJECT = R.raw.phone_gesture_reject;
    private static final int RES_GIF_MAKE_ANSWER = R.raw.phone_gesture_answer;
    private void initVar() {
        final String GIF_MAKE_CALL = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getActivity().getPackageName() + "/" + RES_GIF_MAKE_CALL;
        final String GIF_MESSAGE = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getActivity().getPackageName() + "/" + RES_GIF_MESSAGE;
        final String GIF_REJECT = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getActivity().getPackageName() + "/" + RES_GIF_REJECT;
        final String GIF_MAKE_ANSWER = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getActivity().getPackageName() + "/" + RES_GIF_MAKE_ANSWER;

        mLtRLayout = mView.findViewById(R.id.ltrLayout);
        mRtLLayout = mView.findViewById(R.id.rtlLayout);
        mTtBLayout = mView.findViewById(R.id.ttbLayout);
        mBtTLayout = mView.findViewById(R.id.bttLayout);

        mRtLActionIv = (ImageView) mView.findViewById(R.id.rtlImageView);
        mLtRActionIv = (ImageView) mView.findViewById(R.id.ltrImageView);
        mBtTActionIv = (ImageView) mView.findViewById(R.id.bttImageView);
        mTtBActionIv = (ImageView) mView.findViewById(R.id.ttbImageView);

        mLtRContactTv = (TextView) mView.findViewById(R.id.ltrNameValueTextview);
        mRtLContactTv = (TextView) mView.findViewById(R.id.rtlNameValueTextview);
        mTtBContactTv = (TextView) mView.findViewById(R.id.ttbNameValueTextview);
        mBtTContactTv = (TextView) mView.findViewById(R.id.bttNameValueTextview);

        mLtRNumberTv = (TextView) mView.findViewById(R.id.ltrNumberValueTextview);
        mRtLNumberTv = (TextView) mView.findViewById(R.id.rtlNumberValueTextview);
        mTtBNumberTv = (TextView) mView.findViewById(R.id.ttbNumberValueTextview);
        mBtTNumberTv = (TextView) mView.findViewById(R.id.bttNumberValueTextview);

        mLtRMessageTv = (TextView) mView.findViewById(R.id.ltrMessageValueTextview);
        mRtLMessageTv = (TextView) mView.findViewById(R.id.rtlMessageValueTextview);
        mTtBMessageTv = (TextView) mView.findViewById(R.id.ttbMessageValueTextview);
        mBtTMessageTv = (TextView) mView.findViewById(R.id.bttMessageValueTextview);

        mLtRActionTv = (TextView) mView.findViewById(R.id.ltrActionValueTextview);
        mRtLActionTv = (TextView) mView.findViewById(R.id.rtlActionValueTextview);
        mTtBActionTv = (TextView) mView.findViewById(R.id.ttbActionValueTextview);
        mBtTActionTv = (TextView) mView.findViewById(R.id.bttActionValueTextview);

        // The casts require these ids in fragment_phone to be MutedVideoView instances, or a
        // ClassCastException is thrown.
        mLtRActionVideo = (MutedVideoView) mView.findViewById(R.id.ltrVideoView);
        mRtLActionVideo = (MutedVideoView) mView.findViewById(R.id.rtlVideoView);
        mTtBActionVideo = (MutedVideoView) mView.findViewById(R.id.ttbVideoView);
        mBtTActionVideo = (MutedVideoView) mView.findViewById(R.id.bttVideoView);

        //GIF
        mLtRActionVideo.setVideoURI(Uri.parse(GIF_REJECT));
        // Playback starts once the media is prepared; volume is set to 0 on both channels and
        // looping is turned on so the demo repeats silently.
        mLtRActionVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mp.setVolume(0, 0);
                mp.setLooping(true);
            }
        });

        mRtLActionVideo.setVideoURI(Uri.parse(GIF_MESSAGE));
        mRtLActionVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mp.setVolume(0, 0);
                mp.setLooping(true);
            }
        });

        mTtBActionVideo.setVideoURI(Uri.parse(GIF_MAKE_ANSWER));
        mTtBActionVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mp.setVolume(0, 0);
                mp.setLooping(true);
            }
        });

        // The clips pair with the tap codes in onClick: LtR plays reject (3), RtL message (2), TtB
        // answer (4) and BtT make call (1).
        mBtTActionVideo.setVideoURI(Uri.parse(GIF_MAKE_CALL));
        mBtTActionVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mp.setVolume(0, 0);
                mp.setLooping(true);
            }
        });

        // The fragment is the single click listener for all four blocks and tells them apart by
        // view id.
        mLtRLayout.setOnClickListener(this);
        mRtLLayout.setOnClickListener(this);
        mTtBLayout.setOnClickListener(this);
        mBtTLayout.setOnClickListener(this);
    }

    /**
     * Both null and "" count as no value, while a string of spaces counts as a value.
     */
    private boolean hasStringValue(String checkString){
        return checkString != null && !checkString.isEmpty();
    }

    /**
     * Fills each block from one preferences file. Contact and number fall back to null, which
     * blanks their TextViews; a message line is shown only when it has text, and a whole block is
     * shown only when its action code is nonzero, so the default 0 hides it.
     */
    private void setValues() {
        SharedPreferences preferences = getActivity().getSharedPreferences("PREF_PROFILE_USER", Context.MODE_PRIVATE);

        String contact = preferences.getString("PREF_PARAM_CONTACT_LEFT", null);
        // The LEFT preference keys fill the RtL block, and its visibility follows
        // PREF_PARAM_ACTION_RIGHT_LEFT.
        mRtLContactTv.setText(contact);
        String number = preferences.getString("PREF_PARAM_PHONE_LEFT", null);
        mRtLNumberTv.setText(number);
        if (hasStringValue(preferences.getString("PREF_PARAM_MESSAGE_LEFT", null))) {
            mRtLMessageTv.setVisibility(View.VISIBLE);
            mRtLMessageTv.setText(preferences.getString("PREF_PARAM_MESSAGE_LEFT", null));
        }else{
            mRtLMessageTv.setText("");
            mRtLMessageTv.setVisibility(View.GONE);
        }
        // Example: a stored value of 2 shows the block with the SMS icon and label, while a
        // missing key gives 0 and hides the block.
        if(preferences.getInt("PREF_PARAM_ACTION_RIGHT_LEFT", 0) != 0){
            mRtLLayout.setVisibility(View.VISIBLE);
            setAction(preferences.getInt("PREF_PARAM_ACTION_RIGHT_LEFT", 0), mRtLActionIv, mRtLActionTv);
        }else{
            mRtLLayout.setVisibility(View.GONE);
        }

        contact = preferences.getString("PREF_PARAM_CONTACT_RIGHT", null);
        // The RIGHT keys fill the LtR block, driven by PREF_PARAM_ACTION_LEFT_RIGHT.
        mLtRContactTv.setText(contact);
        number = preferences.getString("PREF_PARAM_PHONE_RIGHT", null);
        mLtRNumberTv.setText(number);
        if (hasStringValue(preferences.getString("PREF_PARAM_MESSAGE_RIGHT", null))) {
            mLtRMessageTv.setVisibility(View.VISIBLE);
            mLtRMessageTv.setText(preferences.getString("PREF_PARAM_MESSAGE_RIGHT", null));
        }else{
            mLtRMessageTv.setText(null);
            mLtRMessageTv.setVisibility(View.GONE);
        }
        if(preferences.getInt("PREF_PARAM_ACTION_LEFT_RIGHT", 0) != 0){
            mLtRLayout.setVisibility(View.VISIBLE);
            setAction(preferences.getInt("PREF_PARAM_ACTION_LEFT_RIGHT", 0), mLtRActionIv, mLtRActionTv);
        }else{
            mLtRLayout.setVisibility(View.GONE);
        }

        contact = preferences.getString("PREF_PARAM_CONTACT_TOP", null);
        // The TOP keys fill the BtT block, driven by PREF_PARAM_ACTION_BOTTOM_TOP.
        mBtTContactTv.setText(contact);
        number = preferences.getString("PREF_PARAM_PHONE_TOP", null);
        mBtTNumberTv.setText(number);
        if (hasStringValue(preferences.getString("PREF_PARAM_MESSAGE_TOP", null))) {
            mBtTMessageTv.setVisibility(View.VISIBLE);
            mBtTMessageTv.setText(preferences.getString("PREF_PARAM_MESSAGE_TOP", null));
        }else{
            mBtTMessageTv.setText("");
            mBtTMessageTv.setVisibility(View.GONE);
        }
        if(preferences.getInt("PREF_PARAM_ACTION_BOTTOM_TOP", 0) != 0){
            mBtTLayout.setVisibility(View.VISIBLE);
            setAction(preferences.getInt("PREF_PARAM_ACTION_BOTTOM_TOP", 0), mBtTActionIv, mBtTActionTv);
        }else{
            mBtTLayout.setVisibility(View.GONE);
        }


        contact = preferences.getString("PREF_PARAM_CONTACT_BOTTOM", null);
        // The BOTTOM keys fill the TtB block, driven by PREF_PARAM_ACTION_TOP_BOTTOM.
        mTtBContactTv.setText(contact);
        number = preferences.getString("PREF_PARAM_PHONE_BOTTOM", null);
        mTtBNumberTv.setText(number);
        if (hasStringValue(preferences.getString("PREF_PARAM_MESSAGE_BOTTOM", null))) {
            mTtBMessageTv.setVisibility(View.VISIBLE);
            mTtBMessageTv.setText(preferences.getString("PREF_PARAM_MESSAGE_BOTTOM", null));
        }else{
            mTtBMessageTv.setText("");
            mTtBMessageTv.setVisibility(View.GONE);
        }
        if(preferences.getInt("PREF_PARAM_ACTION_TOP_BOTTOM", 0) != 0){
            mTtBLayout.setVisibility(View.VISIBLE);
            setAction(preferences.getInt("PREF_PARAM_ACTION_TOP_BOTTOM", 0), mTtBActionIv, mTtBActionTv);
        }else{
            mTtBLayout.setVisibility(View.GONE);
        }
    }

    // 1 = make call, 2 = send SMS, 3 = reject call, 4 = accept call, 5 = OK Google
    private void setAction(int actionType, ImageView imageView, TextView textView) {
        // A code outside 1 to 5 matches no case, so the icon and label keep whatever they showed
        // before, such as the layout defaults or the previous call's values.
        switch (actionType) {
            case 1:
                imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.action_call_make_off, null));
                textView.setText(R.string.phone_make_call);
                break;
            case 2:
                imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.action_call_sms_off, null));
                textView.setText(R.string.phone_send_sms);
                break;
            case 3:
                imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.action_call_reject_off, null));
                textView.setText(R.string.phone_reject_call);
                break;
            case 4:
                imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.action_call_accept_off, null));
                textView.setText(R.string.phone_accept_call);
                break;
            case 5:
                imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.action_call_google_off, null));
                textView.setText(R.string.phone_ok_google);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the configuration screen, so saved
        // changes appear at once. setValues must run first because displayOverlay reads the
        // visibilities it sets.
        setValues();
        displayOverlay();
    }

    private void displayOverlay() {
        // The empty-state layout replaces the data layout only when all four blocks are GONE; one
        // block with a nonzero action code is enough to show the data layout.
        if (mTtBLayout.getVisibility() == View.GONE
                && mBtTLayout.getVisibility() == View.GONE
                && mLtRLayout.getVisibility() == View.GONE
                && mRtLLayout.getVisibility() == View.GONE) {
            mView.findViewById(R.id.data_phone_layout).setVisibility(View.GONE);
            mView.findViewById(R.id.empty_phone_layout).setVisibility(View.VISIBLE);
        } else {
            mView.findViewById(R.id.empty_phone_layout).setVisibility(View.GONE);
            mView.findViewById(R.id.data_phone_layout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // The code sent depends only on which block was tapped, not on the action stored in
        // preferences: LtR sends 3, RtL 2, TtB 4 and BtT 1.
        switch (view.getId()) {
            case R.id.ltrLayout :
                mListener.onActionSelected(3);
                break;
            case R.id.rtlLayout :
                mListener.onActionSelected(2);
                break;
            case R.id.ttbLayout :
                mListener.onActionSelected(4);
                break;
            case R.id.bttLayout :
                mListener.onActionSelected(1);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the callback interface; if it does not, attaching fails
        // with a ClassCastException that names the context.
        try {
            mListener = (OnPhoneFragmentInteractionListener) context;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnContactsInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the fragment from holding the activity after detaching.
        mListener = null;
    }

    /**
     * Implemented by the host activity to receive the action code of a tapped block.
     */
    public interface OnPhoneFragmentInteractionListener {
        void onActionSelected(int actionID);
    }
}
