/*
 * Turns app requests into explicit Intents for BluetoothLeService and hands them over through
 * Context.startService, so every Bluetooth LE operation runs inside that service rather than in
 * the caller. Each static method builds a fresh Intent addressed to the service class and tags it
 * with a REQ_ action string that the service must recognise. It attaches the target BixiBean and
 * any arguments under PARAM_ keys, then starts the service. No state is kept here, so ordering
 * between requests is left to the service. A null Context is never dereferenced: the request is
 * dropped and an error is logged.
 */
package com.belbetra.bixi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belbetra.bixi.model.BixiBean;
import com.belbetra.bixi.service.BluetoothLeService;
import com.belbetra.bixi.utils.ConvertionUtils;

/**
 * Stateless holder of static helpers; callers never need an instance, and the REQ_ and PARAM_
 * strings written here must match what the service reads.
 */
public class BLEServiceCommander {

	/**
	 * Tag comes from the simple class name, so log lines can be filtered by "BLEServiceCommander".
	 */
	private static final String LOG_TAG = BLEServiceCommander.class.getSimpleName();

	/**
	 * Sends an Intent with no action, which only brings the service up; the other methods both
	 * start the service and deliver a request.
	 */
	public static void startService(Context aContext) {
		if (aContext != null) {
			Intent mServiceIntent = new Intent(aContext, BluetoothLeService.class);
			aContext.startService(mServiceIntent);
		} else {
			Log.e(LOG_TAG, "startService error context is null");
		}
	}

	/**
	 * Both arguments are forwarded unchanged under PARAM_AUTOCONNECT and PARAM_COME_FROM; this
	 * method does not inspect come_from, and a null string is passed through as is.
	 */
	public static void startScan(Context aContext, boolean autoconnect , String come_from) {
		if (aContext != null) {
			Intent mServiceIntent = new Intent(aContext, BluetoothLeService.class);
			mServiceIntent.setAction("REQ_AUTO_CONNECT");
			mServiceIntent.putExtra("PARAM_AUTOCONNECT", autoconnect);
			mServiceIntent.putExtra("PARAM_COME_FROM", come_from);
			aContext.startService(mServiceIntent);
		} else {
			Log.e(LOG_TAG, "startScan error context is null");
		}
	}

	public static void refreshConnect(BixiBean bixi, Context aContext) {
		if (aContext != null) {
			Intent mServiceIntent = new Intent(aContext, BluetoothLeService.class);
			mServiceIntent.setAction("REQ_REFRESH_CONNECT");
			// This putExtra overload only compiles if BixiBean is Serializable or Parcelable, so
			// that class must stay so for every method here that sends it.
			mServiceIntent.putExtra("PARAM_BIXI_EXTRA", bixi);
			aContext.startService(mServiceIntent);
		} else {
			Log.e(LOG_TAG, "refreshConnect error context is null");
		}
	}

	/**
	 * Read requests such as this one, RSSI, OTA and profile carry only the bean; the reply, if
	 * any, comes back through the service and not through this method.
	 */
	public static void requestBatteryState(BixiBean bixi, Context aContext) {
		if (aContext != null) {
			Intent mServiceIntent = new Intent(aContext, BluetoothLeService.class);
			mServiceIntent.setAction("REQ_GET_BATTERY");
			mServiceIntent.putExtra("PARAM_BIXI_EXTRA", bixi);
			aContext.startService(mServiceIntent);
		} else {
			Log.e(LOG_TAG, "requestBatteryState error context is null");
		}
	}

	public static void requestRssiValue(BixiBean bixi, Context aContext) {
		if (aContext != null) {
			Intent mServiceIntent = new Intent(aContext, BluetoothLeService.class);
			mServiceIntent.setAction("REQ_GET_RSSI");
			mServiceIntent.putExtra("PARAM_BIXI_EXTRA", bixi);
			aContext.startService(mServiceIntent);
		} else {
			Log.e(LOG_TAG, "requestRssiValue error context is null");
		}
	}

