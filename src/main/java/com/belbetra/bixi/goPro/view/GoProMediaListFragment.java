/*
 * Shows one media file from the GoPro camera in a WebView and signals the load state with two
 * overlays. onCreateView inflates the layout, hides both overlays and attaches
 * WaitingViewChromeClient. onResume then loads a fixed image path from the camera's host, and the
 * client's callbacks follow that load: the waiting view is shown from page start to page finish.
 * The no-data view is shown on load or certificate errors and hidden again when a resource loads.
 * Certificate errors also open a dialog that lets the user continue or cancel the load.
 */
package com.belbetra.bixi.goPro.view;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belbetra.bixi.R;
import com.belbetra.bixi.goPro.manager.GoProControlManager;
import com.belbetra.bixi.utils.VideoControllerView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GoProMediaListFragment extends Fragment {
    private static final String TAG = GoProMediaListFragment.class.getSimpleName();
    private SurfaceView videoSurfaceView;
    VideoControllerView controller;
    MediaPlayer player;
    private int screenHeight;
    private int screenWidth;
    private ImageButton imageVideoPlayButton;
    private ImageView imgTest;
    private ProgressBar thumbProgress;

    private ImageView videoImageBackground;
    private FrameLayout videoSurfaceCont;
    private RelativeLayout videoRelativeLayout;




    private RelativeLayout mediaDetailsContainer;
    private ImageView mediaImg;
    private ListView mediaListView;
    private LinearLayout poiListCloseBtn;
    private WebView webDetails;
    private RelativeLayout noDataView;
    private RelativeLayout waitingView;
    private boolean enableTimer=false;
    private String goProExceptionMsg="initial value";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain web_details_video, no_data_view and waiting_view, since the
        // lookups below are used without null checks. Both overlays start hidden, so only the
        // WebView's callbacks make them visible. The client receives the waiting view directly and
        // keeps its own reference to it.
        View view = inflater.inflate(R.layout.gopro_media_fragment, container, false);
        webDetails=(WebView) view.findViewById(R.id.web_details_video);
        noDataView=(RelativeLayout)view.findViewById(R.id.no_data_view);
        noDataView.setVisibility(View.GONE);
        waitingView=(RelativeLayout)view.findViewById(R.id.waiting_view);
        waitingView.setVisibility(View.GONE);
        webDetails.getSettings().setJavaScriptEnabled(true);
        webDetails.setWebViewClient(new WaitingViewChromeClient(waitingView));
        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        waitingView.setVisibility(View.GONE);
        webDetails.loadUrl("http://" + GoProControlManager.address("10.5.5.9") + "/videos/DCIM/100GOPRO/G0040468.JPG");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    private class HttpAsyncTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bitmap = null;

            try {
                URL url = new URL(urls[0]);
                HttpURLConnection connexion = (HttpURLConnection) url.openConnection();
                // instanciation du timeout de reception des données et de la connection à 10 et 15s respectivement
                connexion.setReadTimeout(10000);
                connexion.setConnectTimeout(15000);
                // définition de la méthode pour envoyer des données
                connexion.setRequestMethod("GET");

                // preparer le téléchargement
                connexion.setDoInput(true);
                // etablissement de la connexion pour recevoir le flux de données
                try {
                    InputStream reponse = connexion.getInputStream();
                    int code = connexion.getResponseCode();
                    Log.d(TAG, "Code reception HTTP=" + code);
                    BufferedInputStream input = new BufferedInputStream(reponse);
                    bitmap = BitmapFactory.decodeStream(input);
                } catch (IOException e) {
                    Log.e(TAG, "Erreur de connection " + e.getMessage());
                } finally {
                    connexion.disconnect();
                }
                Log.i(TAG, "GoProFragment cc bitmap is: "+bitmap);
            } catch (Exception ex)
            {
                Log.i(TAG, "GoProFragment cc exception is: "+ex.toString());
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            Toast.makeText(GoProMediaListFragment.this.getActivity().getBaseContext(), "Received!", Toast.LENGTH_LONG).show();
            imgTest.setImageBitmap(result);
        }
    }








    /**
     * Drives the two overlays from the WebView's load events. It holds the waiting view itself but
     * reaches noDataView through the enclosing fragment, so that view must already be inflated
     * before any callback runs.
     */
    private class WaitingViewChromeClient extends WebViewClient {
        private View mWaitingView;

        public  WaitingViewChromeClient(View aWaitingView){
            mWaitingView=aWaitingView;
            Log.i("HomeActivity"," WaitingViewChromeClient constructor is now called !");
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView aView, String aUrl) {
            // Returns whatever the base class decides, so the WebView keeps handling link loads
            // itself; the override only adds a log line.
            boolean result = super.shouldOverrideUrlLoading(aView,aUrl);
            Log.i("HomeActivity"," shouldOverrideUrlLoading  is now called !");
            return result;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // Any resource arriving clears a no-data view left by an earlier error. A resource
            // load that comes after an error in the same page hides it as well.
            GoProMediaListFragment.this.noDataView.setVisibility(View.GONE);
            Log.i("HomeActivity"," onLoadResource  is now called ! + "+url+"**"+view.isShown());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("HomeActivity"," onPageStarted  is now called !");
            // This check and the one in onPageFinished guard against destroyView having cleared
            // the reference; without them a callback after that call would throw.
            if (mWaitingView!=null) {
                mWaitingView.setVisibility(View.VISIBLE);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i("HomeActivity"," onPageFinished  is now called !");
            super.onPageFinished(view, url);
            if (mWaitingView!=null) {
                mWaitingView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            Log.i("HomeActivity"," onReceivedSslError  is now called !");
            GoProMediaListFragment.this.noDataView.setVisibility(View.VISIBLE);
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            AlertDialog alertDialog = builder.create();
            String message =  getString(R.string.dialog_ssl_mess);

            // The message starts as the generic SSL text and is replaced for the four recognised
            // primary errors, while any other error keeps the generic text. The continue prompt is
            // appended in every case. For example, an expired certificate gives the
            // dial_ssl_expired text followed by the dial_ssl_continue text.
            switch (error.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                    message =  getString(R.string.dial_ssl_notyetvalid);
                    break;
                case SslError.SSL_EXPIRED:
                    message =  getString(R.string.dial_ssl_expired);
                    break;
                case SslError.SSL_IDMISMATCH:
                    message =  getString(R.string.dial_ssl_idmismatch);
                    break;
                case SslError.SSL_UNTRUSTED:
                    message =  getString(R.string.dial_ssl_untrusted);
                    break;
                default:
                    break;
            }
            message += getString(R.string.dial_ssl_continue);
            alertDialog.setTitle(getString(R.string.dial_ssltitle));
            alertDialog.setMessage(message);
            // OK calls proceed, so the WebView continues the load despite the certificate error;
            // Cancel calls cancel and the load stops. The no-data view shown above stays visible
            // either way until a resource loads.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            alertDialog.show();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.i("HomeActivity"," onReceivedError  is now called !");
            // This four-argument callback reports failures of the main page, such as an
            // unreachable camera host, so that case shows the no-data view. The base call comes
            // after it, keeping the default handling.
            GoProMediaListFragment.this.noDataView.setVisibility(View.VISIBLE);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        public void destroyView(){
            mWaitingView=null;
        }
    }

}
