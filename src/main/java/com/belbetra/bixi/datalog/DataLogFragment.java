/*
 * Screen for setting up a data-log recording of gestures on one bonded Bixi: the user names a
 * file, turns on gesture switches and enters a repetition count. Each switch change updates a
 * matching flag and the combined isAtLeastOneSelected flag. The start button checks those flags
 * and the two text fields, then hands the bixi, flag array, count and filename to the host
 * activity through OnFragmentDataLogInteractionListener. After a hand-off it stores a debug-mode
 * flag in default shared preferences and sends the same mode to BLEServiceCommander. The bixi
 * arrives as a parcelable argument from newInstance, and attaching fails unless the host
 * implements the listener.
 */
package com.belbetra.bixi.datalog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belbetra.bixi.BLEServiceCommander;
import com.belbetra.bixi.R;
import com.belbetra.bixi.model.BixiBean;

public class DataLogFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    // the fragment initialization parameter holding the bonded Bixi
    public static final String ARG_BIXI = "ARG_BIXI";

    /**
     * Inclusive bounds on the repetition count, also passed into the restriction message; for
     * example, 3 and 250 are accepted, while 2 and 251 are rejected.
     */
    private static final int MIN = 3;
    private static final int MAX = 250;

    public static final String TAG = DataLogFragment.class.getSimpleName();

    private BixiBean mBondedBixi;

    /**
     * Preferences editor created in onCreateView; setDebug depends on it, so debug writes only
     * work once the view exists.
     */
    private SharedPreferences.Editor e;

    @BindView(R.id.number_input)
    EditText numberOfRepetitionET;

    @BindView(R.id.datalog_name_et)
    EditText filenameShareET;

    @BindView(R.id.up_switch)
    Switch upSwitch;

    @BindView(R.id.left_switch)
    Switch leftSwitch;

    @BindView(R.id.down_switch)
    Switch downSwitch;

    @BindView(R.id.right_switch)
    Switch rightSwitch;

    @BindView(R.id.double_switch)
    Switch doubleSwitch;

    @BindView(R.id.button_start)
    Button startButton;

    /**
     * Per-gesture flags kept in step with the switches by onCheckedChanged; they reach the
     * listener as an array in the order right, left, up, down, double.
     */
    private boolean isRight = false;
    private boolean isLeft = false;
    private boolean isUp = false;
    private boolean isDown = false;
    private boolean isDouble = false;

    /**
     * True while at least one gesture switch is on.
     */
    private boolean isAtLeastOneSelected = false;

    private OnFragmentDataLogInteractionListener mListener;

    /**
     * Stores the bixi under ARG_BIXI so onCreate can read it back, including when the fragment is
     * recreated from its arguments.
     */
    public static DataLogFragment newInstance(BixiBean bixiBean) {

        DataLogFragment f = new DataLogFragment();

        Bundle b = new Bundle();
        b.putParcelable(ARG_BIXI, bixiBean);

        f.setArguments(b);

        return f;
    }

    public DataLogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing or null argument leaves mBondedBixi null; the fragment still runs and passes
        // null on to the listener and to BLEServiceCommander.
        if (getArguments() != null) {
            mBondedBixi = getArguments().getParcelable(ARG_BIXI);
            if (mBondedBixi != null) {
                Log.d(TAG, "ARG_BIXI: " + mBondedBixi.toString());
            } else {
                Log.d(TAG, "ARG_BIXI: Bixi is null - display ");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_data_log, container, false);
        // Views must be bound before onViewCreated attaches the switch listeners. initPref runs
        // next so the editor exists before the start button can be pressed.
        ButterKnife.bind(this, view);
        initPref();
        return view;
    }

    private void initPref() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        e = sp.edit();
    }

    /**
     * Writes IS_DEBUG_MODE with apply(), which saves in the background, then sends the same mode
     * to the BLE service for the bonded bixi.
     */
    private void setDebug(boolean isDebug) {
        e.putBoolean("IS_DEBUG_MODE", isDebug);
        e.apply();
        BLEServiceCommander.setDebugMode(mBondedBixi, getActivity(), isDebug);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rightSwitch.setOnCheckedChangeListener(this);
        leftSwitch.setOnCheckedChangeListener(this);
        upSwitch.setOnCheckedChangeListener(this);
        downSwitch.setOnCheckedChangeListener(this);
        doubleSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Checks run in order: non-empty filename, at least one switch on, non-empty count, count
     * in range. Only the first failing check shows a toast.
     */
    @OnClick(R.id.button_start)
    public void onButtonPressed() {
        boolean isFillEditText = false;

        if (filenameShareET != null && !filenameShareET.getText().toString().equals("")) {
            isFillEditText = true;
        }
        // Example: with filename run1, only the up switch on and a count of 12, every check passes
        // and the listener gets [false, false, true, false, false], 12 and run1.
        if (isFillEditText && isAtLeastOneSelected) {


            if (numberOfRepetitionET != null &&
                    numberOfRepetitionET.getText() != null &&
                    !numberOfRepetitionET.getText().toString().isEmpty()) {

                // Up to 9 digits always fit in an int; a longer count is out of range too
                if (numberOfRepetitionET.getText().toString().length() < 10 &&
                        Integer.parseInt(numberOfRepetitionET.getText().toString()) >= MIN &&
                        Integer.parseInt(numberOfRepetitionET.getText().toString()) <= MAX) {

                    int repetitions = Integer.parseInt(numberOfRepetitionET.getText().toString());
                    if (mListener != null) {
                        mListener.onFragmentInteraction(mBondedBixi,
                                new boolean[]{isRight, isLeft, isUp, isDown, isDouble},
                                repetitions,
                                filenameShareET.getText().toString());
                        // Debug mode is switched on only when a listener received the request;
                        // with no listener, a valid click does nothing further.
                        setDebug(true);
                    }
                }
                else {
                    // The same message covers an out-of-range count here and an empty count below.
                    Toast.makeText(getContext(), getString(R.string.datalog_sample_numbers_restrictions, MIN, MAX), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getContext(), getString(R.string.datalog_sample_numbers_restrictions, MIN, MAX), Toast.LENGTH_LONG).show();
            }

        } else if (!isFillEditText){
            Toast.makeText(getContext(), R.string.filename_error_empty, Toast.LENGTH_LONG).show();
        } else if (!isAtLeastOneSelected) {
            Toast.makeText(getContext(), R.string.select_least_one_gesture, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws a RuntimeException when the host does not implement the listener, so mListener is
        // always set while the fragment is attached.
        if (context instanceof OnFragmentDataLogInteractionListener) {
            mListener = (OnFragmentDataLogInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a click after detaching skips both the hand-off and the debug write.
        mListener = null;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // All five switches share this listener; an unknown id changes no flag but still
        // recomputes the combined flag below.
        switch(buttonView.getId()) {
            case R.id.right_switch:
                isRight = isChecked;
                break;

            case R.id.left_switch:
                isLeft = isChecked;
                break;

            case R.id.up_switch:
                isUp = isChecked;
                break;

            case R.id.down_switch:
                isDown = isChecked;
                break;

            case R.id.double_switch:
                isDouble = isChecked;
                break;

            default:
                break;
        }
        // A gesture is selected only while at least one switch stays on.
        isAtLeastOneSelected = isRight || isLeft || isUp || isDown || isDouble;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentDataLogInteractionListener {
        void onFragmentInteraction(BixiBean mBondedBixi, boolean[] isEnabled, int repetitions, String writeInFile);
    }
}