	public static void requestOTAmode(BixiBean bixi, Context aContext) {
		if (aContext != null) {
			Intent mServiceIntent = new Intent(aContext, BluetoothLeService.class);
			mServiceIntent.setAction("REQ_OTA_MODE");
			mServiceIntent.putExtra("PARAM_BIXI_EXTRA", bixi);
			aContext.startService(mServiceIntent);
		} else {
			Log.e(LOG_TAG, "requestOTAmode error context is null");
		}
	}

	public static void requestProfilValue(BixiBean bixi, Context aContext) {
		if (aContext != null) {
			Intent mServiceIntent = new Intent(aContext, BluetoothLeService.class);
			mServiceIntent.setAction("REQ_GET_PROFIL");
			mServiceIntent.putExtra("PARAM_BIXI_EXTRA", bixi);
			aContext.startService(mServiceIntent);
		} else {
			Log.e(LOG_TAG, "requestProfilValue error context is null");
		}
	}

	/**
	 * Unlike most methods here, a null bixi also drops the request and takes the same logging
	 * branch as a null Context.
	 */
	public static void setLeftValue(BixiBean bixi, Context aContext, String profil) {
		if ((aContext != null) && (bixi != null)) {
			Intent mServiceIntent = new Intent(aContext, BluetoothLeService.class);
			mServiceIntent.setAction("REQ_SET_LEFT_PROFIL");
			// The profile string is sent unchecked, and a null profil still produces a request.
			mServiceIntent.putExtra("PARAM_PROFIL_EXTRA", profil);
			mServiceIntent.putExtra("PARAM_BIXI_EXTRA", bixi);
			aContext.startService(mServiceIntent);
		} else {
			Log.e(LOG_TAG, "setLeftValue error context is null");
		}
	}

	/**
	 * Mirror of setLeftValue with REQ_SET_RIGHT_PROFIL; the same two null checks apply.
	 */
	public static void setRightValue(BixiBean bixi, Context aContext, String profil) {
		if ((aContext != null) && (bixi != null)) {
			Intent mServiceIntent = new Intent(aContext, BluetoothLeService.class);
			mServiceIntent.setAction("REQ_SET_RIGHT_PROFIL");
			mServiceIntent.putExtra("PARAM_PROFIL_EXTRA", profil);
			mServiceIntent.putExtra("PARAM_BIXI_EXTRA", bixi);
			aContext.startService(mServiceIntent);
		} else {
			Log.e(LOG_TAG, "setRightValue error context is null");
		}
	}

	/**
	 * The boolean is sent as given, so the caller chooses on or off, unlike the toggle methods,
	 * which carry no target state.
	 */
	public static void setDebugMode(BixiBean bixi, Context aContext, boolean isOn) {
		if (aContext != null) {
			Intent mServiceIntent = new Intent(aContext, BluetoothLeService.class);
			mServiceIntent.setAction("REQ_SET_DEBUG_MODE");
			mServiceIntent.putExtra("PARAM_DEBUG_EXTRA", isOn);
			mServiceIntent.putExtra("PARAM_BIXI_EXTRA", bixi);
			aContext.startService(mServiceIntent);
		} else {
			Log.e(LOG_TAG, "setDebugMode error context is null");
		}
	}

	/**
	 * Sends an address and a name instead of a bean: no PARAM_BIXI_EXTRA is attached.
	 */
	public static void setConnectTo(BixiBean bixi, Context aContext, String bixiAddress, String bixiName) {
		if (aContext != null) {
			Intent mServiceIntent = new Intent(aContext, BluetoothLeService.class);
			mServiceIntent.setAction("REQ_CONNECT_TO");
			// A non-null bean's own bixiAddress wins over the bixiAddress argument; for example, a
			// bean holding address A plus an argument B sends A, and B is used only when bixi is
			// null.
			if (bixi != null) {
				mServiceIntent.putExtra("PARAM_CONNECT_ADD", bixi.bixiAddress);
			} else {
				mServiceIntent.putExtra("PARAM_CONNECT_ADD", bixiAddress);
			}

			// The name always comes from the argument, even when a bean supplied the address.
			mServiceIntent.putExtra("PARAM_CONNECT_NAME", bixiName);
			aContext.startService(mServiceIntent);
		} else {
			Log.e(LOG_TAG, "setConnectTo error context is null");
		}
	}

