/*
 * Walks the user through setting up one light: an optional default colour first, then an action,
 * colour and brightness level for each of three swipe gestures in turn. onCreate reloads the light
 * from the database by id, and onCreateView builds the colour swatches, the default colour panel,
 * the brightness bar and the muted looping demo videos. onClick toggles the action icons and
 * repaints the room and bulb, and its skip and next buttons call cleanScreen, which moves
 * currentGesture from 1 to 2 to 3 and then finishes the activity. resetImage and initButton reload
 * the current gesture's stored values through the preferences fields. Every save writes
 * mCurrentLight back.
 */
package com.belbetra.bixi.light.fragment;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belbetra.bixi.R;
import com.belbetra.bixi.model.Light;
import com.belbetra.bixi.model.Light_Table;
import com.belbetra.bixi.utils.BixiConstants;
import com.belbetra.bixi.utils.ImageUtils;
import com.belbetra.bixi.utils.ViewUtils;
import com.belbetra.bixi.utils.view.MutedVideoView;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import de.hdodenhof.circleimageview.CircleImageView;

public class LightSetupFragment extends Fragment implements View.OnClickListener {

	public static final String TAG = LightSetupFragment.class.getSimpleName();
	/**
	 * Bundle key under which newInstance stores the Light parcelable and onCreate reads it back.
	 */
	public static final String ARG_HUE = "ARG_HUE";

	/**
	 * Row loaded by id in onCreate and set only when arguments exist; both save paths and every
	 * colour reset read and write this object.
	 */
	private Light mCurrentLight;

	private View mView;
	private MutedVideoView mBtTVideoView;
	private MutedVideoView mRtLVideoView;
	private MutedVideoView mLtRVideoView;
	private TextView controlTv;
	private ImageView actionColorIv;
	private ImageView actionBlinkIv;
	private ImageView actionOnOffIv;
	private SeekBar mSeekBar;

