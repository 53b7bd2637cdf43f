/*
 * Turns a gesture value from the device into a phone action. managePhoneAction picks the action
 * code, number and message stored for that gesture in the PREF_PROFILE_USER preferences, and
 * phoneAction dispatches to dialing, texting, ending a call, answering or opening the voice
 * assistant. Ending a call stores its message and raises a static flag. ServiceReceiver's
 * call-state listener reads both, and when the call goes idle it texts that message to the last
 * ringing number and lowers the flag. The instance actions read the context saved by
 * managePhoneAction, so that method must run first.
 */
package com.belbetra.bixi.phone;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ReceiverCallNotAllowedException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.android.internal.telephony.ITelephony;
import com.belbetra.bixi.R;
import com.belbetra.bixi.utils.BixiGattAttributes;
import com.belbetra.bixi.utils.MediaPlayerUtil;

import java.io.IOException;
import java.lang.reflect.Method;

public class PhoneHelper {

    private static final String TAG = PhoneHelper.class.getSimpleName();

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static PhoneHelper helper;
    /**
     * Replaced on every managePhoneAction call and read by the instance actions; null until the
     * first call.
     */
    private Context mContext;
    /**
     * Static so that ServiceReceiver, which holds no PhoneHelper, can read it. It is the text sent
     * to the caller once an ended call goes idle; null or empty sends nothing.
     */
    private static String hangupMessage = null;
    /**
     * Raised by stopBackgroundPhoneCall and lowered by ServiceReceiver's listener, so only the
     * first idle state with a known number after an ended call sends hangupMessage.
     */
    private static boolean isHangupCall = false;

    public static PhoneHelper getInstance() {
        if (helper == null) helper = new PhoneHelper();
        return helper;
    }


    /**
     * Each of the four gesture values reads its own action, number and message keys; any other
     * value does nothing. Missing keys give action 0, which phoneAction ignores, and null number
     * and message. For example, R2L_CALL_VALUE reads PREF_PARAM_ACTION_RIGHT_LEFT,
     * PREF_PARAM_PHONE_LEFT and PREF_PARAM_MESSAGE_LEFT.
     */
    public void managePhoneAction(Context aContext, String valueAction){
        // Saved before any action runs, because phoneAction and the methods it calls use mContext
        // rather than a parameter.
        mContext = aContext;
        SharedPreferences preferences = mContext.getSharedPreferences("PREF_PROFILE_USER", Context.MODE_PRIVATE );
        String phoneNumber;
        String phoneMessage;
        int action;
        if (valueAction.equals(BixiGattAttributes.L2R_CALL_VALUE)){
            action = preferences.getInt("PREF_PARAM_ACTION_LEFT_RIGHT", 0);
            phoneNumber = preferences.getString("PREF_PARAM_PHONE_RIGHT", null); //null is default number
            phoneMessage = preferences.getString("PREF_PARAM_MESSAGE_RIGHT", null);
            phoneAction(action, phoneNumber, phoneMessage);
        } else if (valueAction.equals(BixiGattAttributes.R2L_CALL_VALUE)) {
            action = preferences.getInt("PREF_PARAM_ACTION_RIGHT_LEFT", 0);
            phoneNumber = preferences.getString("PREF_PARAM_PHONE_LEFT", null);
            phoneMessage = preferences.getString("PREF_PARAM_MESSAGE_LEFT", null);
            phoneAction(action, phoneNumber, phoneMessage);
        } else if (valueAction.equals(BixiGattAttributes.T2B_CALL_VALUE)) {
            action = preferences.getInt("PREF_PARAM_ACTION_TOP_BOTTOM", 0);
            phoneNumber = preferences.getString("PREF_PARAM_PHONE_BOTTOM", null);
            phoneMessage = preferences.getString("PREF_PARAM_MESSAGE_BOTTOM", null);
            phoneAction(action, phoneNumber, phoneMessage);
        } else if (valueAction.equals(BixiGattAttributes.B2T_CALL_VALUE)) {
            action = preferences.getInt("PREF_PARAM_ACTION_BOTTOM_TOP", 0);
            phoneNumber = preferences.getString("PREF_PARAM_PHONE_TOP", null);
            phoneMessage = preferences.getString("PREF_PARAM_MESSAGE_TOP", null);
            phoneAction(action, phoneNumber, phoneMessage);
        }
    }

