/*
 * Runs one step of a gesture tutorial: it shows instructions and a looping muted demo video for
 * the current gesture, then listens for gestures reported by broadcast and grades two attempts in
 * a row. Broadcasts are parsed by the receiver, checked by isValidGesture, graded by handleFirst
 * or handleSecond into currentState, and switchState redraws the result panel from that state.
 * After a pass the user can retry or advance; nextGesture walks the fixed order from
 * center-to-right through double tap to linear control, and the last step hands control back to
 * the host through OnFinishGestureInteractionListener.
 */
package com.belbetra.bixi.tutorial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belbetra.bixi.BLEServiceCommander;
import com.belbetra.bixi.R;
import com.belbetra.bixi.model.BixiBean;
import com.belbetra.bixi.tutorial.StartTutorialActivity.Gestures;
import com.belbetra.bixi.utils.Gesture;
import com.belbetra.bixi.utils.view.MutedVideoView;

/**
 * Must be created through newInstance so that mGesture is set before the view is built, and hosted
 * by a StartTutorialActivity that also implements OnFinishGestureInteractionListener.
 */
public class GesturesFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the starting gesture and onCreate reads it back.
     */
    private static final String GESTURE = "gesture";

    /**
     * Gesture currently being taught; nextGesture replaces it in place, so one fragment instance
     * steps through the whole sequence.
     */
    private Gestures mGesture;
    private OnFinishGestureInteractionListener mListener;

    /**
     * Progress on the current gesture, read by switchState to draw the panel and by the receiver
     * to decide which grading method applies.
     */
    private State currentState;
    private String pathCenterToTop, pathCenterToLeft, pathCenterToRight, pathCenterToBottom,
            pathDoubleTap, pathLinearControl;
    /**
     * Step number shown as "You've passed level N"; switchState assigns 1 to 6 in the NONE branch
     * according to mGesture, so it is only current after a NONE redraw.
     */
    private int level = 1;

    @BindView(R.id.textView1)
    TextView textView1;
    @BindView(R.id.textView2)
    TextView textView2;
    @BindView(R.id.textView3)
    TextView textView3;
    @BindView(R.id.textView4)
    TextView textView4;
    @BindView(R.id.gesture_video)
    MutedVideoView video;
    @BindView(R.id.gesture_label)
    TextView label;
    @BindView(R.id.header)
    TextView header;
    @BindView(R.id.tips1)
    TextView tipsOne;
    @BindView(R.id.tips2)
    TextView tipsTwo;
    @BindView(R.id.tips_label)
    TextView tipsLabel;
    @BindView(R.id.first)
    TextView textViewFirst;
    @BindView(R.id.second)
    TextView textViewSecond;
    @BindView(R.id.img_1)
    ImageView img1;
    @BindView(R.id.img_2)
    ImageView img2;
    @BindView(R.id.button_next_gesture)
    Button btnNextGesture;
    @BindView(R.id.button_try_again)
    Button btnTryAgain;

    public GesturesFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the gesture as a Serializable argument so it survives the framework recreating the
     * fragment with the empty constructor.
     */
    public static GesturesFragment newInstance(Gestures gesture) {
        GesturesFragment fragment = new GesturesFragment();
        Bundle args = new Bundle();
        args.putSerializable(GESTURE, gesture);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mGesture stays null, and the later switch statements on it would throw
        // a NullPointerException.
        if (getArguments() != null) {
            mGesture = (Gestures) getArguments().getSerializable(GESTURE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause so the pair stays balanced; gestures
        // broadcast while the fragment is paused are never graded.
        getActivity().registerReceiver(mBluetoothReceiver, new IntentFilter("com.belbetra.bixi.tutorial"));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mBluetoothReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gestures, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must happen before anything below touches the view fields.
        ButterKnife.bind(this, view);

        // Paths must exist before switchState, because its NONE branch hands one of them to the
        // video view.
        initPath();
        currentState = State.NONE;
        switchState();

        // Runs each time a new video URI finishes preparing, so every demo clip plays muted and on
        // a loop.
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mp.setVolume(0, 0);
                mp.setLooping(true);
            }
        });
        initGesture();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is required to implement the listener; any other host fails
        // immediately at attach time.
        if (context instanceof OnFinishGestureInteractionListener) {
            mListener = (OnFinishGestureInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment holds no reference to its former activity.
        mListener = null;
    }

    private void initPath() {
        pathCenterToTop = "android.resource://" + getActivity().getPackageName()
                + "/" + R.raw.center_to_top;
        pathCenterToLeft = "android.resource://" + getActivity().getPackageName()
                + "/" + R.raw.center_to_left;
        pathCenterToRight = "android.resource://" + getActivity().getPackageName()
                + "/" + R.raw.center_to_right;
        pathCenterToBottom = "android.resource://" + getActivity().getPackageName()
                + "/" + R.raw.center_to_bottom;
        pathDoubleTap = "android.resource://" + getActivity().getPackageName()
                + "/" + R.raw.double_tap;
        pathLinearControl = "android.resource://" + getActivity().getPackageName()
                + "/" + R.raw.linear_control;
    }

    /**
     * Rewrites all instruction and tip texts for mGesture; it is called again after each change of
     * gesture or retry, so every branch sets every view it owns.
     */
    private void initGesture() {
        // For example, a gesture whose value() is "Double tap" produces the label "Double tap
        // gesture".
        label.setText(mGesture.value()+" gesture");

        String first = "- Hold your hand in front of ";
        String boldTextFirst = "<b>Bixi center</b>";
        // The flag-taking overload of Html.fromHtml exists only from Android N, so older devices
        // use the one-argument form; every later branch in this method repeats the same split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView1.setText(Html.fromHtml(first + boldTextFirst, -1));
        } else {
            textView1.setText(Html.fromHtml(first + boldTextFirst));
        }

        String second = "- Wait till ";
        String boldTextSecondBlue = "<b>LED becomes blue</b>";
        String boldTextSecondFlash = "<b>4 corner LEDs flash white</b>";
        String boldTextHorizontal = "<b>horizontal way</b>";
        // Default second instruction; the LINEAR_CONTROL case below overwrites it with the
        // white-flash wording.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView2.setText(Html.fromHtml(second + boldTextSecondBlue, -1));
        } else {
            textView2.setText(Html.fromHtml(second + boldTextSecondBlue));
        }

        String smooth = "- Smoothly ";
        String slowly = "- Slowly move your hand ";
        String quick = "- Quickly move your hand ";
        String slide = "<b>slide your hand</b>";
        String upDown = "<b>up &amp; down twice</b>";
        String rightArrow = "<b>right arrow</b>";
        String leftArrow = "<b>left arrow</b>";
        String topArrow = "<b>top arrow</b>";
        String bottomArrow = "<b>bottom arrow</b>";
        String lineCorner = "<b>line in the corner</b>";
        String right = " towards the right";
        String left = " towards the left";
        String top = " towards the top";
        String bottom = " towards the bottom";
        // Default tips used by the swipe and double tap gestures; the LINEAR_CONTROL case replaces
        // the second tip and adds an icon to it.
        tipsOne.setText("Too fast or Unknown gesture \n Hand still over the working zone");
        tipsTwo.setText("Held your hand too long, switched to Volume Mode");

        // Each case builds the action line and the LED confirmation line from the shared fragments
        // above, then sets the header title and an icon drawn at the header's right end.
        switch (mGesture) {
            case CENTER_TO_RIGHT:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView3.setText(
                            Html.fromHtml(smooth + slide + right, -1));
                    textView4.setText(
                            Html.fromHtml("- To confirm gesture, LED will display a " + rightArrow, -1));
                } else {
                    textView3.setText(
                            Html.fromHtml(smooth + slide + right));
                    textView4.setText(
                            Html.fromHtml("- To confirm gesture, LED will display a " + rightArrow));
                }
                header.setText(getString(R.string.center_to_right));
                header.setCompoundDrawablesWithIntrinsicBounds(null, null, getActivity().getDrawable(R.drawable.icon_ctor), null);
                break;
            case CENTER_TO_LEFT:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView3.setText(
                            Html.fromHtml(smooth + slide + left, -1));
                    textView4.setText(
                            Html.fromHtml("- To confirm gesture, LED will display a " + leftArrow, -1));
                } else {
                    textView3.setText(
                            Html.fromHtml(smooth + slide + left));
                    textView4.setText(
                            Html.fromHtml("- To confirm gesture, LED will display a " + leftArrow));
                }
                header.setText(getString(R.string.center_to_left));
                header.setCompoundDrawablesWithIntrinsicBounds(null, null, getActivity().getDrawable(R.drawable.icon_ctol), null);
                break;
            case CENTER_TO_TOP:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView3.setText(
                            Html.fromHtml(smooth + slide + top, -1));
                    textView4.setText(
                            Html.fromHtml("- To confirm gesture, LED will display a " + topArrow, -1));
                } else {
                    textView3.setText(
                            Html.fromHtml(smooth + slide + top));
                    textView4.setText(
                            Html.fromHtml("- To confirm gesture, LED will display a " + topArrow));
                }
                header.setText(getString(R.string.center_to_top));
                header.setCompoundDrawablesWithIntrinsicBounds(null, null, getActivity().getDrawable(R.drawable.icon_ctot), null);
                break;
            case CENTER_TO_BOTTOM:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView3.setText(
                            Html.fromHtml(smooth + slide + bottom, -1));
                    textView4.setText(
                            Html.fromHtml("- To confirm gesture, LED will display a " + bottomArrow, -1));
                } else {
                    textView3.setText(
                            Html.fromHtml(smooth + slide + bottom));
                    textView4.setText(
                            Html.fromHtml("- To confirm gesture, LED will display a " + bottomArrow));
                }
                header.setText(getString(R.string.center_to_bottom));
                header.setCompoundDrawablesWithIntrinsicBounds(null, null, getActivity().getDrawable(R.drawable.icon_ctob), null);
                break;
            case DOUBLE_TAP:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView3.setText(
                            Html.fromHtml(quick + upDown +" to double tap", -1));
                    textView4.setText(
                            Html.fromHtml("- To confirm gesture, LED will display a " + lineCorner, -1));
                } else {
                    textView3.setText(
                            Html.fromHtml(quick + upDown + " to double tap"));
                    textView4.setText(
                            Html.fromHtml("- To confirm gesture, LED will display a " + lineCorner));
                }
                header.setText(getString(R.string.double_tap));
                header.setCompoundDrawablesWithIntrinsicBounds(null, null, getActivity().getDrawable(R.drawable.icon_dtap), null);
                break;
            // Linear control is the only case that also replaces textView2, since its start
            // condition differs from the other gestures.
            case LINEAR_CONTROL:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView2.setText(
                            Html.fromHtml(second + boldTextSecondFlash+" and center LED turns Green", -1));
                    textView3.setText(
                            Html.fromHtml(slowly + upDown + " for linear volume control.", -1));
                    textView4.setText(Html.fromHtml("- Move your hand out in a "+ boldTextHorizontal
                            + " to retain last volume state", -1));
                } else {
                    textView2.setText(
                            Html.fromHtml(second + boldTextSecondFlash + " and center LED turns Green"));
                    textView3.setText(
                            Html.fromHtml(slowly + upDown + " for linear volume control"));
                    textView4.setText(Html.fromHtml("- Move your hand out in a "+ boldTextHorizontal
                            + " to retain last volume state"));
                }
                tipsOne.setText("Too fast or Unknown gesture \n Hand still over the working zone");
                tipsTwo.setText("Didn\u2019t held your hand long enough in front of Bixi");
                tipsTwo.setCompoundDrawablesWithIntrinsicBounds(
                        getActivity().getDrawable(R.drawable.icon_led_blue), null, null, null);
                header.setText(getString(R.string.linear_control));
                header.setCompoundDrawablesWithIntrinsicBounds(null, null, getActivity().getDrawable(R.drawable.icon_vol), null);
                break;
        }
    }

    /**
     * Grades the first attempt: only the gesture string matching mGesture passes, and any other
     * recognised gesture counts as a failure. For example, while teaching CENTER_TO_LEFT a
     * detected CENTER_TO_TOP gives FIRST_FAILED.
     */
    private void handleFirst(String detectedGesture) {
        switch (mGesture) {
            case CENTER_TO_RIGHT:
                currentState = detectedGesture.equals(Gesture.CENTER_TO_RIGHT) ? State.FIRST_PASS : State.FIRST_FAILED;
                break;
            case CENTER_TO_LEFT:
                currentState = detectedGesture.equals(Gesture.CENTER_TO_LEFT) ? State.FIRST_PASS : State.FIRST_FAILED;
                break;
            case CENTER_TO_TOP:
                currentState = detectedGesture.equals(Gesture.CENTER_TO_TOP) ? State.FIRST_PASS : State.FIRST_FAILED;
                break;
            case CENTER_TO_BOTTOM:
                currentState = detectedGesture.equals(Gesture.CENTER_TO_BOTTOM) ? State.FIRST_PASS : State.FIRST_FAILED;
                break;
            case DOUBLE_TAP:
                currentState = detectedGesture.equals(Gesture.DOUBLE_TAP) ? State.FIRST_PASS : State.FIRST_FAILED;
                break;
            // Linear control is graded on the LINEAR_END string, so it passes only once the whole
            // volume movement has finished.
            case LINEAR_CONTROL:
                currentState = detectedGesture.equals(Gesture.LINEAR_END) ? State.FIRST_PASS : State.FIRST_FAILED;
                break;
        }
    }

    /**
     * Grades the second attempt in the same way as handleFirst, but success ends at DONE and
     * failure at SECOND_FAILED rather than going back to the first stage.
     */
    private void handleSecond(String detectedGesture) {
        switch (mGesture) {
            case CENTER_TO_RIGHT:
                currentState = detectedGesture.equals(Gesture.CENTER_TO_RIGHT) ? State.DONE : State.SECOND_FAILED;
                break;
            case CENTER_TO_LEFT:
                currentState = detectedGesture.equals(Gesture.CENTER_TO_LEFT) ? State.DONE : State.SECOND_FAILED;
                break;
            case CENTER_TO_TOP:
                currentState = detectedGesture.equals(Gesture.CENTER_TO_TOP) ? State.DONE : State.SECOND_FAILED;
                break;
            case CENTER_TO_BOTTOM:
                currentState = detectedGesture.equals(Gesture.CENTER_TO_BOTTOM) ? State.DONE : State.SECOND_FAILED;
                break;
            case DOUBLE_TAP:
                currentState = detectedGesture.equals(Gesture.DOUBLE_TAP) ? State.DONE : State.SECOND_FAILED;
                break;
            case LINEAR_CONTROL:
                currentState = detectedGesture.equals(Gesture.LINEAR_END) ? State.DONE : State.SECOND_FAILED;
                break;
        }
    }

    /**
     * Filters broadcasts down to the six gesture strings the tutorial grades; anything else is
     * dropped by the receiver and leaves currentState unchanged.
     */
    private boolean isValidGesture(String gesture) {
        return gesture.equals(Gesture.LINEAR_END)
                || gesture.equals(Gesture.CENTER_TO_RIGHT)
                || gesture.equals(Gesture.CENTER_TO_LEFT)
                || gesture.equals(Gesture.CENTER_TO_TOP)
                || gesture.equals(Gesture.CENTER_TO_BOTTOM)
                || gesture.equals(Gesture.DOUBLE_TAP);
    }

    /**
     * Resets progress and moves to the next gesture in the fixed order right, left, top, bottom,
     * double tap, linear control. LINEAR_CONTROL has no case because next() finishes the tutorial
     * instead of calling this method for it.
     */
    private void nextGesture() {
        currentState = State.NONE;
        switch (mGesture) {
            case CENTER_TO_RIGHT:
                mGesture = Gestures.CENTER_TO_LEFT;
                break;
            case CENTER_TO_LEFT:
                mGesture = Gestures.CENTER_TO_TOP;
                break;
            case CENTER_TO_TOP:
                mGesture = Gestures.CENTER_TO_BOTTOM;
                break;
            case CENTER_TO_BOTTOM:
                mGesture = Gestures.DOUBLE_TAP;
                break;
            // On entering the linear control step, the same value string is written to both the
            // right and the left setting of the device returned by the host StartTutorialActivity;
            // the cast requires the host to be that activity.
            case DOUBLE_TAP:
                mGesture = Gestures.LINEAR_CONTROL;
                BLEServiceCommander.setRightValue(((StartTutorialActivity)getActivity()).bixi(), getActivity(), "0201151613141718");
                BLEServiceCommander.setLeftValue(((StartTutorialActivity)getActivity()).bixi(), getActivity(), "0201151613141718");
                break;
        }
    }

    /**
     * Redraws the result panel from currentState and mGesture. Every call first hides both buttons
     * and shows the tips, so each state starts from the same baseline and only DONE reverses it.
     */
    private void switchState() {
        btnTryAgain.setVisibility(View.GONE);
        btnNextGesture.setVisibility(View.GONE);
        tipsLabel.setVisibility(View.VISIBLE);
        tipsOne.setVisibility(View.VISIBLE);
        tipsTwo.setVisibility(View.VISIBLE);

        switch (currentState) {
            // The NONE state is the only one that loads a video and sets level, which is why
            // starting, retrying and advancing all reset currentState to NONE before calling this
            // method.
            case NONE:
                textViewFirst.setText("Try now !");
                switch (mGesture) {
                    case CENTER_TO_RIGHT:
                        textViewSecond.setText("Do a center to right swipe");
                        level = 1;
                        video.setVideoURI(Uri.parse(pathCenterToRight));
                        break;
                    case CENTER_TO_LEFT:
                        textViewSecond.setText("Do a center to left swipe");
                        level = 2;
                        video.setVideoURI(Uri.parse(pathCenterToLeft));
                        break;
                    case CENTER_TO_TOP:
                        textViewSecond.setText("Do a center to top swipe");
                        level = 3;
                        video.setVideoURI(Uri.parse(pathCenterToTop));
                        break;
                    case CENTER_TO_BOTTOM:
                        textViewSecond.setText("Do a center to bottom swipe");
                        level = 4;
                        video.setVideoURI(Uri.parse(pathCenterToBottom));
                        break;
                    case DOUBLE_TAP:
                        textViewSecond.setText("Do a double tap");
                        video.setVideoURI(Uri.parse(pathDoubleTap));
                        // For example, the double tap step sets level 5, so passing it later shows
                        // "You've passed level 5".
                        level = 5;
                        break;
                    case LINEAR_CONTROL:
                        textViewSecond.setText("Do a linear control");
                        video.setVideoURI(Uri.parse(pathLinearControl));
                        level = 6;
                        break;
                }
                img1.setImageDrawable(getActivity().getDrawable(R.drawable.icon_test_1));
                img2.setImageDrawable(getActivity().getDrawable(R.drawable.icon_test_2));
                break;
            case FIRST_FAILED:
                textViewFirst.setText("Try again !");
                textViewSecond.setText("Check tips to improve");
                img1.setImageDrawable(getActivity().getDrawable(R.drawable.icon_test_fail));
                img2.setImageDrawable(getActivity().getDrawable(R.drawable.icon_test_2));
                break;
            case FIRST_PASS:
                textViewFirst.setText("Well done !");
                textViewSecond.setText("Now repeat the gesture");
                img1.setImageDrawable(getActivity().getDrawable(R.drawable.icon_test_ok));
                img2.setImageDrawable(getActivity().getDrawable(R.drawable.icon_test_2));
                break;
            // The first icon stays as a pass here, because reaching SECOND_FAILED requires a
            // passed first attempt.
            case SECOND_FAILED:
                textViewFirst.setText("Try again !");
                textViewSecond.setText("To go to next step");
                img1.setImageDrawable(getActivity().getDrawable(R.drawable.icon_test_ok));
                img2.setImageDrawable(getActivity().getDrawable(R.drawable.icon_test_fail));
                break;
            case DONE:
                textViewFirst.setText("Congratulations");
                textViewSecond.setText("You've passed level " + level);
                img1.setImageDrawable(getActivity().getDrawable(R.drawable.icon_test_ok));
                img2.setImageDrawable(getActivity().getDrawable(R.drawable.icon_test_ok));
                // Linear control is the last step, so its button leads out of the tutorial; next()
                // performs the matching check.
                if (mGesture == Gestures.LINEAR_CONTROL) {
                    btnNextGesture.setText("End tutorial");
                }
                btnTryAgain.setVisibility(View.VISIBLE);
                btnNextGesture.setVisibility(View.VISIBLE);

                // INVISIBLE rather than GONE keeps the space for the tips, so the layout does not
                // shift when they come back.
                tipsLabel.setVisibility(View.INVISIBLE);
                tipsOne.setVisibility(View.INVISIBLE);
                tipsTwo.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Order matters: nextGesture must update mGesture and reset the state before switchState loads
     * the new video and initGesture rewrites the texts.
     */
    private void goToNextGesture() {
        nextGesture();
        switchState();
        initGesture();
    }


    /**
     * Redraws the current state without changing it or grading anything.
     */
    @OnClick(R.id.try_now)
    public void clickTest() {
        switchState();
    }

    /**
     * On the last step this notifies the host that the tutorial is finished; on every other step
     * it advances to the next gesture.
     */
    @OnClick(R.id.button_next_gesture)
    public void next() {
        if (mGesture == Gestures.LINEAR_CONTROL) {
            mListener.onFinishGestureInteraction();
        } else {
            goToNextGesture();
        }
    }

    /**
     * Restarts the current gesture from the first attempt, reloading its video and instruction
     * texts without changing mGesture.
     */
    @OnClick(R.id.button_try_again)
    public void tryAgain() {
        currentState = State.NONE;
        switchState();
        initGesture();
    }

    /**
     * Progress through the two graded attempts: NONE and FIRST_FAILED wait for a first success,
     * FIRST_PASS and SECOND_FAILED wait for a second one, and DONE waits for a button press.
     */
    enum State {
        NONE,
        FIRST_FAILED,
        FIRST_PASS,
        SECOND_FAILED,
        DONE
    }

    /**
     * Receives gesture reports while the fragment is resumed and moves currentState forward one
     * step for each valid gesture.
     */
    private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BixiBean bixi = intent.getParcelableExtra("com.belbetra.bixi.EXTRA_DATA_BIXI");
            String detectedGesture = intent.getStringExtra("com.belbetra.bixi.EXTRA_DATA_GESTURE");
            // Drops the first two characters and the last one of the raw extra, so the extra must
            // be at least three characters long. For example, a 10-character value keeps the 7
            // characters at indices 2 to 8.
            String gesture = detectedGesture.substring(2, detectedGesture.length() - 1);

            if (isValidGesture(gesture)) {
                // DONE has no case, so once both attempts have passed, further gestures are
                // ignored until Try again or the next-gesture button resets the state.
                switch (currentState) {
                    case NONE:
                        handleFirst(gesture);
                        switchState();
                        break;
                    // A failed first attempt is graded again as a first attempt, so the user must
                    // pass once before the second attempt counts.
                    case FIRST_FAILED:
                        handleFirst(gesture);
                        switchState();
                        break;
                    case FIRST_PASS:
                        handleSecond(gesture);
                        switchState();
                        break;
                    // A failed second attempt keeps the first pass, so the next matching gesture
                    // goes straight to DONE.
                    case SECOND_FAILED:
                        handleSecond(gesture);
                        switchState();
                        break;
                }
            }
        }
    };

    /**
     * Implemented by the host activity, which onAttach enforces, and called once, when the user
     * finishes the last gesture.
     */
    public interface OnFinishGestureInteractionListener {
        void onFinishGestureInteraction();
    }
}
