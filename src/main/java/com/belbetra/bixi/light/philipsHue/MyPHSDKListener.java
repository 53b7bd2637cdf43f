/*
 * Receives Hue SDK events about bridge discovery, connection, authentication, connection loss and
 * errors, and forwards each outcome to a PHSDKCallback as one of the ON_* status codes. Every call
 * to the callback is posted to the activity's UI thread with runOnUiThread. Along the way it
 * updates state held by the SDK: the list of found access points, the last-heartbeat map keyed by
 * bridge IP and the list of disconnected access points. A connected bridge's username and IP are
 * saved in HueSharedPreferences. SDK error codes are turned into these statuses, and a
 * bridge-not-found error first starts one IP-scan retry.
 */
package com.belbetra.bixi.light.philipsHue;

import android.app.Activity;
import android.util.Log;

import com.belbetra.bixi.R;
import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.hue.sdk.PHBridgeSearchManager;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.hue.sdk.PHSDKListener;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHHueParsingError;

import java.util.List;

public class MyPHSDKListener implements PHSDKListener {

  /**
   * Status values passed as the first argument of PHSDKCallback.onFinish; each event gets its own
   * multiple of 1000.
   */
  public final static int ON_ACCESS_POINT_FOUND = 1000;
  public final static int ON_BRIDGE_CONNECTED = 2000;
  public final static int ON_AUTH_REQUIRED = 3000;
  public final static int ON_CONNECTION_LOST = 4000;
  public final static int ON_ERROR_PARSING = 5000;
  public final static int ON_ERROR_BRIDGE_NOT_RESPONDING = 6000;
  public final static int ON_ERROR_BRIDGE_NOT_FOUND = 7000;
  public final static int ON_ERROR_PUSHLINK_BUTTON_NOT_PRESSED = 8000;
  public final static int ON_CONNECTION_RESUMED = 9000;
  private static final String TAG = MyPHSDKListener.class.getSimpleName();
  private PHHueSDK phHueSDK;
  /**
   * Set when the first bridge-not-found error starts an IP scan, so a later such error is reported
   * instead of scanning again.
   */
  private boolean lastSearchWasIPScan = false;
  private PHSDKCallback _listener;
  private Activity _activity;
  private HueSharedPreferences prefs;

  public MyPHSDKListener(Activity activity, PHHueSDK phSDK, PHSDKCallback listener) {
    this.phHueSDK = phSDK;
    _activity = activity;
    _listener = listener;
    // Obtained through the application context rather than the activity passed in.
    prefs = HueSharedPreferences.getInstance(_activity.getApplicationContext());
  }

  @Override
  public void onAccessPointsFound(List<PHAccessPoint> accessPoint) {
    Log.w(TAG, "Verif Hue bridge Access Points Found. " + accessPoint.size());
    PHWizardAlertDialog.getInstance().closeProgressDialog();
    // An empty result only closes the progress dialog: the callback is not told, and the SDK's
    // list keeps its earlier entries.
    if (accessPoint.size() > 0) {
      // The SDK's list is replaced, not merged, so afterwards it holds only this search's results.
      phHueSDK.getAccessPointsFound().clear();
      phHueSDK.getAccessPointsFound().addAll(accessPoint);
      try {
        _activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // ON_ACCESS_POINT_FOUND is sent before the list itself, both in the same UI-thread
            // task.
            _listener.onFinish(ON_ACCESS_POINT_FOUND, null);
            _listener.onListFound(accessPoint);
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onCacheUpdated(List<Integer> ids, PHBridge bridge) {
    Log.w(TAG, "Verif Hue bridge On CacheUpdated");
  }

  @Override
  public void onBridgeConnected(PHBridge bridge, String username) {

      Log.w(TAG, "Verif Hue bridge onBridgeConnected is called " + username+" act: "+_activity);

      // Makes this bridge the one read later through getSelectedBridge, as the bulb search dialog
      // does.
      phHueSDK.setSelectedBridge(bridge);
      // Starts the SDK heartbeat for this bridge with a 10000 ms interval, then stamps the bridge
      // IP with the current time in the last-heartbeat map.
      phHueSDK.enableHeartbeat(bridge, 10000);
      phHueSDK.getLastHeartbeat().put(
              bridge.getResourceCache().getBridgeConfiguration().getIpAddress(),
              System.currentTimeMillis());
      prefs.setUsername(username);
      prefs.setLastConnectedIPAddress(bridge.getResourceCache().getBridgeConfiguration().getIpAddress());

      _activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
              _listener.onFinish(ON_BRIDGE_CONNECTED, null);
          }
      });

  }

