/*
 * Drives a camera over Wi-Fi through plain HTTP requests and shows the media stored on it.
 * onCreateView reads the saved SSID and password, adds that network and registers WifiReceiver,
 * whose broadcasts set isConnectedToGoProWifi. Most buttons check that flag before calling
 * sendCommand, and capture actions post a second request on a Handler after a delay. The gallery
 * tab fetches a JSON list through HttpAsyncTaskMedia and GET, flattens it into mediaNames and
 * fills the grid; a tap opens the file in the WebView or loads it with Picasso. The camera tab
 * plays the live stream in videoView.
 */
package com.belbetra.bixi.goPro.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.belbetra.bixi.BLEServiceCommander;
import com.belbetra.bixi.DeviceScanActivity;
import com.belbetra.bixi.GoProPreferencesActivity;
import com.belbetra.bixi.R;
import com.belbetra.bixi.adapter.GoproPhotosAdapter;
import com.belbetra.bixi.goPro.manager.GoProControlManager;
import com.belbetra.bixi.model.BixiBean;
import com.belbetra.bixi.utils.ConvertionUtils;
import com.belbetra.bixi.utils.ScreenUtils;
import com.belbetra.bixi.utils.VideoControllerView;
import com.squareup.picasso.Callback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The VideoControllerView.MediaPlayerControl and SurfaceHolder.Callback methods at the end of the
 * class all forward to the player field. OnClickListener is the single click handler for every
 * button registered in onCreateView, and it dispatches on the view id.
 */