	/**
	 * Carries no on or off value; the service must work out the new travel state.
	 */
	public static void toggleTravel(BixiBean bixi, Context aContext) {
		if (aContext != null) {
			Intent mServiceIntent = new Intent(aContext, BluetoothLeService.class);
			mServiceIntent.setAction("REQ_SET_TRAVEL_MODE");
			mServiceIntent.putExtra("PARAM_BIXI_EXTRA", bixi);
			aContext.startService(mServiceIntent);
		} else {
			Log.e(LOG_TAG, "toggleTravel error context is null");
		}
	}

	/**
	 * The new code is put into the Intent as a plain String under PARAM_SECRET_EXTRA.
	 */
	public static void changePassword(BixiBean bixi, Context aContext, String password) {
		if (aContext != null) {
			Intent mServiceIntent = new Intent(aContext, BluetoothLeService.class);
			mServiceIntent.setAction("REQ_SECRET_CODE");
			mServiceIntent.putExtra("PARAM_BIXI_EXTRA", bixi);
			mServiceIntent.putExtra("PARAM_SECRET_EXTRA", password);
			aContext.startService(mServiceIntent);
		} else {
			Log.e(LOG_TAG, "toggleTravel error context is null");
		}
	}

	public static void unpair(BixiBean bixi, Context aContext) {
		if (aContext != null) {
			Intent mServiceIntent = new Intent(aContext, BluetoothLeService.class);
			// The command bytes are built from a fixed hex literal by
			// ConvertionUtils.hexStringToByteArray on every call and sent under PARAM_COMMAND_HEX
			// next to the action. The relative order of setAction and putExtra has no effect,
			// because both are applied before startService.
			mServiceIntent.putExtra("PARAM_COMMAND_HEX",
					ConvertionUtils.hexStringToByteArray("49435f554e50414952"));
			mServiceIntent.setAction("REQ_UNPAIR");
			mServiceIntent.putExtra("PARAM_BIXI_EXTRA", bixi);
			aContext.startService(mServiceIntent);
		} else {
			Log.e(LOG_TAG, "unpair bixi error context is null");
		}
	}

	/**
	 * Same fixed-bytes pattern as unpair, with REQ_FNUM as the action.
	 */
	public static void getFNum(BixiBean bixi, Context aContext) {
		if (aContext != null) {
			Intent mServiceIntent = new Intent(aContext, BluetoothLeService.class);
			mServiceIntent.putExtra("PARAM_COMMAND_HEX",
					ConvertionUtils.hexStringToByteArray("49435f465f4e554d"));
			mServiceIntent.putExtra("PARAM_BIXI_EXTRA", bixi);
			mServiceIntent.setAction("REQ_FNUM");
			aContext.startService(mServiceIntent);
		} else {
			Log.e(LOG_TAG, "get num firmware bixi error context is null");
		}
	}

	/**
	 * Fixed-bytes request like getFNum, under REQ_TRAVEL_STATE.
	 */
	public static void getTravelState(BixiBean bixi, Context aContext) {
		if (aContext != null) {
			Intent mServiceIntent = new Intent(aContext, BluetoothLeService.class);
			mServiceIntent.putExtra("PARAM_COMMAND_HEX",
					ConvertionUtils.hexStringToByteArray("49435f534855545f53544154"));
			mServiceIntent.putExtra("PARAM_BIXI_EXTRA", bixi);
			mServiceIntent.setAction("REQ_TRAVEL_STATE");
			aContext.startService(mServiceIntent);
		} else {
			Log.e(LOG_TAG, "get num firmware bixi error context is null");
		}
	}