	// Actions: 0 none, 1 color, 2 blink, 3 on/off
	private int currentAction = 0;
	/**
	 * Stored values of the gesture on screen, copied from mCurrentLight by getPreferencesValues
	 * and read straight after by initButton; a colour of 0 means keep the background already set.
	 */
	private int preferencesColor = 0;
	private int preferencesAction = 0;
	private int preferencesProgress = 0;
	// Gestures: 1 top to bottom, 2 right to left, 3 left to right
	private int currentGesture = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The parcelled light is used only for its id, and the row is queried again so that later
		// save calls update the stored record rather than a detached copy.
		if (getArguments() != null) {
			Light hueLight = getArguments().getParcelable(ARG_HUE);
			Log.d("hueLight", hueLight.toString());
			mCurrentLight = SQLite.select().from(Light.class).where(Light_Table.id.eq(hueLight.id)).querySingle();
		}
	}

	/**
	 * Builds the fragment with the light in its arguments, so onCreate can find it again if the
	 * system recreates the fragment.
	 */
	public static LightSetupFragment newInstance(Light light) {
		LightSetupFragment fragment = new LightSetupFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_HUE, light);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters: mView must be assigned before displayDefaultColorLayout and initColor
		// look up views in it, and init must set the icon and seek bar fields before onResume
		// calls resetImage.
		mView = inflater.inflate(R.layout.fragment_lights_detail, container, false);
		displayDefaultColorLayout(true);
		init(mView);
		initColor(mView.findViewById(R.id.color_layout));
		initDefaultColor();
		initVideo(mView);
		// The room layout is shown and brought to the front so that it draws above its sibling
		// views.
		mView.findViewById(R.id.color_room_layout).setVisibility(View.VISIBLE);
		mView.findViewById(R.id.color_room_layout).bringToFront();
		return mView;
	}

	private void initVideo(View root) {
		// Only the top-to-bottom video gets a URI here; the other two views get their listeners
		// now and their URIs in cleanScreen when their gesture comes up.
		String path = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.hue_video_from_top;
		mBtTVideoView =
		  (MutedVideoView) root.findViewById(R.id.com_left_videoview);
		mRtLVideoView =
		  (MutedVideoView) root.findViewById(R.id.center_to_left_videoview);
		mLtRVideoView =
		  (MutedVideoView) root.findViewById(R.id.center_to_right_videoview);
		mBtTVideoView.setVideoURI(Uri.parse(path));
		mBtTVideoView.requestFocus();
		mBtTVideoView.setKeepScreenOn(true);
		// Once prepared, the player starts, is muted through a zero volume on both channels and
		// loops, so the clip repeats silently.
		mBtTVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				mp.setVolume(0f, 0f);
				mp.setLooping(true);
			}
		});


		// Stops the player if playback reaches its end.
		mBtTVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.stop();
			}
		});

		// Registered before any URI is set, so this listener is in place when cleanScreen later
		// assigns the left-to-right clip and it prepares.
		mLtRVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				mp.setVolume(0f, 0f);
				mp.setLooping(true);
			}
		});


		mLtRVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.stop();
			}
		});

		// Same start, mute and loop handling for the right-to-left clip, which gets its URI when
		// gesture 2 starts.
		mRtLVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				mp.setVolume(0f, 0f);
				mp.setLooping(true);
			}
		});


		mRtLVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.stop();
			}
		});


	}

	/**
	 * Routes every swatch, button and action icon to onClick and keeps references to the action
	 * icons, the seek bar and the prompt text for later updates.
	 */
	private void init(View root) {
		root.findViewById(R.id.red_hue_circle_iv).setOnClickListener(this);
		root.findViewById(R.id.cyan_hue_circle_iv).setOnClickListener(this);
		root.findViewById(R.id.blue_hue_circle_iv).setOnClickListener(this);
		root.findViewById(R.id.green_hue_circle_iv).setOnClickListener(this);
		root.findViewById(R.id.hue_control_skip_tv).setOnClickListener(this);
		root.findViewById(R.id.hue_control_next_tv).setOnClickListener(this);
		root.findViewById(R.id.orange_hue_circle_iv).setOnClickListener(this);
		root.findViewById(R.id.yellow_hue_circle_iv).setOnClickListener(this);
		root.findViewById(R.id.blue_light_hue_circle_iv).setOnClickListener(this);
		root.findViewById(R.id.green_light_hue_circle_iv).setOnClickListener(this);
		root.findViewById(R.id.orange_light_hue_circle_iv).setOnClickListener(this);

		// Buttons of the default colour panel, which is visible only until the user picks next or
		// skip there.
		root.findViewById(R.id.dc_control_next_tv).setOnClickListener(this);
		root.findViewById(R.id.dc_control_skip_tv).setOnClickListener(this);

		actionColorIv = (ImageView)root.findViewById(R.id.action_color_iv);
		actionBlinkIv = (ImageView)root.findViewById(R.id.action_blink_iv);
		actionOnOffIv = (ImageView)root.findViewById(R.id.action_on_off_iv);
		mSeekBar = (SeekBar)root.findViewById(R.id.seekbar_hue);
		controlTv = (TextView)root.findViewById(R.id.hue_control_tv);

		actionColorIv.setOnClickListener(this);
		actionBlinkIv.setOnClickListener(this);
		actionOnOffIv.setOnClickListener(this);
	}

	@Override
	public void onClick(final View view) {

		switch (view.getId()) {
			  //Action
			case R.id.dc_control_skip_tv: {
				displayDefaultColorLayout(false);
				resetImage();
				break;
			}
			case R.id.dc_control_next_tv: {
				// The chosen default is the bulb's border colour, an ARGB int set by the last
				// swatch tap, and it is saved at once.
				mCurrentLight.defaultColor = ((CircleImageView)mView.findViewById(R.id.bulb_default_iv_dc))
				  .getBorderColor();
				mCurrentLight.save();
				displayDefaultColorLayout(false);
				resetImage();
				break;
			}
			case R.id.hue_control_skip_tv: {
				// Moves to the next gesture without saving anything for this one.
				cleanScreen();
				break;
			}
			case R.id.hue_control_next_tv: {
				// A gesture is saved only with an action selected; with currentAction 0 a toast
				// asks the user to choose or skip and the same gesture stays on screen.
				if (currentAction != 0) {
					saveHueControlValue(currentGesture, currentAction);
					cleanScreen();
				} else {
					Toast.makeText(getActivity(), R.string.select_or_skip, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case R.id.action_on_off_iv:
				// Tapping the selected action clears it to 0, and tapping any other selects it.
				// The other two icons are always switched off, so at most one is lit; for example,
				// with colour (1) selected, a tap here gives 3 and dims the colour icon.
				currentAction = currentAction != 3 ? 3 : 0;
				if (currentAction == 3) {
					actionOnOffIv.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
					  R.drawable.action_light_on, null));
				} else {
					actionOnOffIv.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
					  R.drawable.action_light_off, null));
				}
				actionBlinkIv.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
				  R.drawable.action_blink_off, null));
				actionColorIv.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
				  R.drawable.action_color_light_off, null));
				break;
			case R.id.action_color_iv:
				currentAction = currentAction != 1 ? 1 : 0;
				if (currentAction == 1) {
					actionColorIv.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
					  R.drawable.action_color_light_on, null));
				} else {
					actionColorIv.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
					  R.drawable.action_color_light_off, null));
				}
				actionBlinkIv.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
				  R.drawable.action_blink_off, null));
				actionOnOffIv.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
				  R.drawable.action_light_off, null));
				break;
			case R.id.action_blink_iv:
				currentAction = currentAction != 2 ? 2 : 0;
				if (currentAction == 2) {
					actionBlinkIv.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
					  R.drawable.action_blink_on, null));
				} else {
					actionBlinkIv.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
					  R.drawable.action_blink_off, null));
				}
				actionColorIv.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
				  R.drawable.action_color_light_off, null));
				actionOnOffIv.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
				  R.drawable.action_light_off, null));
				break;

			 //Color
			case R.id.red_hue_circle_iv:
				// Each swatch paints the room background and the bulb border with the same colour;
				// saveHueControlValue later reads this background, so it is the colour stored for
				// a gesture.
				ViewUtils.setBackgroundColor(mView,
				  R.id.color_room_layout,
				  R.color.hue_color_red,
				  getActivity());
				ViewUtils.changeCircleImageColor(((CircleImageView)mView.findViewById(R.id.bulb_default_iv_dc)),
				  R.color.hue_color_red,
				  getActivity());
				break;
			case R.id.orange_hue_circle_iv:
				ViewUtils.setBackgroundColor(mView,
				  R.id.color_room_layout,
				  R.color.hue_color_orange,
				  getActivity());
				ViewUtils.changeCircleImageColor(((CircleImageView)mView.findViewById(R.id.bulb_default_iv_dc)),
				  R.color.hue_color_orange,
				  getActivity());
				break;
			case R.id.orange_light_hue_circle_iv:
				ViewUtils.setBackgroundColor(mView,
				  R.id.color_room_layout,
				  R.color.hue_color_orange_light,
				  getActivity());
				ViewUtils.changeCircleImageColor(((CircleImageView)mView.findViewById(R.id.bulb_default_iv_dc)),
				  R.color.hue_color_orange_light,
				  getActivity());
				break;
			case R.id.yellow_hue_circle_iv:
				ViewUtils.setBackgroundColor(mView,
				  R.id.color_room_layout,
				  R.color.hue_color_yellow,
				  getActivity());
				ViewUtils.changeCircleImageColor(((CircleImageView)mView.findViewById(R.id.bulb_default_iv_dc)),
				  R.color.hue_color_yellow,
				  getActivity());
				break;
			case R.id.green_light_hue_circle_iv:
				ViewUtils.setBackgroundColor(mView,
				  R.id.color_room_layout,
				  R.color.hue_color_green_light,
				  getActivity());
				ViewUtils.changeCircleImageColor(((CircleImageView)mView.findViewById(R.id.bulb_default_iv_dc)),
				  R.color.hue_color_green_light,
				  getActivity());
				break;
			case R.id.green_hue_circle_iv:
				ViewUtils.setBackgroundColor(mView,
				  R.id.color_room_layout,
				  R.color.hue_color_green,
				  getActivity());
				ViewUtils.changeCircleImageColor(((CircleImageView)mView.findViewById(R.id.bulb_default_iv_dc)),
				  R.color.hue_color_green,
				  getActivity());
				break;
			case R.id.cyan_hue_circle_iv:
				ViewUtils.setBackgroundColor(mView,
				  R.id.color_room_layout,
				  R.color.hue_color_cyan,
				  getActivity());
				ViewUtils.changeCircleImageColor(((CircleImageView)mView.findViewById(R.id.bulb_default_iv_dc)),
				  R.color.hue_color_cyan,
				  getActivity());
				break;
			case R.id.blue_light_hue_circle_iv:
				ViewUtils.setBackgroundColor(mView,
				  R.id.color_room_layout,
				  R.color.hue_color_blue_light,
				  getActivity());
				ViewUtils.changeCircleImageColor(((CircleImageView)mView.findViewById(R.id.bulb_default_iv_dc)),
				  R.color.hue_color_blue_light,
				  getActivity());
				break;
			case R.id.blue_hue_circle_iv:
				ViewUtils.setBackgroundColor(mView,
				  R.id.color_room_layout,
				  R.color.hue_color_blue,
				  getActivity());
				ViewUtils.changeCircleImageColor(((CircleImageView)mView.findViewById(R.id.bulb_default_iv_dc)),
				  R.color.hue_color_blue,
				  getActivity());
				break;
			default:
				break;

		}

	}

	// Maps a stored ARGB colour to its colour resource; yellow when unknown
	private int getColor(int color) {
		// Returns a colour resource id, not a colour value; callers pass it with a context to
		// ViewUtils. For example, BIXI_RED gives R.color.hue_color_red, while any value matching
		// none of the eight constants gives yellow.
		int colorRes;
		switch (color) {
			case BixiConstants.ColorInt.BIXI_BLUE_LIGHT:
				colorRes = R.color.hue_color_blue_light;
				break;

			case BixiConstants.ColorInt.BIXI_GREEN:
				colorRes = R.color.hue_color_green;
				break;

			case BixiConstants.ColorInt.BIXI_BLUE:
				colorRes = R.color.hue_color_blue;
				break;

			case BixiConstants.ColorInt.BIXI_CYAN:
				colorRes = R.color.hue_color_cyan;
				break;

			case BixiConstants.ColorInt.BIXI_GREEN_LIGHT:
				colorRes = R.color.hue_color_green_light;
				break;

			case BixiConstants.ColorInt.BIXI_RED:
				colorRes = R.color.hue_color_red;
				break;

			case BixiConstants.ColorInt.BIXI_ORANGE:
				colorRes = R.color.hue_color_orange;
				break;

			case BixiConstants.ColorInt.BIXI_ORANGE_LIGHT:
				colorRes = R.color.hue_color_orange_light;
				break;

			default:
				colorRes = R.color.hue_color_yellow;
				break;
		}
		return colorRes;
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden panel also takes no layout space.
	 */
	private void displayDefaultColorLayout(boolean isDisplayed) {
		if (isDisplayed) {
			mView.findViewById(R.id.include_default_color).setVisibility(View.VISIBLE);
		} else {
			mView.findViewById(R.id.include_default_color).setVisibility(View.GONE);
		}
	}

	/**
	 * Maps defaultColor through getColor, so a stored value outside the eight known constants
	 * shows as yellow here, whereas resetImage applies the raw int.
	 */
	private void initDefaultColor() {
		ViewUtils.setBackgroundColor(mView, R.id.color_room_layout, getColor(mCurrentLight.defaultColor), getActivity());
		ViewUtils.changeCircleImageColor((CircleImageView)mView.findViewById(R.id.bulb_default_iv_dc),
		  getColor(mCurrentLight.defaultColor), getActivity());

	}

	/**
	 * Restores the seek bar and the selected action from the gesture's stored values. A stored
	 * action outside 1 to 3 leaves currentAction and the icons as resetImage left them, and a
	 * stored colour of 0 keeps the default background.
	 */
	private void initButton(int gesture) {
		// Must run first, because the fields read below are filled only by this call.
		getPreferencesValues(gesture);
		mSeekBar.setProgress(preferencesProgress);
		switch (preferencesAction) {
			case 1:
				currentAction = 1;
				actionColorIv.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
				  R.drawable.action_color_light_on, null));
				actionOnOffIv.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
				  R.drawable.action_light_off, null));
				actionBlinkIv.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
				  R.drawable.action_blink_off, null));
				if (preferencesColor != 0) {
					mView.findViewById(R.id.color_room_layout).setBackgroundColor(preferencesColor);
				}
				break;
			case 2:
				currentAction = 2;
				actionBlinkIv.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
				  R.drawable.action_blink_on, null));
				actionColorIv.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
				  R.drawable.action_color_light_off, null));
				actionOnOffIv.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
				  R.drawable.action_light_off, null));
				if (preferencesColor != 0) {
					mView.findViewById(R.id.color_room_layout).setBackgroundColor(preferencesColor);
				}
				break;
			case 3:
				currentAction = 3;
				actionOnOffIv.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
				  R.drawable.action_light_on, null));
				actionBlinkIv.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
				  R.drawable.action_blink_off, null));
				actionColorIv.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
				  R.drawable.action_color_light_off, null));
				if (preferencesColor != 0) {
					mView.findViewById(R.id.color_room_layout).setBackgroundColor(preferencesColor);
				}
				break;
			default:
				break;

		}

	}


	/**
	 * Fills each swatch with its colour, using the same resources that onClick applies when that
	 * swatch is tapped.
	 */
	private void initColor(View root) {
		ImageUtils.setImageViewShapeColor(root,
		  R.id.red_hue_circle_iv,
		  ContextCompat.getColor(getContext(), R.color.hue_color_red));
		ImageUtils.setImageViewShapeColor(root,
		  R.id.orange_hue_circle_iv,
		  ContextCompat.getColor(getContext(), R.color.hue_color_orange));
		ImageUtils.setImageViewShapeColor(root,
		  R.id.orange_light_hue_circle_iv,
		  ContextCompat.getColor(getContext(), R.color.hue_color_orange_light));
		ImageUtils.setImageViewShapeColor(root,
		  R.id.yellow_hue_circle_iv,
		  ContextCompat.getColor(getContext(), R.color.hue_color_yellow));
		ImageUtils.setImageViewShapeColor(root,
		  R.id.green_light_hue_circle_iv,
		  ContextCompat.getColor(getContext(), R.color.hue_color_green_light));
		ImageUtils.setImageViewShapeColor(root,
		  R.id.green_hue_circle_iv,
		  ContextCompat.getColor(getContext(), R.color.hue_color_green));
		ImageUtils.setImageViewShapeColor(root,
		  R.id.cyan_hue_circle_iv,
		  ContextCompat.getColor(getContext(), R.color.hue_color_cyan));

		ImageUtils.setImageViewShapeColor(root,
		  R.id.blue_light_hue_circle_iv,
		  ContextCompat.getColor(getContext(), R.color.hue_color_blue_light));

		ImageUtils.setImageViewShapeColor(root,
		  R.id.blue_hue_circle_iv,
		  ContextCompat.getColor(getContext(), R.color.hue_color_blue));

		// White to black gradient for the brightness seek bar
		Shader shader = new LinearGradient(1000, 0, 0, 0, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
		// The gradient runs from black at x 0 to white at x 1000, and CLAMP keeps the end colours
		// beyond that. A single shape replaces the default layered drawable, so the track shows
		// the gradient whatever the progress.
		ShapeDrawable shape = new ShapeDrawable(new RectShape());
		shape.getPaint().setShader(shader);
		// This is the same view as mSeekBar; it is looked up again through mView.
		SeekBar seekBarFont = (SeekBar)mView.findViewById(R.id.seekbar_hue);
		seekBarFont.setProgressDrawable(shape);

	}

	@Override
	public void onResume() {
		super.onResume();
		resetImage();


		if (getView() != null) {
			// The root view takes focus so it receives key events; the listener returns false, so
			// every key, including back, passes on unhandled.
			getView().setFocusableInTouchMode(true);
			getView().requestFocus();
			getView().setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View view, int keyCode, KeyEvent event) {
					return false;
				}

			});
		}
	}

	/**
	 * Advances to the next gesture, swaps the demo video, and reloads the stored settings once
	 * currentGesture holds the new value; after gesture 3 the activity is finished instead.
	 */
	private void cleanScreen() {
		displayDefaultColorLayout(false);
		// Cleared here as well because case 3 does not call resetImage.
		currentAction = 0;
		switch (currentGesture) {
			case 1:
				currentGesture = 2;
				controlTv.setText(getString(R.string.action_for_right_to_left_swipe));
				// The first clip is stopped and hidden, and setting the next clip's URI makes it
				// prepare, which fires its listener to start, mute and loop it.
				mBtTVideoView.stopPlayback();
				mBtTVideoView.setVisibility(View.GONE);
				String path = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.hue_video_from_right_to_left;
				mRtLVideoView.setVisibility(View.VISIBLE);
				mRtLVideoView.setVideoURI(Uri.parse(path));
				mRtLVideoView.requestFocus();
				mRtLVideoView.setKeepScreenOn(true);
				resetImage();

				break;
			case 2:
				currentGesture = 3;
				controlTv.setText(getString(R.string.action_for_left_to_right_swipe));


				// Here the previous clip is paused rather than stopped before it is hidden.
				mRtLVideoView.pause();
				mRtLVideoView.setKeepScreenOn(false);
				mRtLVideoView.setVisibility(View.GONE);
				String paths = "android.resource://" + getActivity().getPackageName() + "/" + R.raw
				  .hue_video_from_left_to_right;
				mLtRVideoView.setVisibility(View.VISIBLE);
				mLtRVideoView.setVideoURI(Uri.parse(paths));
				mLtRVideoView.requestFocus();
				mLtRVideoView.setKeepScreenOn(true);
				resetImage();

				break;
			case 3:
				getActivity().finish();

				break;
			default:
				break;
		}
	}

	/**
	 * Resets the room to the light's default colour and all action icons and the selected action
	 * to off, then applies the stored settings of the current gesture.
	 */
	private void resetImage() {
		// Paints the raw stored default int; initButton may then replace it with the gesture's
		// stored colour when that colour is not 0.
		mView.findViewById(R.id.color_room_layout).setBackgroundColor(mCurrentLight.defaultColor);
		currentAction = 0;
		actionOnOffIv.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.action_light_off, null));
		actionBlinkIv.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.action_blink_off, null));
		actionColorIv.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.action_color_light_off,
		  null));
		initButton(currentGesture);
	}

	/**
	 * Saves the seek bar progress, the room's current background and the action into the three
	 * fields of the given gesture. For example, gesture 2, action 1 and progress 40 set
	 * colorRightLeft, actionRightLeft to 1 and progressRightLeft to 40. Any other gesture number
	 * changes no field, but save still runs.
	 */
	private void saveHueControlValue(int gesture, int action) {
		int progress = mSeekBar.getProgress();
		// The background holds the last swatch tapped, a stored gesture colour, or defaultColor
		// after a reset.
		int finalColor = ViewUtils.getBackgroundColor(mView.findViewById(R.id.color_room_layout));
		switch (gesture) {
			case 1:
				mCurrentLight.colorTopBottom = finalColor;
				mCurrentLight.actionTopBottom = action;
				mCurrentLight.progressTopBottom = progress;
				break;

			case 2:
				mCurrentLight.colorRightLeft = finalColor;
				mCurrentLight.actionRightLeft = action;
				mCurrentLight.progressRightLeft = progress;
				break;

			case 3:
				mCurrentLight.colorLeftRight = finalColor;
				mCurrentLight.actionLeftRight = action;
				mCurrentLight.progressLeftRight = progress;
				break;

			default:
				break;

		}
		mCurrentLight.save();
	}

	/**
	 * Copies one gesture's three stored values into the preferences fields; a gesture number other
	 * than 1 to 3 leaves the values from the previous call.
	 */
	private void getPreferencesValues(int gesture) {
		switch (gesture) {
			case 1:
				preferencesColor = mCurrentLight.colorTopBottom;
				preferencesAction = mCurrentLight.actionTopBottom;
				preferencesProgress = mCurrentLight.progressTopBottom;
				break;

			case 2:
				preferencesColor = mCurrentLight.colorRightLeft;
				preferencesAction = mCurrentLight.actionRightLeft;
				preferencesProgress = mCurrentLight.progressRightLeft;
				break;

			case 3:
				preferencesColor = mCurrentLight.colorLeftRight;
				preferencesAction = mCurrentLight.actionLeftRight;
				preferencesProgress = mCurrentLight.progressLeftRight;
				break;

			default:
				break;

		}

	}
}