public class GoProFragment extends Fragment implements View.OnClickListener,
        MediaPlayer.OnPreparedListener, SurfaceHolder.Callback,
        VideoControllerView.MediaPlayerControl {
    private static final String TAG = GoProFragment.class.getSimpleName();
    /**
     * This is the argument key that newInstance writes and getBundle reads back, so both must use
     * the same string.
     */
    private static final String ARG_BIXI = "ARG_BIXI";
    /**
     * Filled by getBundle from the fragment arguments and may stay null. enableGoProBixiControl
     * passes it unchanged to BLEServiceCommander.sendCommand.
     */
    private BixiBean mBondedBixi;

    private TextView camTitle;

    private TextView galleryTitle;

    private Button photoMode;

    private ToggleButton captureToggleBtn;

    private ToggleButton powerToggleBtn;

    private ToggleButton streamToggleBtn;

    private LinearLayout poiListCloseBtn;

    private ImageView gallerySep;

    private ImageView camSep;

    private Button videoMode;

    private Button stopVideo;

    private Button burstPhotos;

    private Button wifiSettings;

    /**
     * Status line. onCreateView first sets it to the current SSID, and WifiReceiver then
     * overwrites it with the connecting, connected or disconnected text.
     */
    TextView log;

    TextView txturl;

    /**
     * Written inside each sendCommand worker thread. Concurrent commands overwrite it, so it only
     * holds whichever URL was parsed most recently.
     */
    URL url;

    WifiManager wifiManager;

    /**
     * Static, so it is shared by every instance of the fragment. GET stores the last raw response
     * body here before parsing it.
     */
    public static String resultValue;

    WifiReceiver wifiReceiver;

    /**
     * Read once in onCreateView with a default of "n/a". It is wrapped in quotes wherever it is
     * compared with platform SSIDs.
     */
    String wifiSSID;

    /**
     * Besides being the Wi-Fi key, it is appended as the t query parameter of every camera command
     * URL. onResume reloads it so that commands use the latest saved value.
     */
    String wifiPass;

    /**
     * This flag gates every capture, video and preview action. It becomes true only in
     * WifiReceiver, when the connected address matches one of the listed camera addresses, and it
     * is reset to false on disconnect or when Wi-Fi starts disabled.
     */
    private boolean isConnectedToGoProWifi = false;

    private RelativeLayout noDataView;

    private ProgressBar thumbProgress;

    private RelativeLayout cameraPreviewContainer;

    private RelativeLayout galleryContainer;

    private GridView gridView;

    private GoproPhotosAdapter goproPhotosAdapter;

    /**
     * GET rebuilds this list through getMediaListNames on the AsyncTask worker thread.
     * onPostExecute reads it on the main thread only after doInBackground has returned.
     */
    private ArrayList<String> mediaNames = null;

    /**
     * Holds the top-level media array of the last parsed list response.
     */
    JSONArray mediaArray = null;

    /**
     * Key of the file name inside each fs entry. The parser expects a body shaped like
     * {"media":[{"fs":[{"n":"name"}]}]}.
     */
    private static final String TAG_N = "n";

    private static final String TAG_FS = "fs";

    private static final String TAG_MEDIA = "media";

    /**
     * Holds the fs array of whichever media entry getMediaListNames is currently walking.
     */
    JSONArray fsArray = null;

    /**
     * GET overwrites this with the text of the exception when a request fails, and onPostExecute
     * shows it in a toast. If the result is null without an exception, the initial text is shown
     * instead.
     */
    private String goProExceptionMsg = "initial value";

    private ToggleButton goproVideoToggle;

    private ToggleButton goproVideoToggle2;

    private ToggleButton goproVideoToggle3;

    private RelativeLayout mediaDetailsContainer;

    private WebView webDetails;

    private ImageView mediaImg;

    private ImageButton imageVideoPlayButton;

    private RelativeLayout videoRelativeLayout;

    private boolean enableTimer = false;

    /**
     * Set from ScreenUtils in onCreateView. The image branch of the grid click uses it as the
     * target width for Picasso.
     */
    private int screenWidth;

    /**
     * Also set in onCreateView. It is scaled by 0.42 to get the target height of an opened photo.
     */
    private int screenHeight;

    private RelativeLayout mediaWaitingView;

    private Button enableBixiControl;

    private ImageView goProWifiState;

    private RelativeLayout noMediaDataView;

    private Button photoMode2;

    private Button photoMode3;

    private SurfaceView videoSurfaceView;

    private FrameLayout videoSurfaceCont;

    /**
     * Every MediaPlayerControl method and both the surfaceCreated and surfaceDestroyed callbacks
     * call it directly. Only onPause and the close button check it for null first.
     */
    MediaPlayer player;

    /**
     * It is attached to this fragment as its control source, and to videoSurfaceCont as its
     * anchor, in onPrepared.
     */
    VideoControllerView controller;

    private ImageView refreshWifiIcon;

    private String wifiIpAddress;

    private RelativeLayout noPreviewDataView;

    private TextView noMediaDataText;

    private TextView noPreviewDataText;

    private ImageView settingsIcon;

    /**
     * Target of the live preview. playVideo configures it, and stopVideoPreview stops its
     * playback.
     */
    VideoView videoView;

    /**
     * The device is stored as a Parcelable in the fragment arguments rather than in a field,
     * because the framework keeps arguments when it recreates the fragment. getBundle reads them
     * back in onCreateView.
     */
    public static GoProFragment newInstance(BixiBean bixi) {
        GoProFragment f = new GoProFragment();
        Bundle b = new Bundle();
        b.putParcelable(ARG_BIXI, bixi);
        f.setArguments(b);
        return f;
    }

    /**
     * If no arguments were set, mBondedBixi keeps its previous value. A missing entry leaves it
     * null, and that case is only logged.
     */
    private void getBundle() {
        Bundle b = getArguments();
        if (b != null) {
            mBondedBixi = b.getParcelable(ARG_BIXI);
            if (mBondedBixi != null) {
                Log.d(TAG, "ARG_BIXI: " + mBondedBixi.toString());
            } else {
                Log.d(TAG, "ARG_BIXI: Bixi is null - display ");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_gorpo, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gopro_fragment, container, false);
        // Runs before any listener is wired, so mBondedBixi is already set when the first click
        // can arrive.
        getBundle();
        log = (TextView) view.findViewById(R.id.log);
        mediaImg = (ImageView) view.findViewById(R.id.media_img);
        videoView = (VideoView) view.findViewById(R.id.videoView1);
        thumbProgress = (ProgressBar) view
                .findViewById(R.id.track_thumb_progress);
        mediaWaitingView = (RelativeLayout) view
                .findViewById(R.id.media_waiting_view);
        goProWifiState = (ImageView) view.findViewById(R.id.gopro_wifi_state);
        refreshWifiIcon = (ImageView) view.findViewById(R.id.refresh_wifi);
        webDetails = (WebView) view.findViewById(R.id.web_details_video);
        noMediaDataView = (RelativeLayout) view.findViewById(R.id.media_no_data_view);
        noPreviewDataText = (TextView) view.findViewById(R.id.preview_no_data_text);
        noMediaDataText = (TextView) view.findViewById(R.id.media_no_data_text);
        noPreviewDataView = (RelativeLayout) view.findViewById(R.id.preview_no_data_view);
        photoMode2 = (Button) view.findViewById(R.id.button_photo_2);
        photoMode3 = (Button) view.findViewById(R.id.button_photo_3);
        camSep = (ImageView) view.findViewById(R.id.cam_sep);
        camTitle = (TextView) view.findViewById(R.id.camera_title);
        gridView = (GridView) view.findViewById(R.id.gopro_photos_grid_view);
        photoMode = (Button) view.findViewById(R.id.button_photo);
        stopVideo = (Button) view.findViewById(R.id.stop_video);
        videoMode = (Button) view.findViewById(R.id.button_video);
        gallerySep = (ImageView) view.findViewById(R.id.gallery_sep);
        noDataView = (RelativeLayout) view.findViewById(R.id.no_data_view);
        burstPhotos = (Button) view.findViewById(R.id.burst_photo);
        wifiSettings = (Button) view.findViewById(R.id.wifi_settings);
        galleryTitle = (TextView) view.findViewById(R.id.gallery_title);
        powerToggleBtn = (ToggleButton) view.findViewById(R.id.power);
        streamToggleBtn = (ToggleButton) view.findViewById(R.id.stream);
        poiListCloseBtn = (LinearLayout) view
                .findViewById(R.id.poi_list_close_btn);
        videoSurfaceView = (SurfaceView) view
                .findViewById(R.id.VideoSurfaceView);
        galleryContainer = (RelativeLayout) view
                .findViewById(R.id.media_container);
        videoSurfaceCont = (FrameLayout) view
                .findViewById(R.id.videoSurfaceContainer);
        goproVideoToggle = (ToggleButton) view.findViewById(R.id.gopro_video_click);
        goproVideoToggle2 = (ToggleButton) view.findViewById(R.id.gopro_video_click_2);
        goproVideoToggle3 = (ToggleButton) view.findViewById(R.id.gopro_video_click_3);
        enableBixiControl = (Button) view.findViewById(R.id.bixi_control);
        videoRelativeLayout = (RelativeLayout) view.findViewById(R.id.video_relative_layout);
        imageVideoPlayButton = (ImageButton) view.findViewById(R.id.imageVideoPlayButton);
        mediaDetailsContainer = (RelativeLayout) view.findViewById(R.id.media_details_container);
        cameraPreviewContainer = (RelativeLayout) view
                .findViewById(R.id.camera_container);
        // Each of these goes to onClick, which picks the action from the view id. A view that is
        // not registered here never reaches its case there.
        camTitle.setOnClickListener(this);
        photoMode.setOnClickListener(this);
        videoMode.setOnClickListener(this);
        stopVideo.setOnClickListener(this);
        photoMode2.setOnClickListener(this);
        photoMode3.setOnClickListener(this);
        burstPhotos.setOnClickListener(this);
        wifiSettings.setOnClickListener(this);
        galleryTitle.setOnClickListener(this);
        powerToggleBtn.setOnClickListener(this);
        poiListCloseBtn.setOnClickListener(this);
        refreshWifiIcon.setOnClickListener(this);
        streamToggleBtn.setOnClickListener(this);
        goproVideoToggle.setOnClickListener(this);
        goproVideoToggle2.setOnClickListener(this);
        goproVideoToggle3.setOnClickListener(this);
        enableBixiControl.setOnClickListener(this);
        // Starting state is the gallery tab with its waiting spinner shown and every other panel
        // hidden. HttpAsyncTaskMedia, started in onResume, later hides the spinner and shows
        // either the grid or the no-data view.
        webDetails.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        thumbProgress.setVisibility(View.GONE);
        noMediaDataView.setVisibility(View.GONE);
        noPreviewDataView.setVisibility(View.GONE);
        galleryContainer.setVisibility(View.VISIBLE);
        mediaWaitingView.setVisibility(View.VISIBLE);
        galleryContainer.setVisibility(View.VISIBLE);
        videoRelativeLayout.setVisibility(View.GONE);
        cameraPreviewContainer.setVisibility(View.GONE);
        cameraPreviewContainer.setVisibility(View.GONE);
        // JavaScript is enabled for the pages the WebView loads when a video or audio file is
        // opened.
        webDetails.getSettings().setJavaScriptEnabled(true);
        // The client receives thumbProgress and hides it once a page starts loading.
        webDetails.setWebViewClient(new WaitingViewChromeClient(thumbProgress));

        // Read the GoPro Wi-Fi credentials from the preferences
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        wifiSSID = prefs.getString("SSID", "n/a");
        wifiPass = prefs.getString("PW", "n/a");

        // "n/a" is the value of a setting never entered, as the preferences screen shows it.
        boolean unset = wifiSSID.equals("") || wifiPass.equals("") || wifiSSID.equals("n/a") || wifiPass.equals("n/a");
        // Opening the preferences screen does not stop this method; the rest of the setup
        // continues with the unset values.
        if (unset) {
            Intent i = new Intent(getActivity(), GoProPreferencesActivity.class);
            startActivity(i);
        }

        // The application context is used so that the system service is not tied to the host
        // activity.
        wifiManager = (WifiManager) getActivity().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        log.setText(wifiInfo.getSSID());

        wifiReceiver = new WifiReceiver();
        // Registered here and again in onResume, and unregistered once in onPause. Its broadcasts
        // are the only source that sets the connection flag to true.
        getActivity().registerReceiver(wifiReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));

        // When Wi-Fi is off, it is switched on and the screen is put into the not-connected state
        // right away. WifiReceiver corrects it later once a connection is reported.
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
            log.setText("Disconnected");
            wifiManager.setWifiEnabled(true);
            wifiIpAddress="";
            isConnectedToGoProWifi=false;
            noMediaDataView.setVisibility(View.VISIBLE);
            noPreviewDataView.setVisibility(View.VISIBLE);
            goProWifiState.setImageDrawable(getResources().getDrawable(R.drawable.device_not_selected));
        }

        WifiConfiguration conf = new WifiConfiguration();
        // WifiConfiguration expects a named SSID and a text passphrase in double quotes; without
        // the quotes the strings would be read as hex.
        conf.SSID = "\"" + wifiSSID + "\"";
        conf.preSharedKey = "\"" + wifiPass + "\"";
        // No network is made of settings never entered.
        if (!unset) {
            // The returned network id is not kept. refreshWifi later finds the network again by
            // comparing quoted SSIDs.
            wifiManager.addNetwork(conf);
        }
        // These four lines mark the gallery tab as active with a grey separator and bold title.
        // The gallery_title case of onClick repeats the same styling.
        gallerySep.setBackgroundColor(getResources().getColor(R.color.grey));
        galleryTitle.setTypeface(null, Typeface.BOLD);
        camSep.setBackgroundColor(getResources().getColor(R.color.white));
        camTitle.setTypeface(null, Typeface.NORMAL);
        screenWidth = ScreenUtils.getScreenWidth(getActivity());
        screenHeight = ScreenUtils.getScreenHeight(getActivity());

        // Handles a tap on a file name. The file type is chosen by an uppercase substring test,
        // checked in order video, then image, then audio, so "CLIP.MOV.JPG" opens as video. A name
        // matching none of the tests does nothing.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String mediaTitle = (String) parent.getItemAtPosition(position);
                Log.d("InputStream", "ListView onItemClick: position : " + position + " item: " + mediaTitle);
                // These are substring tests, not extension tests, so a name such as "AVIARY.JPG"
                // also matches the video branch through "AVI".
                if (mediaTitle.toUpperCase().contains("MP4") || mediaTitle.toUpperCase().contains("MPEG4")
                        || mediaTitle.toUpperCase().contains("MOV") || mediaTitle.toUpperCase().contains("AVI")) {
                    mediaDetailsContainer.setVisibility(View.VISIBLE);
                    thumbProgress.setVisibility(View.VISIBLE);
                    videoRelativeLayout.setVisibility(View.GONE);
                    imageVideoPlayButton.setVisibility(View.GONE);
                    videoSurfaceView.setVisibility(View.GONE);
                    webDetails.setVisibility(View.VISIBLE);
                    // The URL is the result of GoProControlManager.address, then the fixed folder
                    // path, then the raw file name. The WebView streams the file, and its client
                    // hides thumbProgress when the page starts.
                    String videoUrl = "http://" + GoProControlManager.address("10.5.5.9:8080") + "/videos/DCIM/100GOPRO/" + mediaTitle;
                    webDetails.loadUrl(videoUrl);
                    mediaImg.setVisibility(View.GONE);
                } else if (mediaTitle.toUpperCase().contains("JPG") || mediaTitle.toUpperCase().contains("JPEG")
                        || mediaTitle.toUpperCase().contains("PNG")) {
                    videoRelativeLayout.setVisibility(View.GONE);
                    mediaDetailsContainer.setVisibility(View.VISIBLE);
                    mediaImg.setVisibility(View.GONE);
                    imageVideoPlayButton.setVisibility(View.GONE);
                    videoSurfaceView.setVisibility(View.GONE);
                    webDetails.setVisibility(View.GONE);

                    // Photos skip the WebView and are downloaded and decoded by Picasso straight
                    // into mediaImg, which stays hidden until onSuccess.
                    String imgUrl = "http://" + GoProControlManager.address("10.5.5.9:8080") + "/videos/DCIM/100GOPRO/" + mediaTitle;
                    final double imgWidth = screenWidth;
                    // Worked example: a 1080 by 1920 screen gives a target of 1080 by 806.4, which
                    // the int casts below turn into 1080 by 806.
                    final double imgHeight = screenHeight * 0.42;
                    if (imgUrl != null) {
                        Log.d("getView", "parcour imageUrl " + imgUrl);

                        thumbProgress.setVisibility(View.VISIBLE);
                        // GoproPhotosAdapter supplies the Picasso instance. resize scales the
                        // decoded bitmap to the computed size before it is set on mediaImg.
                        GoproPhotosAdapter.getPicasso(getActivity())
                                .load(imgUrl)
                                .resize((int)imgWidth, (int)imgHeight)
                                .into(mediaImg, new Callback() {

                                    @Override
                                    public void onSuccess() {
                                        // On success the spinner is hidden and the image is
                                        // revealed. The details container was already made visible
                                        // before the load started.
                                        thumbProgress.setVisibility(View.GONE);
                                        mediaImg.setVisibility(View.VISIBLE);
                                        Log.d("getView",
                                                "Image loading onSuccess");
                                    }

                                    @Override
                                    public void onError() {
                                        // On failure the spinner is hidden and noDataView is
                                        // shown, while mediaImg stays hidden.
                                        thumbProgress.setVisibility(View.GONE);
                                        noDataView.setVisibility(View.VISIBLE);
                                    }
                                });
                    }
                } else if (mediaTitle.toUpperCase().contains("MP3") || mediaTitle.toUpperCase().contains("WAV")
                        || mediaTitle.toUpperCase().contains("AIFF") || mediaTitle.toUpperCase().contains("M4A")
                        || mediaTitle.toUpperCase().contains("CAF")) {
                    // Audio takes the same WebView path as video, with the same folder URL built
                    // from the file name.
                    mediaDetailsContainer.setVisibility(View.VISIBLE);
                    thumbProgress.setVisibility(View.VISIBLE);
                    videoRelativeLayout.setVisibility(View.GONE);
                    imageVideoPlayButton.setVisibility(View.GONE);
                    videoSurfaceView.setVisibility(View.GONE);
                    webDetails.setVisibility(View.VISIBLE);
                    String audioUrl = "http://" + GoProControlManager.address("10.5.5.9:8080") + "/videos/DCIM/100GOPRO/" + mediaTitle;
                    webDetails.loadUrl(audioUrl);
                    mediaImg.setVisibility(View.GONE);
                }
            }

        });

        // The root view must be focusable and focused, or it would not receive the key events that
        // the listener below relies on.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // The back key closes an open details panel and consumes the event, so the activity does
        // not navigate away. Any other key, and back while the panel is closed, returns false and
        // passes through.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only ACTION_DOWN is acted on. The matching ACTION_UP of the same press goes to
                // the else branch, which logs and returns false.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (mediaDetailsContainer.getVisibility() == View.VISIBLE) {
                        Log.i("mapFragment", " setOnKeyListener is called sosWebView is visible, returning true  ");
                        mediaDetailsContainer.setVisibility(View.GONE);
                        handled = true;
                    }
                } else
                    Log.i("mapFragment", " setOnKeyListener is called 2 , returning false  ");

                return handled;
            }
        });

        return view;
    }

    /**
     * Sends the mode request now and the shutter request 1500 ms later. The Handler is created on
     * the calling thread, the main thread when reached from onClick, so the delayed runnable runs
     * there and only hands the request to sendCommand.
     */
    public void takeSinglePhotoFromView() {
        Log.i(TAG, "takephoto new ");
        try { // 1st command: set mode to "capture photos"
              // 2nd command (after 1.5 sec delay): send "take photo" command
            sendCommand("http://" + GoProControlManager.address("10.5.5.9") + "/camera/CM?t=" + wifiPass + "&p=%01"); // change
                                                                               // the
                                                                               // mode
                                                                               // to
                                                                               // "photo"

            Handler takePhotoHandler = new Handler();
            Runnable takePhotoRunnable = new Runnable() {
                public void run() {
                    sendCommand("http://" + GoProControlManager.address("10.5.5.9") + "/bacpac/SH?t=" + wifiPass + "&p=%01"); // take
                                                                                       // a
                                                                                       // photo
                }
            };
            takePhotoHandler.postDelayed(takePhotoRunnable, 1500);
        } catch (Exception e) {
            Toast.makeText(getActivity(),
                    "Taking Photo Exception: " + e.getMessage().toString(), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Same two-step photo sequence and timing as takeSinglePhotoFromView, but it passes a
     * different host string to GoProControlManager.address.
     */
    public void takeSinglePhotoFromView2() {
        Log.i(TAG, "takephoto new ");
        try { // 1st command: set mode to "capture photos"
              // 2nd command (after 1.5 sec delay): send "take photo" command
            sendCommand("http://" + GoProControlManager.address("10.5.5.9:8080") + "/camera/CM?t=" + wifiPass + "&p=%01"); // change
                                                                                    // the
                                                                                    // mode
                                                                                    // to
                                                                                    // "photo"

            Handler takePhotoHandler = new Handler();
            Runnable takePhotoRunnable = new Runnable() {
                public void run() {
                    sendCommand("http://" + GoProControlManager.address("10.5.5.9:8080") + "/bacpac/SH?t=" + wifiPass + "&p=%01"); // take
                                                                                            // a
                                                                                            // photo
                }
            };
            takePhotoHandler.postDelayed(takePhotoRunnable, 1500);
        } catch (Exception e) {
            Toast.makeText(getActivity(),
                    "Taking Photo Exception: " + e.getMessage().toString(), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Third variant of the photo sequence, differing only in the host string passed to
     * GoProControlManager.address.
     */
    public void takeSinglePhotoFromView3() {
        Log.i(TAG, "takephoto new ");
        try { // 1st command: set mode to "capture photos"
              // 2nd command (after 1.5 sec delay): send "take photo" command
            sendCommand("http://" + GoProControlManager.address("10.5.5.100") + "/camera/CM?t=" + wifiPass + "&p=%01"); // change
                                                                                  // the
                                                                                  // mode
                                                                                  // to
                                                                                  // "photo"

            Handler takePhotoHandler = new Handler();
            Runnable takePhotoRunnable = new Runnable() {
                public void run() {
                    sendCommand("http://" + GoProControlManager.address("10.5.5.100") + "/bacpac/SH?t=" + wifiPass + "&p=%01"); // take
                                                                                         // a
                                                                                         // photo
                }
            };
            takePhotoHandler.postDelayed(takePhotoRunnable, 1500);
        } catch (Exception e) {
            Toast.makeText(getActivity(),
                    "Taking Photo Exception: " + e.getMessage().toString(), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Called after the toggle has already flipped, so isChecked gives the new state: checked
     * starts recording and unchecked stops it. When not connected, it only shows a toast and the
     * toggle keeps its new checked state.
     */
    public void onVideoClickedFromView(View view) {
        boolean on = ((ToggleButton) view).isChecked();
        Log.i(TAG, "sendcommand onVideoClicked new " + on);

        if (on) {
            if (!isConnectedToGoProWifi) {
                try {
                    Toast.makeText(getActivity(),
                            R.string.check_gopro_connect, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Exceptions thrown while building or posting the requests are shown as a
                    // toast, and both directions use the same message prefix.
                    startVideoRecordingFromView();
                } catch (Exception e) {
                    Toast.makeText(getActivity(),
                            "StartVideo Exception:  " + e.getMessage().toString(), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        } else {
            if (!isConnectedToGoProWifi) {
                try {
                    Toast.makeText(getActivity(),
                            R.string.check_gopro_connect, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    stopVideoRecordingFromView();
                } catch (Exception e) {
                    Toast.makeText(getActivity(),
                            "StartVideo Exception:  " + e.getMessage().toString(), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    /**
     * Same logic as onVideoClickedFromView, routed to the second start and stop pair.
     */
    public void onVideoClickedFromView2(View view) {
        boolean on = ((ToggleButton) view).isChecked();
        Log.i(TAG, "sendcommand onVideoClicked new " + on);

        if (on) {
            if (!isConnectedToGoProWifi) {
                try {
                    Toast.makeText(getActivity(),
                            R.string.check_gopro_connect, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    startVideoRecordingFromView2();
                } catch (Exception e) {
                    Toast.makeText(getActivity(),
                            "StartVideo Exception:  " + e.getMessage().toString(), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        } else {
            if (!isConnectedToGoProWifi) {
                try {
                    Toast.makeText(getActivity(),
                            R.string.check_gopro_connect, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    stopVideoRecordingFromView2();
                } catch (Exception e) {
                    Toast.makeText(getActivity(),
                            "StartVideo Exception:  " + e.getMessage().toString(), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    /**
     * Same logic as onVideoClickedFromView, routed to the third start and stop pair.
     */
    public void onVideoClickedFromView3(View view) {
        boolean on = ((ToggleButton) view).isChecked();
        Log.i(TAG, "sendcommand onVideoClicked new " + on);

        if (on) {
            if (!isConnectedToGoProWifi) {
                try {
                    Toast.makeText(getActivity(),
                            R.string.check_gopro_connect, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    startVideoRecordingFromView3();
                } catch (Exception e) {
                    Toast.makeText(getActivity(),
                            "StartVideo Exception:  " + e.getMessage().toString(), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        } else {
            if (!isConnectedToGoProWifi) {
                try {
                    Toast.makeText(getActivity(),
                            R.string.check_gopro_connect, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    stopVideoRecordingFromView3();
                } catch (Exception e) {
                    Toast.makeText(getActivity(),
                            "StartVideo Exception:  " + e.getMessage().toString(), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    // Start video recording
    public void startVideoRecordingFromView() {
        Log.i("Manager",
                "VerifHandler startVideoRecording from manager!! 1 ");
        sendCommand("http://" + GoProControlManager.address("10.5.5.9") + "/camera/CM?t=" + wifiPass + "&p=%00"); // setting
                                                                           // the
                                                                           // mode
                                                                           // to
                                                                           // "video"

        Handler takePhotoHandler = new Handler();
        Runnable takePhotoRunnable = new Runnable() {
            public void run() {
                Log.i("Manager",
                        "VerifHandler startVideoRecording from manager!! 2 ");
                sendCommand("http://" + GoProControlManager.address("10.5.5.9") + "/bacpac/SH?t=" + wifiPass + "&p=%01"); // starting
                                                                                   // the
                                                                                   // recording
            }
        };
        takePhotoHandler.postDelayed(takePhotoRunnable, 2000);
    }

    // Stop video recording
    public void stopVideoRecordingFromView() {
        Log.i("Manager",
                "VerifHandler stopVideoRecording from manager!! 1 ");
        Handler takePhotoHandler = new Handler();
        Runnable takePhotoRunnable = new Runnable() {
            public void run() {
                Log.i("Manager", "VerifHandler stopVideoRecording from manager!! 2 ");
                sendCommand("http://" + GoProControlManager.address("10.5.5.9") + "/bacpac/SH?t=" + wifiPass + "&p=%00"); // stopping
                                                                                   // the
                                                                                   // recording
            }
        };
        takePhotoHandler.postDelayed(takePhotoRunnable, 2000);
    }

    // Start video recording
    public void startVideoRecordingFromView2() {
        Log.i("Manager",
                "VerifHandler startVideoRecording from manager!! 1 ");
        sendCommand("http://" + GoProControlManager.address("10.5.5.9:8080") + "/camera/CM?t=" + wifiPass + "&p=%00"); // setting
                                                                                // the
                                                                                // mode
                                                                                // to
                                                                                // "video"

        Handler takePhotoHandler = new Handler();
        Runnable takePhotoRunnable = new Runnable() {
            public void run() {
                Log.i("Manager",
                        "VerifHandler startVideoRecording from manager!! 2 ");
                sendCommand("http://" + GoProControlManager.address("10.5.5.9:8080") + "/bacpac/SH?t=" + wifiPass + "&p=%01"); // starting
                                                                                        // the
                                                                                        // recording
            }
        };
        takePhotoHandler.postDelayed(takePhotoRunnable, 2000);
    }

    // Stop video recording
    public void stopVideoRecordingFromView2() {
        Handler takePhotoHandler = new Handler();
        Runnable takePhotoRunnable = new Runnable() {
            public void run() {
                Log.i("Manager", "VerifHandler stopVideoRecording from manager!! 2 ");
                sendCommand("http://" + GoProControlManager.address("10.5.5.9:8080") + "/bacpac/SH?t=" + wifiPass + "&p=%00"); // stopping
                                                                                        // the
                                                                                        // recording
            }
        };
        takePhotoHandler.postDelayed(takePhotoRunnable, 2000);
    }

    // Start video recording
    public void startVideoRecordingFromView3() {
        Log.i("Manager",
                "VerifHandler startVideoRecording from manager!! 1 ");
        sendCommand("http://" + GoProControlManager.address("10.5.5.100") + "/camera/CM?t=" + wifiPass + "&p=%00"); // setting
                                                                             // the
                                                                             // mode
                                                                             // to
                                                                             // "video"

        Handler takePhotoHandler = new Handler();
        Runnable takePhotoRunnable = new Runnable() {
            public void run() {
                Log.i("Manager",
                        "VerifHandler startVideoRecording from manager!! 2 ");
                sendCommand("http://" + GoProControlManager.address("10.5.5.100") + "/bacpac/SH?t=" + wifiPass + "&p=%01"); // starting
                                                                                     // the
                                                                                     // recording
            }
        };
        takePhotoHandler.postDelayed(takePhotoRunnable, 2000);
    }

    // Stop video recording
    public void stopVideoRecordingFromView3() {
        Log.i("Manager",
                "VerifHandler stopVideoRecording from manager!! 1 ");
        Handler takePhotoHandler = new Handler();
        Runnable takePhotoRunnable = new Runnable() {
            public void run() {
                Log.i("Manager", "VerifHandler stopVideoRecording from manager!! 2 ");
                sendCommand("http://" + GoProControlManager.address("10.5.5.100") + "/bacpac/SH?t=" + wifiPass + "&p=%00"); // stopping
                                                                                     // the
                                                                                     // recording
            }
        };
        takePhotoHandler.postDelayed(takePhotoRunnable, 2000);
    }

    /**
     * The preview request is dispatched in the background, and playVideo runs straight away
     * without waiting for the camera to answer. The stream may therefore fail at first, and
     * playVideo silences any such error.
     */
    private void startVideoPreview() {
        sendCommand("http://" + GoProControlManager.address("10.5.5.9") + "/camera/PV?t=" + wifiPass + "&p=%02");
        playVideo();
        try {
            // The try covers the toast, which throws if the fragment has already lost its
            // activity.
            Toast.makeText(getActivity(), R.string.start_preview,
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopVideoPreview() {
        // Local playback is stopped before the camera is told to stop its preview stream.
        videoView.stopPlayback();
        sendCommand("http://" + GoProControlManager.address("10.5.5.9") + "/camera/PV?t=" + wifiPass + "&p=%00");

        try {
            Toast.makeText(getActivity(), R.string.stop_preview,
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onToggleClicked(View view) {
        ((ToggleButton) view).isChecked();
    }

    /**
     * Each call starts a new thread that opens a connection to strUrl and connects, which sends
     * the request. The response body is not read. The method returns true at once, whatever the
     * outcome, and failures appear only in the log.
     */
    private boolean sendCommand(final String strUrl) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Log.i(TAG,
                            "sendcommand cc first in qzndCommand ");
                    url = new URL(strUrl);

                    // openConnection and connect may block on the network, which is why they run
                    // on this worker thread and not on the caller's thread.
                    URLConnection con = url.openConnection();
                    con.connect();
                    new BufferedReader(
                            new InputStreamReader(con.getInputStream()));

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    Log.i(TAG,
                            "sendcommand cc first in qzndCommand : "
                                    + e.toString());
                } catch (IOException e) {
                    Log.i(TAG,
                            "sendcommand cc second in qzndCommand : "
                                    + e.toString());
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.i(TAG,
                            "sendcommand cc third in qzndCommand : "
                                    + e.toString());
                    e.printStackTrace();
                }
            }
        }).start();

        return true;
    }

    /**
     * Points videoView at the camera's HLS playlist with a standard MediaController. Playback
     * starts from the prepared listener once the stream is ready.
     */
    private void playVideo() {
        try {
            MediaController mediaController = new MediaController(getActivity());
            mediaController.setAnchorView(videoView);
            Uri video = Uri.parse("http://" + GoProControlManager.address("10.5.5.9:8080") + "/live/amba.m3u8");
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(video);

            // When playback completes, playVideo sets the same URI again, so the live stream
            // restarts in a loop for as long as it keeps completing.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.stop();
                    playVideo();
                }
            });

            // Returning true marks the error as handled. VideoView then shows no error dialog and
            // does not call the completion listener, so a failed stream simply stays stopped.
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return true;
                }
            });

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoView.start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves things alone when already on the configured SSID. Otherwise it looks for the first
     * saved network whose quoted SSID matches and switches to it. If no saved network matches,
     * nothing happens.
     */
    protected void refreshWifi() {
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
            wifiManager.setWifiEnabled(true);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // getSSID() gives the name in quotes, as the configured networks hold it.
        if (wifiInfo.getSSID() != null && wifiInfo.getSSID().equals("\"" + wifiSSID + "\"")) {
            // connected
        } else {
            // not connected
            List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
            // The list is null while Wi-Fi is still being turned on.
            if (list != null) {
                for (WifiConfiguration i : list) {
                    if (i.SSID != null && i.SSID.equals("\"" + wifiSSID + "\"")) {
                        // The order matters. It drops the current link, enables the target with
                        // disableOthers set to true so the system prefers it, then asks for a
                        // reconnect.
                        wifiManager.disconnect();
                        wifiManager.enableNetwork(i.networkId, true);
                        wifiManager.reconnect();

                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again, as the password may have been set on the preferences screen in between.
        wifiPass = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("PW", "n/a");
        getActivity().registerReceiver(wifiReceiver, new IntentFilter(
                WifiManager.NETWORK_STATE_CHANGED_ACTION));
        new HttpAsyncTaskMedia().execute("http://" + GoProControlManager.address("10.5.5.9:8080") + "/gp/gpMediaList");
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with the registration in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(wifiReceiver);

        // A null check is needed because the player may never have been created.
        if (player != null) {
            player.pause();
            Log.i("mapFragment", " pause webViewContainer not null ");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closing the details panel stops the player and resets it to the idle state, so it
            // must be configured again before any next playback.
            case R.id.poi_list_close_btn:
                mediaDetailsContainer.setVisibility(View.GONE);
                if (player != null) {
                    player.stop();
                    player.reset();
                }
                break;
            case R.id.refresh_wifi:
                refreshWifi();
                break;
            case R.id.bixi_control:
                enableGoProBixiControl();
                break;
            // All three photo buttons use the same guard and differ only in which photo method
            // they call.
            case R.id.button_photo_2:
                Log.i(TAG, "takephoto new click ");
                if (!isConnectedToGoProWifi) {
                    try {
                        Toast.makeText(getActivity(),
                                "Please check your GoPro connection and try again later !",
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    takeSinglePhotoFromView2();
                }
                break;
            case R.id.button_photo_3:
                Log.i(TAG, "takephoto new click ");
                if (!isConnectedToGoProWifi) {
                    try {
                        Toast.makeText(getActivity(),
                                "Please check your GoPro connection and try again later !",
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    takeSinglePhotoFromView3();
                }
                break;
            case R.id.button_photo:
                Log.i(TAG, "takephoto new click ");
                if (!isConnectedToGoProWifi) {
                    try {
                        Toast.makeText(getActivity(),
                                "Please check your GoPro connection and try again later !",
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    takeSinglePhotoFromView();
                }
                break;
            case R.id.gopro_video_click:
                Log.i(TAG, "video new click ");

                onVideoClickedFromView(v);
                break;
            case R.id.gopro_video_click_2:
                Log.i(TAG, "video new click ");

                onVideoClickedFromView2(v);
                break;
            case R.id.gopro_video_click_3:
                Log.i(TAG, "video new click ");

                onVideoClickedFromView3(v);
                break;

            // Recording from this button and the stop button is delegated to the
            // GoProControlManager singleton, not to the local request methods.
            case R.id.button_video:
                if (!isConnectedToGoProWifi) {
                    try {
                        Toast.makeText(getActivity(),
                                R.string.check_gopro_connect, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    GoProControlManager.getInstance().startVideoRecording();
                }
                break;
            case R.id.stop_video:
                if (!isConnectedToGoProWifi) {
                    try {
                        Toast.makeText(getActivity(),
                                R.string.check_gopro_connect, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    GoProControlManager.getInstance().stopVideoRecording();
                }
                break;

            // GoProControlManager sets burst mode first. The shutter request follows 1500 ms later
            // through sendCommand on the main-thread Handler.
            case R.id.burst_photo:
                if (!isConnectedToGoProWifi) {
                    try {
                        Toast.makeText(getActivity(),
                                R.string.check_gopro_connect, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    GoProControlManager.getInstance().setBurstMode(null);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            sendCommand("http://" + GoProControlManager.address("10.5.5.9") + "/bacpac/SH?t=" + wifiPass + "&p=%01");
                        }
                    }, 1500);
                }
                break;
            // This cast requires the host activity to be DeviceScanActivity; any other host throws
            // ClassCastException.
            case R.id.media_discovering:
                ((DeviceScanActivity) getActivity()).displayGoProMediaListFragment();
                break;
            case R.id.stream:
                onToggleClicked(v);
                break;
            // Switches to the gallery tab. When connected, it also stops the live preview, shows
            // the waiting view and refetches the media list, so the grid reflects files captured
            // in the meantime.
            case R.id.gallery_title:
                gallerySep.setBackgroundColor(getResources().getColor(
                        R.color.grey));
                galleryTitle.setTypeface(null, Typeface.BOLD);
                camSep.setBackgroundColor(getResources().getColor(R.color.white));
                camTitle.setTypeface(null, Typeface.NORMAL);
                galleryContainer.setVisibility(View.VISIBLE);
                cameraPreviewContainer.setVisibility(View.GONE);
                if (!isConnectedToGoProWifi) {
                    noMediaDataView.setVisibility(View.VISIBLE);
                    noPreviewDataView.setVisibility(View.VISIBLE);
                } else {
                    stopVideoPreview();
                    noMediaDataView.setVisibility(View.GONE);
                    mediaWaitingView.setVisibility(View.VISIBLE);
                    new HttpAsyncTaskMedia()
                            .execute("http://" + GoProControlManager.address("10.5.5.9:8080") + "/gp/gpMediaList");
                }
                break;
            // Switches to the camera tab. The preview starts only when connected; otherwise both
            // no-data views are shown.
            case R.id.camera_title:
                camSep.setBackgroundColor(getResources().getColor(R.color.grey));
                camTitle.setTypeface(null, Typeface.BOLD);
                gallerySep.setBackgroundColor(getResources().getColor(R.color.white));
                galleryTitle.setTypeface(null, Typeface.NORMAL);
                cameraPreviewContainer.setVisibility(View.VISIBLE);
                galleryContainer.setVisibility(View.GONE);
                if (!isConnectedToGoProWifi) {
                    noMediaDataView.setVisibility(View.VISIBLE);
                    noPreviewDataView.setVisibility(View.VISIBLE);
                } else {
                    startVideoPreview();
                }
                break;
            default:
                break;

        }
    }

    /**
     * Turns a fixed hex string into bytes and writes them to the bonded device through
     * BLEServiceCommander. A null conversion result is logged and nothing is sent. mBondedBixi is
     * passed unchanged, even when null.
     */
    private void enableGoProBixiControl() {
        Log.i(TAG, " cheking values getActivity: " + getActivity());
        // notif
        String strForEnableNotif = "05000000";
        byte[] strBytes = ConvertionUtils.hexStringToByteArray(strForEnableNotif);
        if (strBytes == null) {
            Log.i(TAG, "check writing to bixi strBytes is null");
        } else {
            BLEServiceCommander.sendCommand(mBondedBixi, getContext(), strBytes);
        }
    }

    /**
     * An inner, non-static class, so it can update the fragment's views and connection flag
     * directly. It receives NETWORK_STATE_CHANGED_ACTION broadcasts, which carry a NetworkInfo
     * extra.
     */
    class WifiReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            NetworkInfo mWifiNetworkInfo = (NetworkInfo) intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            Log.v(TAG, "mWifiNetworkInfo: " + mWifiNetworkInfo.toString());

            // Only CONNECTED decides whether the camera network is up. Other states just update
            // the status text, and DISCONNECTED also resets the flag and the icons.
            if (mWifiNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                String ipAddress = ConvertionUtils.formatIpAddr(wifiManager
                        .getConnectionInfo().getIpAddress());
                Log.v(TAG, "wifiManager **: "
                        + wifiManager.getConnectionInfo().toString() + " ** -- IP: **"
                        + ConvertionUtils.formatIpAddr(wifiManager
                                .getConnectionInfo().getIpAddress()));
                log.setText(
                        Html.fromHtml("<b> Connected to: </b> "
                                + wifiManager.getConnectionInfo().getSSID()));
                // A substring test on the formatted address. Any address whose text contains one
                // of the three values counts as the camera network, including longer addresses
                // that only begin with one of them.
                if (ipAddress.contains("10.5.5.9") ||
                        ipAddress.contains("10.5.5.100") || ipAddress.contains("10.5.5.10")) {
                    wifiIpAddress = "";
                    isConnectedToGoProWifi = true;
                    noMediaDataView.setVisibility(View.GONE);
                    noPreviewDataView.setVisibility(View.GONE);
                    goProWifiState.setImageDrawable(getResources().getDrawable(R.drawable.selected_device));
                } else {
                    isConnectedToGoProWifi = false;
                    noMediaDataView.setVisibility(View.VISIBLE);
                    noPreviewDataView.setVisibility(View.VISIBLE);
                    goProWifiState.setImageDrawable(getResources().getDrawable(R.drawable.device_not_selected));
                }
                // The chained checks keep the logging below from dereferencing a missing
                // connection info or SSID.
                if (wifiManager != null
                        && wifiManager.getConnectionInfo() != null
                        && wifiManager.getConnectionInfo().getSSID() != null) {
                    // Log the current SSID when it differs from the configured one
                    if (!wifiManager.getConnectionInfo().getSSID()
                            .equals(wifiSSID)) {
                        Log.v(TAG, wifiManager.getConnectionInfo().getSSID());
                    }
                }

            } else if (mWifiNetworkInfo.getState() == NetworkInfo.State.CONNECTING) {
                log.setText(Html.fromHtml("<b>Connecting...</b> "));

            } else if (mWifiNetworkInfo.getState() == NetworkInfo.State.DISCONNECTING) {
                log.setText(Html.fromHtml("<b>Disconnecting...</b> "));

            }
            else if (mWifiNetworkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                    log.setText(Html.fromHtml("<b>Disconnected</b> "));
                    wifiIpAddress="";
                    isConnectedToGoProWifi=false;
                    noMediaDataView.setVisibility(View.VISIBLE);
                    noPreviewDataView.setVisibility(View.VISIBLE);
                    goProWifiState.setImageDrawable(getResources().getDrawable(R.drawable.device_not_selected));
            }
        }

    }

    /**
     * A WebViewClient, despite its name. It hides the given progress bar as soon as a page starts
     * and again when it finishes, hides noDataView whenever a resource loads, and asks the user
     * how to handle SSL errors.
     */
    private class WaitingViewChromeClient extends WebViewClient {
        private final String TAG =
                WaitingViewChromeClient.class.getSimpleName();

        private ProgressBar mWaitingView;

        public WaitingViewChromeClient(ProgressBar aProgressBar) {
            mWaitingView = aProgressBar;
            Log.i(TAG,
                    " WaitingViewChromeClient constructor is now called !");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView aView, String aUrl) {
            // Keeps the default decision from the superclass and only adds a log line.
            final boolean result = super.shouldOverrideUrlLoading(aView, aUrl);
            Log.i(TAG,
                    " shouldOverrideUrlLoading  is now called !");
            return result;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // Each loaded resource hides noDataView, so a panel left by an earlier failure
            // disappears once new content arrives.
            noDataView.setVisibility(View.GONE);
            Log.i(TAG, " onLoadResource  is now called ! + " + url + "**"
                    + view.isShown());
        }

        @Override
        public void onPageStarted(final WebView aView, final String aUrl,
                Bitmap aFavicon) {
            Log.i(TAG,
                    " onPageStarted  is now called !");

            if (mWaitingView != null) {
                // Hiding the bar here, rather than only in onPageFinished, removes the spinner as
                // soon as the first page load begins.
                mWaitingView.setVisibility(View.GONE);
            }
            super.onPageStarted(aView, aUrl, aFavicon);
        }

        @Override
        public void onPageFinished(WebView aView, String aUrl) {
            Log.i(TAG,
                    " onPageFinished  is now called !");
            super.onPageFinished(aView, aUrl);
            if (mWaitingView != null) {
                mWaitingView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler,
                                       SslError error) {
            Log.i(TAG, "onReceivedSslError  is now called !");
            noDataView.setVisibility(View.VISIBLE);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(view.getContext());

            final AlertDialog alertDialog = dialogBuilder.create();

            String message = getString(R.string.dialog_ssl_mess);
            switch (error.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                    message = getString(R.string.dial_ssl_notyetvalid);
                    break;
                case SslError.SSL_EXPIRED:
                    message = getString(R.string.dial_ssl_expired);
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = getString(R.string.dial_ssl_idmismatch);
                    break;
                case SslError.SSL_UNTRUSTED:
                    message = getString(R.string.dial_ssl_untrusted);
                    break;
            }
            message += getString(R.string.dial_ssl_continue);

            alertDialog.setTitle(getString(R.string.dial_ssltitle));
            alertDialog.setMessage(message);

            alertDialog
                    .setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    handler.proceed();
                                }
                            });

            alertDialog
                    .setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    handler.cancel();
                                }
                            });

            alertDialog.show();

        }

    }

    /**
     * doInBackground runs GET, which also fills mediaNames on the worker thread. onPostExecute
     * runs on the main thread after that work, so it can safely read the finished list.
     */
    private class HttpAsyncTaskMedia extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {

            return GET(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            mediaWaitingView.setVisibility(View.GONE);
            // GET returns null after any exception or a missing stream. In that case the no-data
            // view is shown, along with a toast of the last error text.
            if (result == null) {
                noMediaDataView.setVisibility(View.VISIBLE);
                try {
                    Toast.makeText(getActivity(), goProExceptionMsg,
                            Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                noMediaDataView.setVisibility(View.GONE);
                // A new adapter is built from mediaNames on each success. If parsing stopped part
                // way, the grid shows only the names gathered before the failure.
                goproPhotosAdapter = new GoproPhotosAdapter(mediaNames);
                gridView.setAdapter(goproPhotosAdapter);
            }
        }
    }

    /**
     * Flattens every fs entry of every media entry into mediaNames, in order. For example
     * {"media":[{"fs":[{"n":"A.JPG"}]},{"fs":[{"n":"B.MP4"}]}]} gives ["A.JPG", "B.MP4"]. A
     * JSONException part way keeps the names added so far.
     */
    private void getMediaListNames(String result) {
        if (result != null) {
            JSONObject jsonObj = null;
            try {
                // If the body is not valid JSON, jsonObj stays null. The getJSONArray call below
                // then throws a NullPointerException, which this method does not catch, and GET's
                // catch turns it into a null result.
                jsonObj = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.i("GoProMediaList",
                        "extractred value exception is : " + e.toString());
            }

            try {
                // The list is replaced at the start of each parse, so names from a previous fetch
                // never mix with the new ones.
                mediaNames = new ArrayList<String>();

                // Getting JSON Array node
                mediaArray = jsonObj.getJSONArray(TAG_MEDIA);
                Log.i("GoProMediaList",
                        "extractred value looping  : " + "looping");

                for (int i = 0; i < mediaArray.length(); i++) {
                    JSONObject c = mediaArray.getJSONObject(i);

                    // Gets the JSON Array node name fs
                    fsArray = c.getJSONArray(TAG_FS);
                    Log.i("GoProMediaList",
                            "extractred value c  : " + c.toString() + " sizeeee:  "
                                    + fsArray.length());

                    for (int j = 0; j < fsArray.length(); j++) {
                        Log.i("GoProMediaList",
                                "extractred value name iteration : " + j);
                        JSONObject d = fsArray.getJSONObject(j);
                        Log.i("GoProMediaList",
                                "extractred value d  : " + d.toString() + " size : "
                                        + fsArray.length());
                        // Storing each json item values in variable
                        String name = d.getString(TAG_N);
                        Log.i("GoProMediaList",
                                "extractred value name is : " + name);
                        mediaNames.add(name);

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("ServiceHandler", "extractred value jsonException: "
                        + e.toString());

            }

        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }
    }

    /**
     * Returns the full response body, or null on any failure. As a side effect it stores the body
     * in resultValue and parses it into mediaNames, so it must run on a background thread, as
     * HttpAsyncTaskMedia does.
     */
    public String GET(String url) {
        InputStream inputStream = null;
        String result = "";
        try {

            // open the connection
            URL urlConn = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) urlConn
                    .openConnection();

            // receive response as inputStream
            inputStream = conn.getInputStream();

            // convert inputstream to string
            if (inputStream != null) {
                result = convertInputStreamToString(inputStream);
                resultValue = result;
                getMediaListNames(result);

            } else
                result = null;
            Log.d("InputStream", "result now is : " + result);

        } catch (Exception e) {
            Log.d("InputStream", e.toString());
            goProExceptionMsg = e.toString();
            result = null;
        }

        return result;
    }

    /**
     * Reads line by line and joins the lines with no separator, so "a\nb" becomes "ab". JSON still
     * parses after that, because its line breaks are only whitespace.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        // The stream is closed only after a complete read. An IOException during readLine goes to
        // the caller before this line is reached.
        inputStream.close();
        return result;
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        player.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * Always 0, so the controller never shows a buffered range.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    /**
     * Forward seeking is always reported as unavailable, while pause and backward seek are always
     * reported as available.
     */
    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    /**
     * Left empty, which matches isFullScreen always returning false.
     */
    @Override
    public void toggleFullScreen() {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        controller.setMediaPlayer(this);
        controller.setAnchorView(videoSurfaceCont);
        player.start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        player.setDisplay(holder);
        Log.i("mapFragment", "surfaceCreated");
        try {
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("mapFragment", "surfaceDestroyed");
        try {
            player.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
