/*
 * Entry screen that either forwards a returning user straight on or, on first run or when forced,
 * shows an intro with login, sign-up and a video. A default-preferences flag marks the intro as
 * seen. Once it is set, onCreate routes to MyBixiActivity when stored BixiBean rows exist, and to
 * DeviceScanActivity otherwise. Login exchanges a WebView OAuth callback code for tokens and then
 * profile data, saving each through PreferencesHelper before moving on. Finishing the video
 * instead erases those saved account values.
 */
package com.belbetra.bixi.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.belbetra.bixi.DeviceScanActivity;
import com.belbetra.bixi.R;
import com.belbetra.bixi.database.DBManager;
import com.belbetra.bixi.login.WordpressAPI;
import com.belbetra.bixi.model.BixiBean;
import com.belbetra.bixi.utils.PreferencesHelper;

import java.util.List;

public class SplashActivity extends AppCompatActivity{
	private static final String LOG_TAG = SplashActivity.class.getSimpleName();
	private static final String TAG = SplashActivity.class.getSimpleName();
	private WebView wvOAuth;
	private TextView tvLogin;
	private TextView tvSignin;

	private static final String SHOW_LOGIN_FORCE = "SHOW_LOGIN_FORCE";
	public static final String ARG_COME_FROM = "ARG_COME_FROM";

	/**
	 * Passing true makes onCreate show the intro even after the first-run flag is set. The flag is
	 * read back through the inherited instance getIntent(), which this static overload does not
	 * hide.
	 */
	public static Intent getIntent(Context aContext, boolean showLogin){
		Intent intentLogin = new Intent(aContext, SplashActivity.class);
		intentLogin.putExtra(SHOW_LOGIN_FORCE, showLogin);
		return intentLogin;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(this);
		boolean forceShowLogin = getIntent().getBooleanExtra(SHOW_LOGIN_FORCE, false);
		// The flag is stored true whenever the intro is shown, so later launches take this branch.
		// No content view is set here because each route finishes the activity at once.
		if(!forceShowLogin && prefs.getBoolean("first_time", false)){
			List<BixiBean> list = DBManager.getAll(BixiBean.class);
			if(list != null && list.size() > 0) {
				goToMyBixis();
			}else{
				goToNext();
			}
		}
		else{
			// Set before the layout appears, so a user who leaves the intro without logging in
			// still skips it on the next launch unless SHOW_LOGIN_FORCE is passed.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("first_time", true);
			editor.apply();
		

			setContentView(R.layout.activity_splashscreen);

			String androidResourcePath = "android.resource://" + getPackageName() + "/" + R.raw.splash_intro;

			wvOAuth = (WebView) findViewById(R.id.wvOAuth);
			tvLogin = (TextView) findViewById(R.id.tvSplashLogin);
			tvSignin = (TextView) findViewById(R.id.tvSplashSignin);
			tvMainTitle = (TextView) findViewById(R.id.tvMainTitle);

			final TextView skipButton = (TextView) findViewById(R.id.skip_splash_tv);
			final TextView splashTv = (TextView) findViewById(R.id.tvSplashStart);
			final ImageView splashIv = (ImageView) findViewById(R.id.splash_bixi_iv);

			final VideoView splashVideoView = (VideoView) findViewById(R.id.splash_video);
			splashVideoView.setVideoURI(Uri.parse(androidResourcePath));

			splashVideoView.setOnPreparedListener(
					new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(final MediaPlayer mp) {
							running = true;
							new Handler().post(new Runnable() {
								@Override
								public void run() {

									while (splashVideoView.isPlaying() && splashVideoView.getCurrentPosition() < 3000) {
										try {
											Thread.sleep(500);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										if (running && splashVideoView.getCurrentPosition() < 5000){
										} else {
											break;
										}
									}
								}
							});
						}
					});
			splashVideoView.setOnCompletionListener(
					new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// Watching the whole video leads on without an account: tokens and
							// profile values from an earlier login are overwritten before scanning
							// starts.
							clearUserData();
							goToNext();
						}
					});

