/*
 * Walks the user through choosing a phone action for each of four swipe gestures and stores each
 * choice in the "PREF_PROFILE_USER" shared preferences. currentGesture starts at 3, and
 * cleanScreen advances it 3 → 2 → 4 → 1 before asking PhoneActivity to pop this fragment. At each
 * step it swaps the muted, looping demo video and the label, and getPhoneGesture loads that
 * gesture's saved action, contact and message into the widgets. The five action icons toggle
 * currentAction through onClick and setAction, and the next button checks the choice and writes it
 * with savePhoneGesture before advancing. A contact is picked through ContactFragment; setContact
 * then restarts a CursorLoader whose onLoadFinished fills in the name and number, showing a dialog
 * when the contact has several numbers.
 */
package com.belbetra.bixi.phone;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belbetra.bixi.R;
import com.belbetra.bixi.utils.BixiUtils;
import com.belbetra.bixi.utils.view.MutedVideoView;

/**
 * Acts as the loader callback for the contact query and as the single click listener for every
 * button it wires up in init.
 */
public class ConfigurationPhoneFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    public static final String TAG = ConfigurationPhoneFragment.class.getSimpleName();
    /**
     * Gesture being configured, 1 to 4. It starts at 3, the first step of the order cleanScreen
     * follows, and it selects which set of preference keys is read and written.
     */
    private int currentGesture = 3;
    /**
     * Selected action: 0 means none, and onClick maps icon_1 to 1, icon_4 to 2, icon_3 to 3,
     * icon_2 to 4 and icon_5 to 5. setAction assigns it as well, so loading stored settings
     * replaces any unsaved selection.
     */
    private int currentAction = 0;

    private TextView actionOkGoogle, actionMakeCallIv, actionAcceptCallIv, actionRejectIv, actionTextSmsIv, controlTv;
    private TextView mNameTv;
    /**
     * Its text decides in onClick whether actions 1 and 2 may be saved.
     */
    private TextView mNumberTv;
    private EditText mMessageEt;
    private View changeBtn;
    private View contactLayout;
    private View contactButton;
    private View acceptCallInfo;
    private View subContactLayout;
    /**
     * Contact set by setContact. onCreateLoader queries it, and onLoadFinished uses its last path
     * segment as the contact id.
     */
    private Uri mContactUri;
    /**
     * Arguments key that carries an unsaved action across onPause and onResume, so leaving the
     * screen (for example to ContactFragment) does not lose the selection.
     */
    private static final String STATE_ACTION = "STATE_ACTION";

    private MutedVideoView mBtTVideoView;
    private MutedVideoView mTtBVideoView;
    private MutedVideoView mLtRVideoView;
    private MutedVideoView mRtLVideoView;

    /**
     * Numbers of the last loaded contact when it has more than one; the choice dialog lists them.
     */
    private String[] numbers;

    /**
     * Gives each instance a non-null arguments bundle, which onPause writes to without a null
     * check.
     */
    public ConfigurationPhoneFragment() {
        setArguments(new Bundle());
    }

    public static ConfigurationPhoneFragment newInstance() {
        return new ConfigurationPhoneFragment();
    }

    /**
     * Starts the flow at the given gesture instead of 3, and onCreateView applies it; passing 0
     * behaves like newInstance().
     */
    public static ConfigurationPhoneFragment newInstance(int gesture) {
        ConfigurationPhoneFragment f = new ConfigurationPhoneFragment();
        Bundle b = new Bundle();
        b.putInt("GESTURE", gesture);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        Bundle b = getArguments();
        if (null != b) {
            // getInt returns 0 when "GESTURE" is absent, and onCreateView treats 0 as no requested
            // gesture.
            paramGesture = b.getInt("GESTURE");
            Log.d("paramGesture", paramGesture + "");
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Saved here because onResume first calls getPhoneGesture, which overwrites currentAction
        // with the stored value; onResume then re-applies this one.
        getArguments().putInt(STATE_ACTION, currentAction);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so a requested paramGesture is already in currentGesture when
        // its stored settings load.
        getPhoneGesture(currentGesture);
        // Example: the user selects action 2 and opens ContactFragment. onPause stores 2, the
        // stored settings (say action 0) load above, then 2 is re-applied and the key reset to 0,
        // so a later resume uses only stored settings. An action of 0 is never restored, because 0
        // also means absent.
        if (getArguments() != null && getArguments().getInt(STATE_ACTION) != 0) {
            setAction(getArguments().getInt(STATE_ACTION));
            getArguments().putInt(STATE_ACTION, 0);
        }
    }

    /**
     * Gesture requested through newInstance(int); 0 means none was given.
     */
    int paramGesture = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_configuration_phone, container, false);
        // init must run first because initVideo, cleanScreen and initScreen use the views it
        // finds.
        init(v);
        initVideo(v);
        // cleanScreen hides the contact and message widgets. On a fresh instance currentGesture is
        // 3, so it also moves to gesture 2 and loads that gesture's settings; the next two lines
        // then replace the gesture with paramGesture and show its video.
        if (paramGesture != 0) {
            cleanScreen();
            currentGesture = paramGesture;
            initScreen();
        }

        return v;
    }

    /**
     * Finds the views and makes this fragment the listener for the five action icons and the
     * contact, change, next and skip buttons.
     */
    private void init(View v) {
        controlTv = (TextView) v.findViewById(R.id.sync_text);
        mNameTv = (TextView) v.findViewById(R.id.nameValueTextview);
        mNumberTv = (TextView) v.findViewById(R.id.numberValueTextview);
        mMessageEt = (EditText) v.findViewById(R.id.messageEditText);
        actionMakeCallIv = (TextView) v.findViewById(R.id.icon_1);
        actionAcceptCallIv = (TextView) v.findViewById(R.id.icon_2);
        actionRejectIv = (TextView) v.findViewById(R.id.icon_3);
        actionTextSmsIv = (TextView) v.findViewById(R.id.icon_4);
        actionOkGoogle = (TextView) v.findViewById(R.id.icon_5);

        contactLayout = v.findViewById(R.id.contactLayout);
        contactButton = v.findViewById(R.id.contactButton);
        contactButton.setOnClickListener(this);
        actionRejectIv.setOnClickListener(this);
        actionTextSmsIv.setOnClickListener(this);
        actionOkGoogle.setOnClickListener(this);
        actionMakeCallIv.setOnClickListener(this);
        actionAcceptCallIv.setOnClickListener(this);

        v.findViewById(R.id.next_btn).setOnClickListener(this);
        v.findViewById(R.id.skip_btn).setOnClickListener(this);
        changeBtn = v.findViewById(R.id.change_btn);

        // setAction makes this visible for action 4 and hides it for actions 1, 2, 3 and 5.
        acceptCallInfo = v.findViewById(R.id.accept_info_tv);

        subContactLayout = v.findViewById(R.id.contact_layout);


        changeBtn.setOnClickListener(this);
    }

    /**
     * Sets up the four demo videos. Each prepared listener starts playback muted and looping, so a
     * video runs as soon as setVideoURI has loaded it. Only the left-to-right view gets a URI
     * here, matching the default gesture 3; the others get theirs when cleanScreen or initScreen
     * selects their gesture.
     */
    private void initVideo(View v) {
        String pathCenterToRight = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.center_to_right;
        mTtBVideoView = (MutedVideoView) v.findViewById(R.id.com_left_videoview);
        mRtLVideoView = (MutedVideoView) v.findViewById(R.id.center_to_left_videoview);
        mLtRVideoView = (MutedVideoView) v.findViewById(R.id.center_to_right_videoview);
        mBtTVideoView = (MutedVideoView) v.findViewById(R.id.comb_right_videoview);


        // The URI is built from the package name and raw resource id, so the video is read from
        // the app's own resources.
        mLtRVideoView.setVideoURI(Uri.parse(pathCenterToRight));
        mLtRVideoView.requestFocus();
        mLtRVideoView.setKeepScreenOn(true);
        mLtRVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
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

    /**
     * Clean the fields for the current Configuration and move on to the next gesture
     */
    private void cleanScreen() {
        // Starts the next gesture blank; getPhoneGesture shows these widgets again when that
        // gesture has a stored action.
        mNameTv.setVisibility(View.GONE);
        contactButton.setVisibility(View.GONE);
        subContactLayout.setVisibility(View.GONE);
        changeBtn.setVisibility(View.GONE);
        mMessageEt.setVisibility(View.GONE);
        // Each case stops and hides the outgoing gesture's video, shows and loads the next one,
        // sets its label and loads its stored settings. Gesture 1 is the last, so it leaves
        // currentGesture unchanged and pops the fragment; values outside 1 to 4 only hide the
        // widgets.
        switch (currentGesture) {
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

                // Called after currentGesture changes so the new gesture's stored settings load,
                // not the old one's.
                getPhoneGesture(currentGesture);
                break;
            case 1:
                ((PhoneActivity) getActivity()).popFragment();
                break;
            case 2:
                currentGesture = 4;
                controlTv.setText(getString(R.string.action_for_top_to_bottom_swipe));
                mRtLVideoView.stopPlayback();
                mRtLVideoView.setVisibility(View.GONE);

                String pathCenterToBottom = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.center_to_bottom;
                mTtBVideoView.setVisibility(View.VISIBLE);
                mTtBVideoView.setVideoURI(Uri.parse(pathCenterToBottom));
                mTtBVideoView.requestFocus();
                mTtBVideoView.setKeepScreenOn(true);

                getPhoneGesture(currentGesture);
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

                getPhoneGesture(currentGesture);
                break;
            default:
                break;


        }
    }

    /**
     * Init the configuration screen for the current gesture
     */
    private void initScreen() {

        // Toggles which video is visible, gives it its URI and sets the label. The URI is set again
        // because cleanScreen may have stopped that video or not loaded it.
        String path = "android.resource://" + getActivity().getPackageName() + "/";
        // Hides the three other videos rather than one, because the previous gesture is not known
        // here. Unlike cleanScreen, it neither stops playback nor loads stored settings; the
        // getPhoneGesture call in onResume does the loading.
        switch (currentGesture) {
            case 1:
                controlTv.setText(getString(R.string.action_for_bottom_to_top_swipe));
                mBtTVideoView.setVisibility(View.VISIBLE);
                mBtTVideoView.setVideoURI(Uri.parse(path + R.raw.center_to_top));
                mLtRVideoView.setVisibility(View.GONE);
                mRtLVideoView.setVisibility(View.GONE);
                mTtBVideoView.setVisibility(View.GONE);
                break;
            case 2:
                controlTv.setText(getString(R.string.action_for_right_to_left_swipe));
                mRtLVideoView.setVisibility(View.VISIBLE);
                mRtLVideoView.setVideoURI(Uri.parse(path + R.raw.center_to_left));
                mLtRVideoView.setVisibility(View.GONE);
                mTtBVideoView.setVisibility(View.GONE);
                mBtTVideoView.setVisibility(View.GONE);
                break;
            case 3:
                controlTv.setText(getString(R.string.action_for_left_to_right_swipe));
                mLtRVideoView.setVisibility(View.VISIBLE);
                mLtRVideoView.setVideoURI(Uri.parse(path + R.raw.center_to_right));
                mTtBVideoView.setVisibility(View.GONE);
                mRtLVideoView.setVisibility(View.GONE);
                mBtTVideoView.setVisibility(View.GONE);
                break;
            case 4:
                controlTv.setText(getString(R.string.action_for_top_to_bottom_swipe));
                mTtBVideoView.setVisibility(View.VISIBLE);
                mTtBVideoView.setVideoURI(Uri.parse(path + R.raw.center_to_bottom));
                mLtRVideoView.setVisibility(View.GONE);
                mRtLVideoView.setVisibility(View.GONE);
                mBtTVideoView.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next_btn:
                // Example: action 1 with an empty number shows select_or_skip_contact and saves
                // nothing; action 4 saves without any contact; no action shows select_or_skip.
                if (currentAction != 0) {
                    // Only actions 1 and 2 need a number; for the other actions the number field
                    // is not checked.
                    if ((currentAction != 2 && currentAction != 1) || mNumberTv.getText().length() != 0) {
                        String message;
                        // An empty field falls back to the hint. Action 2 or 3 with nothing typed
                        // therefore stores the driving_call_later text. For other actions the hint
                        // is whatever clearEditText last set, which is "" after it has run for
                        // that action.
                        if (mMessageEt.getText() != null && mMessageEt.getText().length() > 0) {
                            message = mMessageEt.getText().toString();
                        } else {
                            message = mMessageEt.getHint().toString();
                        }
                        // Saving must come before cleanScreen, which changes currentGesture and so
                        // the keys used.
                        savePhoneGesture(currentGesture, mNameTv.getText().toString(), mNumberTv.getText().toString(), message);
                        cleanScreen();
                    } else {
                        Toast.makeText(getContext(), R.string.select_or_skip_contact, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), R.string.select_or_skip, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.skip_btn:
                // Skipping advances without writing, so the gesture keeps whatever was stored for
                // it before.
                cleanScreen();
                break;

            case R.id.icon_1:
                // Tapping the selected icon again deselects it, back to 0. clearEditText runs
                // first, and setAction then adjusts the remaining widgets and highlights the icon.
                // The cases below follow the same pattern for their own action number.
                currentAction = currentAction == 1 ? 0 : 1;
                clearEditText(currentAction);
                setAction(currentAction);
                break;

            case R.id.icon_2:
                currentAction = currentAction == 4 ? 0 : 4;
                clearEditText(currentAction);
                setAction(currentAction);
                break;

            case R.id.icon_3:
                currentAction = currentAction == 3 ? 0 : 3;
                clearEditText(currentAction);
                setAction(currentAction);
                break;

            case R.id.icon_4:
                currentAction = currentAction == 2 ? 0 : 2;
                clearEditText(currentAction);
                setAction(currentAction);
                break;

            case R.id.icon_5:
                currentAction = currentAction == 5 ? 0 : 5;
                clearEditText(currentAction);
                setAction(currentAction);
                break;
            case R.id.contactButton:
            case R.id.change_btn:
                ((PhoneActivity) getActivity()).pushFragment(ContactFragment.newInstance());
                break;
        }
    }

    @SuppressWarnings("unused")
    private void getMessage() {

        SharedPreferences settings = getActivity().getSharedPreferences("PREF_PROFILE_USER", Context.MODE_PRIVATE);
        switch (currentGesture) {
            case 1:
                mNameTv.setText(settings.getString("PREF_PARAM_CONTACT_TOP", null));
                mNumberTv.setText(settings.getString("PREF_PARAM_PHONE_TOP", null));
                mMessageEt.setText(settings.getString("PREF_PARAM_MESSAGE_TOP", null));
                break;
            case 2:
                mNameTv.setText(settings.getString("PREF_PARAM_CONTACT_LEFT", null));
                mNumberTv.setText(settings.getString("PREF_PARAM_PHONE_LEFT", null));
                mMessageEt.setText(settings.getString("PREF_PARAM_MESSAGE_LEFT", null));
                break;
            case 3:
                mNameTv.setText(settings.getString("PREF_PARAM_CONTACT_RIGHT", null));
                mNumberTv.setText(settings.getString("PREF_PARAM_PHONE_RIGHT", null));
                mMessageEt.setText(settings.getString("PREF_PARAM_MESSAGE_RIGHT", null));
                break;
            case 4:
                mNameTv.setText(settings.getString("PREF_PARAM_CONTACT_BOTTOM", null));
                mNumberTv.setText(settings.getString("PREF_PARAM_PHONE_BOTTOM", null));
                mMessageEt.setText(settings.getString("PREF_PARAM_MESSAGE_BOTTOM", null));
                break;

        }
    }

    /**
     * This interface defines constants for the Cursor and CursorLoader, based on constants defined in the
     * {@link ContactsContract.Contacts} class.
     */
    public interface ContactDetailQuery {
        // An identifier for the loader
        int QUERY_ID = 1;

        /**
         * Built once when the interface is initialized; its column order must match ID and
         * DISPLAY_NAME below.
         */
        @SuppressLint("InlinedApi")
        String[] PROJECTION = buildProjection();

        /**
         * Chooses the display-name column by API level through BixiUtils.hasHoneycomb; both
         * choices keep it at index 1.
         */
        static String[] buildProjection() {
            return new String[]{
                    ContactsContract.Data._ID,
                    BixiUtils.hasHoneycomb() ? ContactsContract.Contacts.DISPLAY_NAME_PRIMARY : ContactsContract.Contacts.DISPLAY_NAME

            };
        }

        /**
         * Column indexes into PROJECTION, used with Cursor.getString in onLoadFinished.
         */
        int ID = 0;
        int DISPLAY_NAME = 1;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Uses mContactUri, which setContact assigns before restarting this loader, and reads only
        // the id and display-name columns.
        return new CursorLoader(getActivity(),
                mContactUri, ContactDetailQuery.PROJECTION, null, null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // An empty result leaves the name and number as they were, but the contact widgets below
        // are shown either way.
        if (data.moveToFirst()) {
            Log.d("cursor", data.getString(ContactDetailQuery.DISPLAY_NAME));
            mNameTv.setText("");
            String contactName = data.getString(ContactDetailQuery.DISPLAY_NAME);
            mNameTv.setText(contactName);
            // The URI's last path segment is the CONTACT_ID value in the phone query below.
            String contactId = String.valueOf(mContactUri.getLastPathSegment());
            // Get all phone numbers.
            Cursor phones = getActivity().getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? ",
                    new String[]{contactId}, null
            );
            if (phones != null) {
                final int columnIndex = phones.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Phone.NUMBER);
                // With several numbers, a dialog lets the user choose, and mNumberTv keeps its
                // previous text until a row is picked. With one number it is set directly; with
                // none, nothing changes.
                if (phones.getCount() > 1) {
                    numbers = new String[phones.getCount()];
                    int cpt = 0;
                    while (phones.moveToNext()) {
                        String number = phones.getString(columnIndex);
                        numbers[cpt] = number;
                        cpt++;
                    }
                    // Closed before the dialog is shown, because the numbers are already copied
                    // into the array.
                    phones.close();
                    Dialog mPhoneNumberDialog = createDialog(numbers);
                    mPhoneNumberDialog.show();
                } else {
                    try {
                        if (phones.moveToFirst()) {
                            String number = phones.getString(columnIndex);
                            mNumberTv.setText(number);
                        }
                    } finally {
                        phones.close();
                    }
                }
            }
        }
        mNameTv.setVisibility(View.VISIBLE);
        contactButton.setVisibility(View.GONE);
        subContactLayout.setVisibility(View.VISIBLE);
        changeBtn.setVisibility(View.VISIBLE);
        // Re-applies the message field state for the current action now that the contact widgets
        // are shown.
        clearEditText(currentAction);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Each row is one number, and tapping a row copies numbers[which] into mNumberTv. For example,
     * row 1 of {"555", "777"} sets "777".
     */
    private Dialog createDialog(final String[] numbers) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.pick_number));
        builder.setItems(numbers, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mNumberTv.setText(numbers[which]);
            }
        });

        return builder.create();
    }


    /**
     * Stores the picked contact and reloads its details. On Honeycomb and later the URI is used as
     * given; before that, lookupContact resolves it through the content resolver.
     */
    public void setContact(Uri contactLookupUri) {
        if (BixiUtils.hasHoneycomb()) {
            mContactUri = contactLookupUri;
        } else {
            mContactUri = ContactsContract.Contacts.lookupContact(getActivity().getContentResolver(), contactLookupUri);
        }
        // Restart rather than init, so picking another contact queries again instead of reusing
        // the previous result.
        getLoaderManager().restartLoader(ContactDetailQuery.QUERY_ID, null, this);
    }


    /**
     * Restarts the loader if it has been reset, otherwise initializes it.
     */
    public static <T> void initLoader(int loaderId, Bundle args,
                                      LoaderManager.LoaderCallbacks<T> callback, LoaderManager loaderManager) {
        // A loader that exists but has been reset is restarted with the given args. Otherwise
        // initLoader creates the loader, or keeps an existing one, in which case the new args are
        // not applied.
        Loader<T> loader = loaderManager.getLoader(loaderId);
        if (loader != null && loader.isReset()) {
            loaderManager.restartLoader(loaderId, args, callback);
        } else {
            loaderManager.initLoader(loaderId, args, callback);
        }
    }

    /**
     * The currentGesture parameter picks the key set, while currentAction comes from the field.
     * Name and number are kept only for actions 1 and 2 and are written as null otherwise, which
     * removes those keys. Example: gesture 3 with action 3 and nothing typed stores PHONE_RIGHT
     * and CONTACT_RIGHT as null, MESSAGE_RIGHT as the hint text and ACTION_LEFT_RIGHT as 3.
     */
    private void savePhoneGesture(int currentGesture, String name, String phoneNumber, String message) {
        SharedPreferences settings = getActivity().getSharedPreferences("PREF_PROFILE_USER", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        switch (currentGesture) {
            case 1:
                if (currentAction == 2 || currentAction == 1) {
                    prefsEditor.putString("PREF_PARAM_PHONE_TOP", phoneNumber);
                    prefsEditor.putString("PREF_PARAM_CONTACT_TOP", name);
                } else {
                    prefsEditor.putString("PREF_PARAM_PHONE_TOP", null);
                    prefsEditor.putString("PREF_PARAM_CONTACT_TOP", null);
                }

                prefsEditor.putString("PREF_PARAM_MESSAGE_TOP", message);
                // Action keys name the swipe direction while the text keys name one side (gesture
                // 1 uses ACTION_BOTTOM_TOP with the _TOP keys); getPhoneGesture and getMessage
                // must use the same pairing.
                prefsEditor.putInt("PREF_PARAM_ACTION_BOTTOM_TOP", currentAction);
                break;

            case 2:

                if (currentAction == 2 || currentAction == 1) {
                    prefsEditor.putString("PREF_PARAM_PHONE_LEFT", phoneNumber);
                    prefsEditor.putString("PREF_PARAM_CONTACT_LEFT", name);
                } else {
                    prefsEditor.putString("PREF_PARAM_PHONE_LEFT", null);
                    prefsEditor.putString("PREF_PARAM_CONTACT_LEFT", null);
                }
                prefsEditor.putString("PREF_PARAM_MESSAGE_LEFT", message);
                prefsEditor.putInt("PREF_PARAM_ACTION_RIGHT_LEFT", currentAction);
                break;

            case 3:

                if (currentAction == 2 || currentAction == 1) {
                    prefsEditor.putString("PREF_PARAM_PHONE_RIGHT", phoneNumber);
                    prefsEditor.putString("PREF_PARAM_CONTACT_RIGHT", name);
                } else {
                    prefsEditor.putString("PREF_PARAM_PHONE_RIGHT", null);
                    prefsEditor.putString("PREF_PARAM_CONTACT_RIGHT", null);
                }
                prefsEditor.putString("PREF_PARAM_MESSAGE_RIGHT", message);
                prefsEditor.putInt("PREF_PARAM_ACTION_LEFT_RIGHT", currentAction);
                break;

            case 4:

                if (currentAction == 2 || currentAction == 1) {
                    prefsEditor.putString("PREF_PARAM_PHONE_BOTTOM", phoneNumber);
                    prefsEditor.putString("PREF_PARAM_CONTACT_BOTTOM", name);
                } else {
                    prefsEditor.putString("PREF_PARAM_PHONE_BOTTOM", null);
                    prefsEditor.putString("PREF_PARAM_CONTACT_BOTTOM", null);
                }
                prefsEditor.putString("PREF_PARAM_MESSAGE_BOTTOM", message);
                prefsEditor.putInt("PREF_PARAM_ACTION_TOP_BOTTOM", currentAction);
                break;


        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the getPhoneGesture call for the next gesture already sees these values.
        prefsEditor.apply();
    }

    /**
     * A missing action reads as 0, and missing strings as null, which TextView shows as empty
     * text.
     */
    private void getPhoneGesture(int currentGesture) {
        SharedPreferences settings = getActivity().getSharedPreferences("PREF_PROFILE_USER", Context.MODE_PRIVATE);
        switch (currentGesture) {
            case 1:
                // clearEditText runs before the texts are set because, for actions other than 2
                // and 3, it empties the message field; the stored message set below then survives.
                clearEditText(settings.getInt("PREF_PARAM_ACTION_BOTTOM_TOP", 0));
                if (settings.getInt("PREF_PARAM_ACTION_BOTTOM_TOP", 0) != 0) {
                    mNameTv.setVisibility(View.VISIBLE);
                    contactButton.setVisibility(View.GONE);
                    subContactLayout.setVisibility(View.VISIBLE);
                    changeBtn.setVisibility(View.VISIBLE);
                }
                mNumberTv.setText(settings.getString("PREF_PARAM_PHONE_TOP", null));
                mNameTv.setText(settings.getString("PREF_PARAM_CONTACT_TOP", null));
                mMessageEt.setText(settings.getString("PREF_PARAM_MESSAGE_TOP", null));
                // setAction comes last because, for actions 1 and 2, it checks mNameTv's text to
                // choose between the contact details and the contact button. It also sets
                // currentAction to the stored value.
                setAction(settings.getInt("PREF_PARAM_ACTION_BOTTOM_TOP", 0));
                break;
            case 2:
                clearEditText(settings.getInt("PREF_PARAM_ACTION_RIGHT_LEFT", 0));
                if (settings.getInt("PREF_PARAM_ACTION_RIGHT_LEFT", 0) != 0) {
                    mNameTv.setVisibility(View.VISIBLE);
                    contactButton.setVisibility(View.GONE);
                    subContactLayout.setVisibility(View.VISIBLE);
                    changeBtn.setVisibility(View.VISIBLE);
                }
                mNumberTv.setText(settings.getString("PREF_PARAM_PHONE_LEFT", null));
                mNameTv.setText(settings.getString("PREF_PARAM_CONTACT_LEFT", null));
                mMessageEt.setText(settings.getString("PREF_PARAM_MESSAGE_LEFT", null));
                setAction(settings.getInt("PREF_PARAM_ACTION_RIGHT_LEFT", 0));
                break;
            case 3:
                clearEditText(settings.getInt("PREF_PARAM_ACTION_LEFT_RIGHT", 0));
                if (settings.getInt("PREF_PARAM_ACTION_LEFT_RIGHT", 0) != 0) {
                    mNameTv.setVisibility(View.VISIBLE);
                    contactButton.setVisibility(View.GONE);
                    subContactLayout.setVisibility(View.VISIBLE);
                    changeBtn.setVisibility(View.VISIBLE);
                }
                mNumberTv.setText(settings.getString("PREF_PARAM_PHONE_RIGHT", null));
                mNameTv.setText(settings.getString("PREF_PARAM_CONTACT_RIGHT", null));
                mMessageEt.setText(settings.getString("PREF_PARAM_MESSAGE_RIGHT", null));
                setAction(settings.getInt("PREF_PARAM_ACTION_LEFT_RIGHT", 0));
                break;
            case 4:
                clearEditText(settings.getInt("PREF_PARAM_ACTION_TOP_BOTTOM", 0));
                if (settings.getInt("PREF_PARAM_ACTION_TOP_BOTTOM", 0) != 0) {
                    mNameTv.setVisibility(View.VISIBLE);
                    contactButton.setVisibility(View.GONE);
                    subContactLayout.setVisibility(View.VISIBLE);
                    changeBtn.setVisibility(View.VISIBLE);
                }
                mNumberTv.setText(settings.getString("PREF_PARAM_PHONE_BOTTOM", null));
                mNameTv.setText(settings.getString("PREF_PARAM_CONTACT_BOTTOM", null));
                mMessageEt.setText(settings.getString("PREF_PARAM_MESSAGE_BOTTOM", null));
                setAction(settings.getInt("PREF_PARAM_ACTION_TOP_BOTTOM", 0));
                break;

        }
    }

    /**
     * Actions 2 and 3 get an enabled, visible field with the driving_call_later hint. Every other
     * value hides the field, empties its text and hint, and disables it.
     */
    private void clearEditText(int action) {
        if (action == 2) {
            mMessageEt.setEnabled(true);
            mMessageEt.setVisibility(View.VISIBLE);
            mMessageEt.setHint(R.string.driving_call_later);

        } else if (action == 3) {
            mMessageEt.setEnabled(true);
            mMessageEt.setVisibility(View.VISIBLE);
            mMessageEt.setHint(R.string.driving_call_later);

        } else {
            mMessageEt.setVisibility(View.GONE);
            mMessageEt.setText("");
            mMessageEt.setHint("");
            mMessageEt.clearComposingText();
            mMessageEt.setEnabled(false);
        }
    }


    /**
     * true shows contactLayout and hides the contact button; false does the reverse.
     */
    private void displayContact(boolean display) {

        if (display) {
            contactButton.setVisibility(View.GONE);
            contactLayout.setVisibility(View.VISIBLE);
        } else {
            contactButton.setVisibility(View.VISIBLE);
            contactLayout.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("deprecation")
    private void setAction(int action) {
        actionOkGoogle.setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(getResources(), R.drawable.action_call_google_off, null), null, null);
        actionTextSmsIv.setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(getResources(), R.drawable.action_call_sms_off, null), null, null);
        actionMakeCallIv.setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(getResources(), R.drawable.action_call_make_off, null), null, null);
        actionAcceptCallIv.setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(getResources(), R.drawable.action_call_accept_off, null), null, null);
        actionRejectIv.setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(getResources(), R.drawable.action_call_reject_off, null), null, null);

        switch (action) {
            case 1:
                currentAction = 1;
                actionMakeCallIv.setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(getResources(), R.drawable.action_call_make_on, null), null, null);
                // A non-empty name shows the contact details and the change button; an empty one
                // shows the contact button so a contact can be picked.
                if (mNameTv.getText() != null && !mNameTv.getText().equals("")) {
                    mNameTv.setVisibility(View.VISIBLE);
                    contactButton.setVisibility(View.GONE);
                    subContactLayout.setVisibility(View.VISIBLE);
                    changeBtn.setVisibility(View.VISIBLE);
                } else {
                    mMessageEt.setVisibility(View.GONE);
                    contactButton.setVisibility(View.VISIBLE);
                    subContactLayout.setVisibility(View.GONE);
                    changeBtn.setVisibility(View.GONE);
                }

                acceptCallInfo.setVisibility(View.GONE);
                break;
            case 2:
                currentAction = 2;
                actionTextSmsIv.setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(getResources(), R.drawable.action_call_sms_on, null), null, null);
                acceptCallInfo.setVisibility(View.GONE);
                if (mNameTv.getText() != null && !mNameTv.getText().equals("")) {
                    mNameTv.setVisibility(View.VISIBLE);
                    contactButton.setVisibility(View.GONE);
                    subContactLayout.setVisibility(View.VISIBLE);
                    changeBtn.setVisibility(View.VISIBLE);
                    mMessageEt.setVisibility(View.VISIBLE);
                } else {
                    mMessageEt.setVisibility(View.GONE);
                    contactButton.setVisibility(View.VISIBLE);
                    subContactLayout.setVisibility(View.GONE);
                    changeBtn.setVisibility(View.GONE);
                    mMessageEt.setVisibility(View.GONE);
                }

                break;
            case 3:
                currentAction = 3;
                actionRejectIv.setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(getResources(), R.drawable.action_call_reject_on, null), null, null);
                acceptCallInfo.setVisibility(View.GONE);
                // Action 3 needs only a message, so the contact widgets are hidden.
                mMessageEt.setVisibility(View.VISIBLE);
                contactButton.setVisibility(View.GONE);
                mNameTv.setVisibility(View.GONE);
                subContactLayout.setVisibility(View.GONE);
                changeBtn.setVisibility(View.GONE);
                break;
            case 4:
                currentAction = 4;
                actionAcceptCallIv.setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(getResources(), R.drawable.action_call_accept_on, null), null, null);
                // Actions 4 and 5 need neither contact nor message; action 4 also shows the accept
                // info text.
                acceptCallInfo.setVisibility(View.VISIBLE);
                mMessageEt.setVisibility(View.GONE);
                contactButton.setVisibility(View.GONE);
                mNameTv.setVisibility(View.GONE);
                subContactLayout.setVisibility(View.GONE);
                changeBtn.setVisibility(View.GONE);
                break;
            case 5:
                currentAction = 5;
                actionOkGoogle.setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(getResources(), R.drawable.action_call_google_on, null), null, null);
                acceptCallInfo.setVisibility(View.GONE);
                mMessageEt.setVisibility(View.GONE);
                contactButton.setVisibility(View.GONE);
                mNameTv.setVisibility(View.GONE);
                subContactLayout.setVisibility(View.GONE);
                changeBtn.setVisibility(View.GONE);
                break;
            default:
                // For 0, only the icons and currentAction change; the other widgets keep their
                // current visibility.
                currentAction = 0;
        }
    }


}