	/**
	 * Fixed-bytes request, sent under REQ_BROWSE.
	 */
	public static void getBrowse(BixiBean bixi, Context aContext) {
		if (aContext != null) {
			Intent mServiceIntent = new Intent(aContext, BluetoothLeService.class);
			mServiceIntent.putExtra("PARAM_COMMAND_HEX",
					ConvertionUtils.hexStringToByteArray("49435f42524f5753455f52"));
			mServiceIntent.putExtra("PARAM_BIXI_EXTRA", bixi);
			mServiceIntent.setAction("REQ_BROWSE");
			aContext.startService(mServiceIntent);
		} else {
			Log.e(LOG_TAG, "get browse bixi error context is null");
		}
	}

	/**
	 * Fixed-bytes request, sent under REQ_SPEED.
	 */
	public static void getSpeed(BixiBean bixi, Context aContext) {
		if (aContext != null) {
			Intent mServiceIntent = new Intent(aContext, BluetoothLeService.class);
			mServiceIntent.putExtra("PARAM_COMMAND_HEX",
					ConvertionUtils.hexStringToByteArray("49435f475f574149545f52"));
			mServiceIntent.putExtra("PARAM_BIXI_EXTRA", bixi);
			mServiceIntent.setAction("REQ_SPEED");
			aContext.startService(mServiceIntent);
		} else {
			Log.e(LOG_TAG, "get speed bixi error context is null");
		}
	}

	/**
	 * Fixed-bytes request, sent under REQ_LED.
	 */
	public static void getLedLuminosity(BixiBean bixi, Context aContext) {
		if (aContext != null) {
			Intent mServiceIntent = new Intent(aContext, BluetoothLeService.class);
			mServiceIntent.putExtra("PARAM_COMMAND_HEX",
					ConvertionUtils.hexStringToByteArray("49435f4c45445f4c554d5f52"));
			mServiceIntent.putExtra("PARAM_BIXI_EXTRA", bixi);
			mServiceIntent.setAction("REQ_LED");
			aContext.startService(mServiceIntent);
		} else {
			Log.e(LOG_TAG, "get LED luminosity bixi error context is null");
		}
	}

	/**
	 * Like toggleTravel, it sends no target state, so repeated calls rely on the service flipping
	 * whatever it holds.
	 */
	public static void toggleLED(BixiBean bixi, Context aContext) {
		if (aContext != null) {
			Intent mServiceIntent = new Intent(aContext, BluetoothLeService.class);
			mServiceIntent.setAction("REQ_TOGGLE_LED");
			mServiceIntent.putExtra("PARAM_BIXI_EXTRA", bixi);
			aContext.startService(mServiceIntent);
		} else {
			Log.e(LOG_TAG, "toggleLED error context is null");
		}
	}

	/**
	 * Carries only the bean; timing and length of the blink are left to the service.
	 */
	public static void blinkLED(BixiBean bixi, Context aContext) {
		if (aContext != null) {
			Intent mServiceIntent = new Intent(aContext, BluetoothLeService.class);
			mServiceIntent.setAction("REQ_BLINK_LED");
			mServiceIntent.putExtra("PARAM_BIXI_EXTRA", bixi);
			aContext.startService(mServiceIntent);
		} else {
			Log.e(LOG_TAG, "toggleLED error context is null");
		}
	}

	/**
	 * Unlike blinkLED, this passes an explicit flag, so the caller can both start and stop the
	 * arrow blinking.
	 */
	public static void blinkArrow(boolean isBlinking, BixiBean bixi, Context aContext) {
		if (aContext != null) {
			Intent mServiceIntent = new Intent(aContext, BluetoothLeService.class);
			mServiceIntent.setAction("REQ_BLINK_ARROW");
			mServiceIntent.putExtra("PARAM_BIXI_EXTRA", bixi);
			mServiceIntent.putExtra("PARAM_BLINKING_EXTRA", isBlinking);
			aContext.startService(mServiceIntent);
		} else {
			Log.e(LOG_TAG, "toggleLED error context is null");
		}
	}