  @Override
  public void onAuthenticationRequired(PHAccessPoint accessPoint) {
    Log.w(TAG, "Verif Hue bridge onAuthenticationRequired is now called");
    // Pushlink authentication is started before the UI hears ON_AUTH_REQUIRED; onError code 101 is
    // the one reported as the link button not pressed.
    phHueSDK.startPushlinkAuthentication(accessPoint);
    _activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        _listener.onFinish(ON_AUTH_REQUIRED, null);
      }
    });
  }

  @Override
  public void onConnectionResumed(PHBridge bridge) {
    // Events that arrive while the activity is finishing are dropped, so no UI callback runs for a
    // closing screen.
    if (_activity != null && _activity.isFinishing()) {
      return;
    }
    Log.v(TAG, "Verif Hue bridge onConnectionResumed" + bridge.getResourceCache().getBridgeConfiguration().getIpAddress());
    // Refreshes the heartbeat time under this bridge's IP, the same key written in
    // onBridgeConnected.
    phHueSDK.getLastHeartbeat().put(bridge.getResourceCache().getBridgeConfiguration().getIpAddress(), System.currentTimeMillis());
    // Takes entries whose IP matches the resumed bridge out of the disconnected list, so it no
    // longer counts as lost.
    for (int i = 0; i < phHueSDK.getDisconnectedAccessPoint().size(); i++) {

      if (phHueSDK.getDisconnectedAccessPoint().get(i).getIpAddress().equals(bridge.getResourceCache().getBridgeConfiguration().getIpAddress())) {
        phHueSDK.getDisconnectedAccessPoint().remove(i);
      }
    }
    _activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        _listener.onFinish(ON_CONNECTION_RESUMED, null);
      }
    });
  }

  @Override
  public void onConnectionLost(PHAccessPoint accessPoint) {
    Log.v(TAG, "Verif Hue bridge onConnectionLost : " + accessPoint.getIpAddress());
    // An access point already in the list, by equals, is not added again when the same loss is
    // reported more than once.
    if (!phHueSDK.getDisconnectedAccessPoint().contains(accessPoint)) {
      phHueSDK.getDisconnectedAccessPoint().add(accessPoint);
    }
    if (_activity != null) {
    _activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        _listener.onFinish(ON_CONNECTION_LOST, null);
      }
    });
    }
  }

  @Override
  public void onError(int code, final String message) {
    Log.e(TAG, "Verif Hue bridge on Error Called : " + code + ":" + message);
    // Code 22 is only logged; nothing reaches the callback, and any code not matched below is
    // likewise only logged.
    if (code == 22) {
      Log.w(TAG, "On No Connection");
    } else if (code == 1 || code == 1158) {
      _activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          PHWizardAlertDialog.getInstance().closeProgressDialog();
        }
      });
    } else if (code == 46) {
      _activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          _listener.onFinish(ON_ERROR_BRIDGE_NOT_RESPONDING, message);
        }
      });
    } else if (code == 1157) {
      // Bridge not found: retry once with an IP scan before reporting the failure
      if (!lastSearchWasIPScan) {
        // Of the three search flags only the last is set, which selects the IP scan for this
        // retry.
        phHueSDK = PHHueSDK.getInstance();
        PHBridgeSearchManager sm = (PHBridgeSearchManager) phHueSDK.getSDKService(PHHueSDK.SEARCH_BRIDGE);
        sm.search(false, false, true);
        // Marks the retry as used, so the next 1157 takes the failure branch below.
        lastSearchWasIPScan = true;
      } else {
        PHWizardAlertDialog.getInstance().closeProgressDialog();
        try {
        _activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            _listener.onFinish(ON_ERROR_BRIDGE_NOT_FOUND, message);
          }
        });
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

    } else if (code == 101 && _activity != null) {
      _activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          _listener.onFinish(ON_ERROR_PUSHLINK_BUTTON_NOT_PRESSED,
              _activity.getResources().getString(R.string.error_link_button_bridge));
        }
      });
    }

  }

  @Override
  public void onParsingErrors(List<PHHueParsingError> parsingErrorsList) {
    // Each parsing error is logged; the callback gets only ON_ERROR_PARSING with no detail.
    for (PHHueParsingError parsingError : parsingErrorsList) {
      Log.e(TAG, "ParsingError : " + parsingError.getMessage());
    }
    if (_activity != null) {
    _activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        _listener.onFinish(ON_ERROR_PARSING, null);
      }
    });
    }
  }

    /**
     * Implemented by the UI that owns this listener; all its methods are invoked on the activity's
     * UI thread.
     */
    public interface PHSDKCallback {
        /**
         * Executed when function call finished
         *
         * @param status result code of the call
         * @param data data used to pass the results
         */
        public void onFinish(int status, String data);

        /**
         * callback to return list of bridge access points found
         *
         * @param data data containing all the access points found
         */
        public void onListFound(List<PHAccessPoint> data);
    }

}
