/*
 * Runs a guided gesture-recording session with a bonded device and turns the debug data it reports
 * into a shareable text log. For each gesture enabled in the argument array, a broadcast receiver
 * counts the repetitions and decodes the hex payloads that arrive with them, appending the text to
 * a log file. onViewCreated builds the ordered gesture list and shows the first gesture. The
 * receiver advances gestureCount and position as end markers arrive, and the popup's OK button
 * moves the screen on to the next gesture. Debug mode is switched off through setDebug on stop,
 * destroy, share and abort, and both a finished share and an abort delete the log copies.
 */
package com.belbetra.bixi.datalog;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belbetra.bixi.BLEServiceCommander;
import com.belbetra.bixi.R;
import com.belbetra.bixi.model.BixiBean;
import com.belbetra.bixi.utils.ConvertionUtils;
import com.belbetra.bixi.utils.FileHandlerHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DataLogGestureFragment extends Fragment {
    public static final String TAG = DataLogFragment.class.getSimpleName();

    // argument
    public static final String ARG_BIXI = "ARG_BIXI";
    public static final String ARG_ARRAY = "ARG_ARRAY";
    public static final String ARG_NUMBER = "ARG_NUMBER";
    public static final String ARG_FILENAME = "ARG_FILENAME";

    // extra
    public static final int SHARE_REQUEST_CODE = 257;

    // param for gesture datalog process
    private BixiBean mBondedBixi;
    /**
     * Base name of the log, set once in onViewCreated from the current time; the internal file
     * uses it bare, while the external copy and the shared uri add ".log".
     */
    private String fileName;
    /**
     * Subject name supplied by the caller; it is appended to the email subject of the shared log.
     */
    private String subjectFilename;
    /**
     * Enabled flags in the order right, left, up, down, double swipe; buildArrayOfGestures reads
     * indexes 0 to 4, so the array needs at least five entries.
     */
    private boolean[] mArray;
    /**
     * Repetitions required for each gesture; it is also shown as the starting "remaining" value.
     */
    private int mNumberRep;
    /**
     * Set once the current gesture has all its repetitions, so further end markers are ignored
     * until the user confirms the popup.
     */
    private boolean isLocked = false;
    /**
     * Running row number within one repetition, printed modulo 4 and reset to 0 on each end
     * marker.
     */
    private int count = 0;
    /**
     * Index into gestureList of the gesture being recorded; once it reaches the list size the
     * receiver stops writing.
     */
    private int position = 0;
    /**
     * Repetitions completed for the current gesture; it goes back to 0 when the gesture is
     * finished.
     */
    private int gestureCount = 0;
    private List<String> gestureList = new ArrayList<>();


    /**
     * Created in initPref; setDebug writes through it, so initPref has to run before any setDebug
     * call.
     */
    private SharedPreferences.Editor e;

    // ui
    @BindView(R.id.gesture_number_state)
    TextView mNumberState;
    @BindView(R.id.nb_swipes_done_input)
    EditText mSwipeDone;
    @BindView(R.id.nb_swipes_remain_input)
    EditText mSwipeRemain;
    @BindView(R.id.share_debug_file)
    Button mShare;


    /**
     * True until the current gesture's header block is written; it is set back to true when moving
     * on, so each gesture gets exactly one header.
     */
    private boolean shouldDisplayGestureInFile = true;

    /**
     * Creates a new instance of Data Log Gesture Fragment
     *
     * @param bixiBean - the Bixi trying to debug.
     * @param array    - gestures boolean array (right, left, up, down, double swipe)
     * @param number   - number of repetition.
     * @param filename - the filename of the subject.
     * @return A new instance of fragment DataLogGestureFragment.
     */
    public static DataLogGestureFragment newInstance(BixiBean bixiBean, boolean[] array, int number, String filename) {
        // Packs the session parameters into the arguments Bundle, which onCreate reads back under
        // the same keys.
        DataLogGestureFragment f = new DataLogGestureFragment();
        final Bundle b = new Bundle();
        b.putParcelable(ARG_BIXI, bixiBean);
        b.putBooleanArray(ARG_ARRAY, array);
        b.putInt(ARG_NUMBER, number);
        b.putString(ARG_FILENAME, filename);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mBondedBixi = getArguments().getParcelable(ARG_BIXI);
            mArray = getArguments().getBooleanArray(ARG_ARRAY);
            mNumberRep = getArguments().getInt(ARG_NUMBER);
            subjectFilename = getArguments().getString(ARG_FILENAME);
            if (mBondedBixi != null)
                Log.d(TAG, "ARG_BIXI: " + mBondedBixi.toString());
            else
                Log.d(TAG, "ARG_BIXI: Bixi is null - display ");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_data_log_gesture, container, false);
        // Binds the @BindView fields and the share button's click handler to the inflated view.
        ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs first so the preference editor exists before anything can call setDebug.
        initPref();
        buildArrayOfGestures();
        // Starts the counters at 0 done and the full mNumberRep remaining.
        mSwipeDone.setText(String.valueOf(gestureCount));
        mSwipeRemain.setText(String.valueOf(mNumberRep));

        // create a file name
        fileName = "datalog_" + new SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.getDefault()).format(new Date());
        // The screen shows a 1-based position; at least one gesture must be enabled, because
        // gestureList.get(0) is read here.
        int pos = position + 1;
        resetScreen(pos, gestureList.get(position));
    }

    /**
     * Build a gesture array depending on gesture boolean array
     */
    private void buildArrayOfGestures(){
        // Separate ifs let several gestures be enabled, and their order fixes the recording order;
        // for example {true,false,true,false,false} gives right swipe, then up swipe.
        if(mArray[0]){
            gestureList.add(getString(R.string.right_swipe));
        }if(mArray[1]){
            gestureList.add(getString(R.string.left_swipe));
        }if(mArray[2]){
            gestureList.add(getString(R.string.up_swipe));
        }if(mArray[3]){
            gestureList.add(getString(R.string.down_swipe));
        }if(mArray[4]){
            gestureList.add(getString(R.string.double_swipe));
        }
    }

    /**
     * Counts the true flags, which matches the gestureList size; resetScreen uses it as the "of N"
     * total.
     */
    private int getSelectedGestureCount(){
        int number = 0;
        for(boolean gesture : mArray){
            if(gesture) number++;
        }
        return number;
    }

    @OnClick(R.id.share_debug_file)
    public void onButtonPressed() {
        // Asks for confirmation; OK shares the external ".log" copy through a chooser, and Cancel
        // only closes the dialog.
        String msgTitle = getResources().getString(R.string.sharing_log_title);
        String msgContent = getResources().getString(R.string.sharing_log_content);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(msgTitle)
                .setMessage(msgContent)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Uri uri = Uri.fromFile(new File(getContext().getExternalFilesDir(null) + File.separator + fileName + ".log"));
                        // A null intent means no activity handles email, so nothing is started.
                        if(buildShareFileIntent(uri) != null)
                            startActivityForResult(buildShareFileIntent(uri), SHARE_REQUEST_CODE);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create();
        builder.show();
        // Debug mode is switched off as soon as the dialog is shown, before the user picks either
        // button.
        setDebug(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The log files are deleted whatever resultCode the share activity returns.
        if (requestCode == SHARE_REQUEST_CODE) {
            deleteLogFiles();
        }
    }

    /**
     * Delete files from internal storage and external storage
     */
    private void deleteLogFiles(){
        // fileName is still null before onViewCreated runs, and then there is nothing to delete.
        if (fileName != null) {
            boolean internal = FileHandlerHelper.deleteFile(getContext(), fileName + ".log");
            boolean external = FileHandlerHelper.deleteFromExternal(getContext(), fileName + ".log");
            // Logs an error if either deletion reports failure; neither failure is retried.
            if(!internal || !external){
                Log.e("Trying to deleted files", "Something is wrong here with: " + fileName + ".log");
            }
        }
    }

    /**
     * Use android intent system to share the file
     * @param uri_ file uri
     * @return the intent to share the file through android system, or null if no app can handle it
     */
    private Intent buildShareFileIntent(Uri uri_) {
        Intent chooserIntent = null;
        // Used only to find the activities that handle mailto; each share intent below is then
        // aimed at one of those same activities.
        Intent intentCheck = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + "support@mail.example")); //To email
        List<Intent> targetedShareIntents = new ArrayList<>();
        List<ResolveInfo> resInfos = getContext().getPackageManager().queryIntentActivities(intentCheck, 0);

        // Returning null makes the OK handler skip sharing.
        if (resInfos.size() <= 0) {
            return null;
        }

        for (ResolveInfo resInfo : resInfos) {

            String packageName = null;
            if (resInfo != null && resInfo.activityInfo != null) {
                if (resInfo != null
                        && resInfo.activityInfo != null
                        && resInfo.activityInfo.packageName != null)
                    packageName = resInfo.activityInfo.packageName;
            }

            // Not all app available to share log (example: paypal app should not be available -__-)
            if (packageName != null && !packageName.equals("com.paypal.android.p2pmobile")) {
                // share intent
                Intent intent = new Intent(Intent.ACTION_SEND);
                // Each intent is an ACTION_SEND with the log attached as EXTRA_STREAM and a fixed
                // recipient and subject.
                intent.setType("application/octet-stream");
                // Email where the file is shared.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                // Subject of the email that contains the file.
                intent.putExtra(Intent.EXTRA_SUBJECT, "[GESTURE LOG]" + subjectFilename);
                intent.putExtra(Intent.EXTRA_STREAM, uri_);

                // Pins this intent to one resolved activity, so the chooser lists only the
                // email-capable apps that were kept.
                intent.setComponent(new ComponentName(resInfo.activityInfo.packageName, resInfo.activityInfo.name));
                Log.d("ResolveInfo", resInfo.activityInfo.packageName);
                targetedShareIntents.add(intent);
            }
        }

        // The first intent becomes the chooser's main target and the rest go in
        // EXTRA_INITIAL_INTENTS; with three matches there is one main target and two extra ones,
        // and with none the result stays null.
        if (targetedShareIntents.size() > 0) {
            chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getString(R.string.share_with));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
        }
        return chooserIntent;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view must be focusable and focused for the key listener to receive the back key.
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Reacts only when the back key is released; returning true consumes that
                    // event, so leaving happens only through the dialog's OK.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.abort_test)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Aborting switches debug off, deletes the partial log,
                                        // and then performs the normal back navigation.
                                        setDebug(false);
                                        deleteLogFiles();
                                        getActivity().onBackPressed();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create();
                        builder.show();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    /**
     * Shows a gesture-finished message; on OK with a next gesture it redraws the screen, resets
     * the displayed counters and unlocks recording, while a null nextGesture leaves isLocked true,
     * so later end markers are ignored.
     */
    private void displayPopup(String message, final int pos, final String nextGesture) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (nextGesture != null){
                            resetScreen(pos, nextGesture);
                            mSwipeDone.setText(String.valueOf(gestureCount));
                            // Shows the full mNumberRep as remaining because gestureCount was
                            // already reset to 0 by the receiver.
                            mSwipeRemain.setText(String.valueOf(mNumberRep));
                            isLocked = false;
                        }
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Builds the label such as "Gesture <name> (2 of 3)", with the total taken from the enabled
     * flags.
     */
    private void resetScreen(int pos_, String gesture_){
        mNumberState.setText("Gesture " + gesture_ + "\n (" + pos_ + " of " + getSelectedGestureCount() + ")");
    }

    /**
     * Maps the two-character codes "00" to "07" to readable labels; any other code returns null.
     */
    private String getGesture(String hex){
        String toReturn = null;
        switch(hex){
            case "00" : toReturn = "Left to right";
                        break;
            case "01" : toReturn = "Right to left";
                        break;
            case "02" : toReturn = "Top to bottom";
                        break;
            case "03" : toReturn = "Bottom to top";
                        break;
            case "04" : toReturn = "Z up";
                        break;
            case "05" : toReturn = "Z down";
                        break;
            case "06" : toReturn = "Double tap";
                        break;
            case "07" : toReturn = "Unknown";
                        break;
        }
        return toReturn;
    }

    // ----------------------------------------------
    // ---------------- FOR BIXI eXtra --------------
    // ----------------------------------------------

    @Override
    public void onStop() {
        // Pairs with the registration in onStart, and switches debug mode off each time the
        // fragment stops.
        getActivity().unregisterReceiver(mBluetoothReceiver);
        setDebug(false);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        setDebug(false);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        // The receiver is registered only between onStart and onStop, so broadcasts that arrive
        // while the fragment is stopped are not recorded.
        getActivity().registerReceiver(mBluetoothReceiver,
                new IntentFilter("com.belbetra.bixi.ACTION_DEBUG_GESTURE"));
        super.onStart();
    }

    /**
     * Handles each debug broadcast: it builds a text chunk in s from the EXTRA_VALUE_DEBUG string,
     * updates the repetition state, and then appends the chunk to the log.
     */
    private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String s = "";
            String debugValue = intent.getStringExtra("com.belbetra.bixi.EXTRA_VALUE_DEBUG");
            // Does nothing once every gesture is done (position past the end) or when no
            // repetitions remain.
            if(position < gestureList.size() && mNumberRep - gestureCount > 0){
                if(shouldDisplayGestureInFile){
                    shouldDisplayGestureInFile = false;
                    Log.d("gestureList", gestureList.toString());
                    Log.d("position", position+"");
                    s += "########################## \n" + gestureList.get(position) + " \n##########################" + " \n";
                }
                Log.d("EXTRA_VALUE_DEBUG", "" + debugValue);
                // A null value or this specific value adds nothing beyond a possible header, but s
                // is still written below.
                if(debugValue != null && !debugValue.equals("0441434B5F4F4B")){
                    // Decodes only 32-character data frames or the separator value; the all-zero
                    // and all-F values are excluded from this branch.
                    if(!debugValue.equals("0000000000000000") && !debugValue.equals("FFFFFFFFFFFFFFFF")  && (debugValue.length() == 32 || debugValue.equals("A5A5A5A5A5A5A5A5"))){
                        if (debugValue
                                .equals("A5A5A5A5A5A5A5A5")){
                            // Writes a separator row into the log.
                            s += ">>>>>>>>>>>>>>>>>>>>>>> \n";
                        }else {
                            // each half holds three little-endian hex values
                            String dataA = debugValue.substring(0,16);
                            // Each 16-character half is split at offsets 0–4, 4–12 and 12–16,
                            // giving fields of 2, 4 and 2 bytes; each field is passed through
                            // reverseBy and then parsed as hex, and it stays -1 if reverseBy
                            // returns null.
                            String temp = ConvertionUtils.reverseBy(2, dataA.substring(0,4));
                            int firstA = -1;
                            if(temp != null)
                                firstA = Integer.parseInt(temp.trim(), 16);
                            temp = ConvertionUtils.reverseBy(2, dataA.substring(4,12));
                            // Parsed as a long because 8 hex digits can reach 0xFFFFFFFF, which is
                            // beyond the range of int.
                            long secondA = -1;
                            if(temp != null)
                                secondA = Long.parseLong(temp.trim(), 16);
                            temp = ConvertionUtils.reverseBy(2, dataA.substring(12,16));
                            int thirdA = -1;
                            if(temp != null)
                                thirdA = Integer.parseInt(temp.trim(), 16);
                            // Row labels cycle 0 to 3, with two rows per frame, so count++ runs
                            // once for each half.
                            s += count++%4 + ". " + firstA + "  " + secondA + "  " + thirdA + " \n";

                            // The second half is decoded with the same three-field layout as the
                            // first.
                            String dataB = debugValue.substring(16,32);
                            temp = ConvertionUtils.reverseBy(2, dataB.substring(0,4));
                            int firstB = -1;
                            if(temp != null)
                                firstB = Integer.parseInt(temp.trim(), 16);
                            temp = ConvertionUtils.reverseBy(2, dataB.substring(4,12));
                            long secondB = -1;
                            if(temp != null)
                                secondB = Long.parseLong(temp.trim(), 16);
                            temp = ConvertionUtils.reverseBy(2, dataB.substring(12,16));
                            int thirdB = -1;
                            if(temp != null){
                                thirdB = Integer.parseInt(temp.trim(), 16);
                            }
                            s += count++%4 + ". " + firstB + "  " + secondB + "  " + thirdB + " \n";
                        }

                    }else if(debugValue.equals("FFFFFFFFFFFFFFFF")){
                        // The all-F value ends one repetition; while locked it is ignored, so a
                        // gesture cannot be counted past mNumberRep.
                        if(!isLocked){
                            // reset debug
                            count = 0;
                            gestureCount++;
                            mSwipeDone.setText(String.valueOf(gestureCount));
                            // For example, with mNumberRep 3 and gestureCount now 1, the screen
                            // shows 1 done and 2 remaining.
                            mSwipeRemain.setText(String.valueOf(mNumberRep - gestureCount));

                            // With mNumberRep 3, the third end marker locks recording, resets
                            // gestureCount and moves position on to the next gesture.
                            if(gestureCount == mNumberRep){
                                isLocked = true;
                                gestureCount = 0;
                                position++;
                                shouldDisplayGestureInFile = true;
                                // The 1-based number of the next gesture, used by the popup when
                                // it redraws the screen.
                                int pos = position + 1;
                                String nextGesture = null;
                                try {
                                    // After the last gesture, position equals the list size, so
                                    // get throws and nextGesture stays null.
                                    nextGesture = gestureList.get(position);
                                } catch (IndexOutOfBoundsException exception){
                                    exception.printStackTrace();
                                }
                                // The share button is enabled only after the final gesture is
                                // finished.
                                if(nextGesture == null){
                                    mShare.setEnabled(true);
                                }
                                // position - 1 is the gesture that was just finished.
                                displayPopup(getString(R.string.finish_gesture, gestureList.get(position - 1)) , pos, nextGesture);
                            }
                        }
                    }else if (debugValue.length() == 2){
                        // Two-character values are gesture codes, written as their label followed
                        // by blank lines.
                        s += getGesture(debugValue) + " \n\n\n";
                    }
                }
                // The chunk is appended to the internal file in MODE_APPEND, and the external
                // ".log" copy is then refreshed after every broadcast.
                FileHandlerHelper.createFile(getContext(), fileName, s, Context.MODE_APPEND);
                FileHandlerHelper.writeToExternal(getContext(), fileName + ".log");
            }
        }
    };

    private void initPref(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Keeps a single editor on the default preferences for setDebug to reuse.
        e = sp.edit();
    }

    /**
     * Stores the flag under IS_DEBUG_MODE and passes the same flag to BLEServiceCommander for the
     * bonded device.
     */
    private void setDebug(boolean isDebug){
        e.putBoolean("IS_DEBUG_MODE", isDebug);
        e.apply();
        BLEServiceCommander.setDebugMode(mBondedBixi, getActivity(), isDebug);
    }
}