	/**
	 * Despite the name, it sends an explicit state under PARAM_BROWSE_EXTRA instead of asking the
	 * service to flip.
	 */
	public static void toggleBrowse(boolean state, BixiBean bixi, Context aContext) {
		if (aContext != null) {
			Intent mServiceIntent = new Intent(aContext, BluetoothLeService.class);
			mServiceIntent.setAction("REQ_TOGGLE_BROWSE");
			mServiceIntent.putExtra("PARAM_BIXI_EXTRA", bixi);
			mServiceIntent.putExtra("PARAM_BROWSE_EXTRA", state);
			aContext.startService(mServiceIntent);
		} else {
			Log.e(LOG_TAG, "toggleBrowse error context is null");
		}
	}

	/**
	 * The name is forwarded without any length or character check, and null passes through.
	 */
	public static void changeBixiName(BixiBean bixi, String name, Context aContext) {
		if (aContext != null) {
			Intent mServiceIntent = new Intent(aContext, BluetoothLeService.class);
			mServiceIntent.setAction("REQ_CHANGE_NAME");
			mServiceIntent.putExtra("PARAM_BIXI_EXTRA", bixi);
			mServiceIntent.putExtra("PARAM_NAME_EXTRA", name);
			aContext.startService(mServiceIntent);
		} else {
			Log.e(LOG_TAG, "changeBixiName error context is null");
		}
	}

	/**
	 * The int is sent unchecked; any range limit has to be applied by the caller or the service.
	 */
	public static void changeBixiSpeed(BixiBean bixi, int speed, Context aContext) {
		if (aContext != null) {
			Intent mServiceIntent = new Intent(aContext, BluetoothLeService.class);
			mServiceIntent.setAction("REQ_CHANGE_SPEED");
			mServiceIntent.putExtra("PARAM_BIXI_EXTRA", bixi);
			mServiceIntent.putExtra("PARAM_SPEED_EXTRA", speed);
			aContext.startService(mServiceIntent);
		} else {
			Log.e(LOG_TAG, "changeBixiSpeed error context is null");
		}
	}

	/**
	 * Same unchecked int forwarding as changeBixiSpeed, under PARAM_INTEN_EXTRA.
	 */
	public static void changeBixiIntensity(BixiBean bixi, int intensity, Context aContext) {
		if (aContext != null) {
			Intent mServiceIntent = new Intent(aContext, BluetoothLeService.class);
			mServiceIntent.setAction("REQ_CHANGE_INTEN");
			mServiceIntent.putExtra("PARAM_BIXI_EXTRA", bixi);
			mServiceIntent.putExtra("PARAM_INTEN_EXTRA", intensity);
			aContext.startService(mServiceIntent);
		} else {
			Log.e(LOG_TAG, "changeBixiIntensity error context is null");
		}
	}

	/**
	 * Sends caller-supplied bytes under the same PARAM_COMMAND_HEX key that the fixed-command
	 * methods use. The service therefore tells the two apart only by action, and a null or empty
	 * array is passed on without checks.
	 */
	public static void sendCommand(BixiBean bixi, Context aContext, byte[] command) {
		if (aContext != null) {
			Intent mServiceIntent = new Intent(aContext, BluetoothLeService.class);
			mServiceIntent.setAction("REQ_SEND_COMMAND");
			mServiceIntent.putExtra("PARAM_COMMAND_HEX", command);
			mServiceIntent.putExtra("PARAM_BIXI_EXTRA", bixi);
			aContext.startService(mServiceIntent);
		} else {
			Log.e(LOG_TAG, "sendCommand error context is null");
		}
	}

}