    /**
     * Code 1 dials, or ends or rejects a current call. Code 2 texts the message. Code 3 ends the
     * current call and arms the hang-up SMS. Code 4 answers by a simulated headset key, and code 5
     * opens the voice assistant. Code 0 and any other code do nothing.
     */
    private void phoneAction(int action, String number, String message) {
        switch (action) {
            case 1://action dial
                startBackgroundPhoneCall(number, message);
                break;
            case 2://action sms
                startBackgroundSendMessage(mContext, number, message);
                break;
            case 3://action end
                stopBackgroundPhoneCall(message);
                break;
            case 4: //action accept
                answerPhoneHeadsethook(mContext);
                // Logged as soon as the worker thread is started, before the key press has been
                // injected.
                Log.i("LOG_TAG", "PHONE_ACCEPT");
                break;
            case 5: //voice assistant
                Intent intentSpeech = new Intent("android.intent.action.VOICE_ASSIST");
                // Needed because mContext may be a service or application context, and starting an
                // activity from outside an activity requires a new task.
                intentSpeech.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intentSpeech);
                break;
        }
    }


    /**
     * Sends nothing when textMessage is null, but an empty string still goes to SmsManager. The
     * receiver is registered before sendTextMessage, so it is in place when the sent result comes
     * back.
     */
    private static void startBackgroundSendMessage(Context context, String phoneCallValue, String textMessage) {

        if (textMessage != null) {
            SmsManager smsManager = SmsManager.getDefault();
            String SENT = "sent";
            String DELIVERED = "delivered";

            // Both pending intents use request code 0 with FLAG_UPDATE_CURRENT, so each send
            // updates the same pending intent for that action instead of creating a new one.
            Intent sentIntent = new Intent(SENT);
            //Create Pending Intents*************************************************

            PendingIntent sentPI = PendingIntent.getBroadcast(
                    context, 0, sentIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            PendingIntent deliverPI = PendingIntent.getBroadcast(
                    context, 0, new Intent(DELIVERED),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            //*********************************************

            //---when the SMS has been sent---

            try {
                // If registration throws ReceiverCallNotAllowedException, the catch below only
                // prints it and the SMS is still sent, just without the success sound.
                context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // One result per message: a receiver left registered would also play the
                        // sound of every later message.
                        context.unregisterReceiver(this);
                        // Only RESULT_OK plays the sent sound through MediaPlayerUtil; any failure
                        // code is passed over in silence.
                        switch (getResultCode()) {
                            case Activity.RESULT_OK:

                                MediaPlayerUtil.play(context, R.raw.message_sent_successfully);
                                break;
                        }
                    }
                }, new IntentFilter(SENT));

            } catch (ReceiverCallNotAllowedException e) {
                e.printStackTrace();
            }
            // The null service-center argument makes SmsManager use the default SMS center.
            smsManager.sendTextMessage(phoneCallValue, null, textMessage, sentPI, deliverPI);

        }
    }

    /**
     * Acts on the current call state. Idle places a call to phoneCallValue, and a call in progress
     * is ended. A ringing call is rejected and then texted the message. In the ringing case the
     * text goes to the stored preference number, not to the caller. IS_BIXI_CALL is set first,
     * whatever the state.
     */
    private void startBackgroundPhoneCall(String phoneCallValue, String message) {

        Intent callIntent = new Intent(Intent.ACTION_CALL);
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        final SharedPreferences.Editor edit = sp.edit();

        edit.putBoolean("IS_BIXI_CALL", true);
        // apply() writes to disk in the background, but readers of the same preferences see the
        // new value at once.
        edit.apply();

        switch (tm.getCallState()) {
            case TelephonyManager.CALL_STATE_IDLE:
                Log.d("STATE", "CALL_STATE_IDLE");
                // Setting the package limits ACTION_CALL to the platform's telecom package from
                // Lollipop on, and to the phone package before that, so no other app can take the
                // intent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) //use this on LOLLIPOP
                {
                    callIntent.setPackage("com.android.server.telecom");
                } else {
                    callIntent.setPackage("com.android.phone");
                }

                // For example, the number 5551234 becomes the URI tel:5551234.
                Uri number = Uri.parse("tel:" + phoneCallValue);
                callIntent.setData(number);
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Any failure to start the call, such as a SecurityException without the call
                // permission, is only printed.
                try {
                    mContext.startActivity(callIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                //A call is dialing, active or on hold
                Log.d("STATE", "CALL_STATE_OFFHOOK");
                // A dialing, active or held call is ended instead of a new one being placed, and
                // its message is armed for ServiceReceiver.
                stopBackgroundPhoneCall(message);
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                Log.d("STATE", "CALL_STATE_RINGING");
                stopBackgroundPhoneCall(message);
                // The call is rejected first, which also stores message as hangupMessage, and the
                // text is then sent at once. ServiceReceiver may also text hangupMessage to the
                // ringing number when the state turns idle.
                startBackgroundSendMessage(mContext, phoneCallValue, message);
                break;
        }

    }

    /**
     * The message and flag are set before ending is tried, so the hang-up SMS stays armed even
     * when the reflective call fails.
     */
    private void stopBackgroundPhoneCall(String message) {

        hangupMessage = message;

        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        isHangupCall = true;

        try {
            // Looks up the runtime class of the manager so the hidden getITelephony can be found
            // with getDeclaredMethod. Any failure is only logged, also the NoSuchMethodError of a
            // platform whose ITelephony has no endCall (Robolectric's SDK 35 is one).
            Class<?> c = Class.forName(tm.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            // getITelephony is hidden and not public; setAccessible lets invoke call it.
            m.setAccessible(true);
            ITelephony telephonyService = (ITelephony) m.invoke(tm);
            telephonyService.endCall();
        } catch (Exception | NoSuchMethodError e) {
            e.printStackTrace();
            Log.e(TAG, "Exception object: " + e);
        }
    }

    /**
     * Sets IS_BIXI_CALL just as dialing does, then works off the calling thread. It first runs the
     * shell command input keyevent with the headset-hook key code. Only if exec throws IOException
     * does it broadcast media-button down and up events instead.
     */
    private void answerPhoneHeadsethook(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = sp.edit();

        edit.putBoolean("IS_BIXI_CALL", true);
        edit.apply();

        // Simulate a press of the headset button to pick up the call
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    // KEYCODE_HEADSETHOOK is 79, so the command becomes input keyevent 79.
                    String keyCode = Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK); // inject a button press
                    Runtime.getRuntime().exec("input keyevent " + keyCode);

                } catch (IOException e) {
                    // Runtime.exec(String) had an I/O problem, try to fall back

                    String enforcedPerm = "android.permission.CALL_PRIVILEGED";

                    Intent btnDown = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(
                            Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                    Intent btnUp = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(
                            Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));

                    // Down is sent before up so that receivers see a full press. Both are ordered
                    // broadcasts delivered only to receivers that hold CALL_PRIVILEGED.
                    context.sendOrderedBroadcast(btnDown, enforcedPerm);
                    context.sendOrderedBroadcast(btnUp, enforcedPerm);
                }
            }

        }).start();

    }

    /**
     * Answers a ringing call by getting the hidden ITelephony object through reflection and
     * invoking its answerRingingCall. Any exception, including a method that cannot be found, is
     * only printed.
     */
    private void acceptTheCall() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        try {

            Class<?> classTelephony = Class.forName(tm.getClass().getName());

            Method method = classTelephony.getDeclaredMethod("getITelephony");

            method.setAccessible(true);

            Object telephonyInterface = method.invoke(tm);

            Class<?> telephonyInterfaceClass =
                    Class.forName(telephonyInterface.getClass().getName());

            // Looked up on the runtime class of the returned object, because its type is only
            // known here as Object.
            Method methodAnswerCall = telephonyInterfaceClass.getDeclaredMethod("answerRingingCall");

            methodAnswerCall.invoke(telephonyInterface);

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Call-state listener with its own context and message. It texts the message to any ringing
     * number, and when a call that went off-hook returns to idle, it reads the newest call-log
     * number half a second later.
     */
    private class PhoneCallListener extends PhoneStateListener {

        /**
         * Set by OFFHOOK. IDLE queries the call log only when this is set, so an idle state with
         * no call before it does nothing.
         */
        private boolean isPhoneCalling = false;
        private Context mContext;
        private String mMessage;


        PhoneCallListener(Context context, String message) {
            this.mContext = context;
            this.mMessage = message;
        }

        @Override
        public void onCallStateChanged(int state, final String incomingNumber) {

            // Every ringing state texts mMessage to the caller at once; a null message sends
            // nothing.
            if (TelephonyManager.CALL_STATE_RINGING == state) {
                // phone ringing
                Log.i("LOG_TAG", "RINGING, number: " + incomingNumber);
                startBackgroundSendMessage(mContext, incomingNumber, mMessage);
            }

            if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
                // active
                Log.i("LOG_TAG", "OFFHOOK");
                isPhoneCalling = true;
            }

            if (state == TelephonyManager.CALL_STATE_IDLE) {
                // run when class initial and phone call ended, need detect flag
                // from CALL_STATE_OFFHOOK
                Log.i("LOG_TAG", "IDLE number");

                if (isPhoneCalling) {
                    // new Handler() binds to the current thread's looper, so this code must run on
                    // a thread that has one.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("CallLogDetailsActivity", "Getting Log activity...");
                            final String[] projection = new String[]{CallLog.Calls.NUMBER};
                            // Sorting by date descending puts the latest call first. Column 0 is
                            // NUMBER, the only projected column.
                            final Cursor cur = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, null, null,
                                    CallLog.Calls.DATE + " desc");
                            cur.moveToFirst();
                            String lastCallNumber = cur.getString(0);
                            Log.d("lastCallnumber", lastCallNumber);
                        }
                    }, 500);
                    // Cleared at once, not inside the delayed task, so a second idle before the
                    // task runs posts no second query.
                    isPhoneCalling = false;
                }
            }
        }
    }

    /**
     * Static, so it can be created without a PhoneHelper instance. Every broadcast received
     * registers a new call-state listener in place of the one before.
     */
    public static class ServiceReceiver extends BroadcastReceiver {

        // The platform gives the caller's number with RINGING, and none with IDLE. Kept here, as
        // the next broadcast replaces the listener.
        private static String ringingNumber;
        /**
         * Kept so that the next broadcast can unregister the old listener with LISTEN_NONE before
         * adding a new one. Without this, each broadcast would add a listener and the hang-up SMS
         * could be sent more than once.
         */
        private static PhoneStateListener callStateListener;

        @Override
        public void onReceive(final Context context, Intent intent) {
            // The new listener captures this broadcast's context, which it later uses to send the
            // hang-up SMS.
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (callStateListener != null) {
                telephony.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
            }
            telephony.listen(
                    callStateListener = new PhoneStateListener() {
                        @Override
                        public void onCallStateChanged(int state, String incomingNumber) {
                            super.onCallStateChanged(state, incomingNumber);
                            if (state == TelephonyManager.CALL_STATE_RINGING) {
                                // RINGING records the caller, and any other state without a number
                                // falls back to it. For example, RINGING with 5551234 then IDLE
                                // with an empty number yields 5551234 below. ringingNumber is
                                // never reset, so it keeps the last caller across calls.
                                ringingNumber = incomingNumber;
                            } else if (incomingNumber == null || incomingNumber.isEmpty()) {
                                incomingNumber = ringingNumber;
                            }

                            // If hang up and incoming number exists
                            if (state == TelephonyManager.CALL_STATE_IDLE && (incomingNumber != null && !incomingNumber.isEmpty()) && isHangupCall) {
                                System.out.println("State: " + state + " -- hangupMessage : " + hangupMessage);

                                // A null or empty hangupMessage sends nothing, but isHangupCall is
                                // still lowered, so the flag covers only one ended call.
                                if (hangupMessage != null && !hangupMessage.isEmpty()) {
                                    startBackgroundSendMessage(context, incomingNumber, hangupMessage);
                                }
                                isHangupCall = false;
                            }
                        }
                    },
                    PhoneStateListener.LISTEN_CALL_STATE
            );
        }
    }
}