			skipButton.setVisibility(View.INVISIBLE);
			splashTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Hides the intro views so only the video layout remains; what follows
					// playback is handled by the completion listener above.
					tvMainTitle.setVisibility(View.GONE);
					splashTv.setVisibility(View.GONE);
					splashIv.setVisibility(View.GONE);
					wvOAuth.setVisibility(View.GONE);
					tvLogin.setVisibility(View.GONE);
					findViewById(R.id.splash_video_layout).setVisibility(View.VISIBLE);
					splashVideoView.start();
				}
			});
			tvLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToLogin();
				}
			});
			tvSignin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToSignin();
				}
			});
		}
	}

	/**
	 * Assigned only in the intro branch of onCreate, which is also the only branch that wires up
	 * login, so launchAuthentification can rely on it.
	 */
	private TextView tvMainTitle;
	private boolean running;

	/**
	 * Overwrites the same five keys that the login callbacks below fill in.
	 */
	private void clearUserData() {
		PreferencesHelper.saveString(getApplicationContext(), "PREF_ACCESS_TOKEN", "");
		PreferencesHelper.saveString(getApplicationContext(), "PREF_REFRESH_TOKEN", "");
		PreferencesHelper.saveString(getApplicationContext(), "PREF_LOGIN_ID", "");
		PreferencesHelper.saveString(getApplicationContext(), "PREF_LOGIN_USERNAME", "");
		PreferencesHelper.saveString(getApplicationContext(), "PREF_USER_NAME", "");
	}

	private void goToLogin() {
		launchAuthentification();
	}

	private void goToSignin(){
		launchSignin();
	}

	private void goToNext(){
		Intent intent = new Intent(this, DeviceScanActivity.class);
		// SINGLE_TOP with CLEAR_TOP reuses an existing DeviceScanActivity and drops anything above
		// it; finish() keeps Back from returning to the splash.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private void goToMyBixis(){
		Intent intent = new Intent(this, MyBixiActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The value is this class's simple name, "SplashActivity".
		intent.putExtra(SplashActivity.ARG_COME_FROM, SplashActivity.TAG);
		startActivity(intent);
		finish();
	}

	/**
	 * Opens the sign-up URL outside the app through ACTION_VIEW; this activity stays underneath
	 * and gets no result back.
	 */
	private void launchSignin() {
		Log.e(LOG_TAG, "getSigninUrl url=" + WordpressAPI.getSigninUrl());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(WordpressAPI.getSigninUrl()));
		startActivity(intent);
	}

	private void launchAuthentification() {
		wvOAuth.setVisibility(View.VISIBLE);
		tvMainTitle.setVisibility(View.GONE);
		Log.e(LOG_TAG, "getAuthorizationUrl url=" + WordpressAPI.instance().getAuthorizationUrl());
		wvOAuth.getSettings().setJavaScriptEnabled(true);
		wvOAuth.getSettings().setUserAgentString("Android-bixi-app");
		wvOAuth.loadUrl(WordpressAPI.instance().getAuthorizationUrl());
		wvOAuth.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e(LOG_TAG, "shouldOverrideUrlLoading url=" + url);
				// Only a redirect to the callback scheme is intercepted, and its code parameter is
				// passed on (null if the URL has none). Any other URL gets the default
				// WebViewClient handling.
				if (url.startsWith("bixi-app://oauth2callback")) {
					Uri uri = Uri.parse(url);
					String code = uri.getQueryParameter("code");
					onCodeReceive(code);

					return false;
				} else
					return super.shouldOverrideUrlLoading(view, url);
			}
		});
	}

	/**
	 * On success both tokens are saved before the profile request that needs the access token. On
	 * failure only a toast appears and the WebView stays hidden, so the user must tap login again.
	 */
	private void onCodeReceive(String code) {
		wvOAuth.setVisibility(View.GONE);
		Log.e(LOG_TAG, "code = " + code);
		Toast.makeText(this, R.string.refreshing_data, Toast.LENGTH_SHORT).show();
		WordpressAPI.getAccessToken(this, code, new WordpressAPI.IOnAccessTokenReceived() {
			@Override
			public void onAccessTokenReceived(String accessToken, String refreshToken) {
				Log.d(LOG_TAG, "access and refresh tokens received");
				PreferencesHelper.saveString(getApplicationContext(), "PREF_ACCESS_TOKEN", accessToken);
				PreferencesHelper.saveString(getApplicationContext(), "PREF_REFRESH_TOKEN", refreshToken);
				getProfilInfo(accessToken);
			}

			@Override
			public void onError(String message) {
				Log.e(LOG_TAG, "Error get access token : " + message);
				Toast.makeText(SplashActivity.this.getBaseContext(), R.string.login_toast_error, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Only name, id and username are stored before the user moves on to scanning. An error shows
	 * the same toast as a token failure and leaves the user on this screen.
	 */
	private void getProfilInfo(String accessToken) {
		WordpressAPI.getProfilInfo(this, accessToken, new WordpressAPI.IOnProfilInfoReceived() {
			@Override
			public void onProfilInfoReceived(String name, String id, String url, String username, String email) {
				Log.d(LOG_TAG, "onProfilInfoReceived username=" + username + " id=" + id);
				Toast.makeText(SplashActivity.this, getString(R.string.welcome, name), Toast.LENGTH_LONG).show();
				PreferencesHelper.saveString(getApplicationContext(), "PREF_LOGIN_ID", id);
				PreferencesHelper.saveString(getApplicationContext(), "PREF_LOGIN_USERNAME", username);
				PreferencesHelper.saveString(getApplicationContext(), "PREF_USER_NAME", name);
				goToNext();
			}

			@Override
			public void onError(String message) {
				Log.e(LOG_TAG, "Error get profil info : " + message);
				Toast.makeText(SplashActivity.this.getBaseContext(), R.string.login_toast_error, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
