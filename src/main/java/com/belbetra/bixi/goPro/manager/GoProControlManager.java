package com.belbetra.bixi.goPro.manager;

import android.content.Context;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.belbetra.bixi.BixiApplication;
import com.belbetra.bixi.DeviceScanActivity;
import com.belbetra.bixi.model.BixiBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Go Pro Manager.
 * Sends mode and shutter commands to the GoPro camera over its HTTP interface
 * and keeps the GoPro state of the Bixi up to date.
 */
public class GoProControlManager {
    private Context context;
    URL url;
    private static GoProControlManager INSTANCE = null;
    private BixiBean mBixiBean;
    String wifiPass;


    public static final String PREF_GOPRO_ADDRESS = "GOPRO_ADDRESS";

    /**
     * Created lazily on first call; every caller then shares one instance, so the context set by
     * one caller applies to all commands. The Wi-Fi password is read at each call from the default
     * preferences key "PW", where the GoPro preferences screen keeps it.
     */
    public static GoProControlManager getInstance(){
        if(INSTANCE==null){
            INSTANCE = new GoProControlManager();
        }
        INSTANCE.wifiPass = PreferenceManager.getDefaultSharedPreferences(BixiApplication.getInstance()).getString("PW", "n/a");
        return INSTANCE;
    }

    /**
     * The camera's address (host[:port]) for a URL: the default preferences key GOPRO_ADDRESS
     * when set, else the address the code names there.
     */
    public static String address(String codeAddress) {
        return PreferenceManager.getDefaultSharedPreferences(BixiApplication.getInstance())
                .getString(PREF_GOPRO_ADDRESS, codeAddress);
    }


    /**
     * Photo mode clears both video flags so the next doOnAction sends a single shutter press
     * instead of toggling recording. A null bixi still gets the mode command.
     */
    public void setPhotoMode(BixiBean bixi){
        if(bixi!=null){
            bixi.isGoProVideoModeSettled=false;
            bixi.isGoProVideoStarted=false;
            bixi.update();
        }
        sendCommand("http://"+address("10.5.5.9")+"/camera/CM?t="+wifiPass+"&p=%01");
    };

    /**
     * Only video mode sets isGoProVideoModeSettled, which makes doOnAction alternate between start
     * and stop.
     */
    public void setVideoMode(BixiBean bixi){
        if(bixi!=null){
            bixi.isGoProVideoModeSettled=true;
            bixi.isGoProVideoStarted=false;
            bixi.update();
        }
        Log.i("Manager","VerifHandler startVideoRecording from manager!! 1 ");
        sendCommand("http://"+address("10.5.5.9")+"/camera/CM?t="+wifiPass+"&p=%00");
    };

    public void setBurstMode(BixiBean bixi){
        if(bixi!=null){
            bixi.isGoProVideoModeSettled=false;
            bixi.isGoProVideoStarted=false;
            bixi.update();
        }
        sendCommand("http://"+address("10.5.5.9")+"/camera/CM?t="+wifiPass+"&p=%02");
    };

    /**
     * Shutter action driven by the Bixi state. In video mode, calls alternate between stop (%00)
     * and start (%01). In photo or burst mode it always sends %01. A null bixi sends nothing.
     */
    public void doOnAction(BixiBean bixi){
        if(bixi!=null) {
            if (bixi.isGoProVideoModeSettled) {
                if (bixi.isGoProVideoStarted) {
                    sendCommand("http://"+address("10.5.5.9")+"/bacpac/SH?t=" + wifiPass + "&p=%00");
                    // The flag records the command that was sent, not the camera's answer.
                    // sendCommand returns before the request runs, so a failed request still flips
                    // it.
                    bixi.isGoProVideoStarted=false;
                } else {
                    sendCommand("http://"+address("10.5.5.9")+"/bacpac/SH?t=" + wifiPass + "&p=%01");
                    bixi.isGoProVideoStarted=true;
                }
            } else {
                sendCommand("http://"+address("10.5.5.9")+"/bacpac/SH?t=" + wifiPass + "&p=%01");
            }
            bixi.update();
        }
    };




    /**
     * Sends the video mode command, then presses the shutter 2000 ms later so the camera has time
     * to switch modes. new Handler() binds to the calling thread's Looper, so this must be called
     * on a thread that has one.
     */
    public void startVideoRecording(){
        Log.i("Manager","VerifHandler startVideoRecording from manager!! 1 ");
        sendCommand("http://"+address("10.5.5.9")+"/camera/CM?t="+wifiPass+"&p=%00");
        Handler takePhotoHandler = new Handler();
        Runnable takePhotoRunnable = new Runnable() {
            public void run() {
                Log.i("Manager","VerifHandler startVideoRecording from manager!! 2 ");
                sendCommand("http://"+address("10.5.5.9")+"/bacpac/SH?t="+wifiPass+"&p=%01");
            }
        };
        takePhotoHandler.postDelayed(takePhotoRunnable, 2000);  }

    /**
     * Also reasserts video mode first, then sends the shutter stop (%00) after the same 2000 ms
     * delay.
     */
    public void stopVideoRecording(){
        sendCommand("http://"+address("10.5.5.9")+"/camera/CM?t="+wifiPass+"&p=%00");
        Handler takePhotoHandler = new Handler();
        Runnable takePhotoRunnable = new Runnable() {
            public void run() {
                Log.i("Manager","VerifHandler stopVideoRecording from manager!! 2 ");
                sendCommand("http://"+address("10.5.5.9")+"/bacpac/SH?t="+wifiPass+"&p=%00");
            }
        };
        takePhotoHandler.postDelayed(takePhotoRunnable, 2000);  }



    /**
     * Each command runs on its own new thread because Android forbids network calls on the main
     * thread. Failures are only logged, plus a toast when context is a DeviceScanActivity.
     */
    private void sendCommand(final String strUrl) {
        Log.d("GoProControlManager","sendcommand");
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    // A local URL: the field is shared by the commands' threads.
                    URL url = new URL(strUrl);
                    URLConnection con = url.openConnection();
                    con.connect();
                    // For an HTTP connection, getInputStream throws IOException on an error
                    // status, which ends in the "busy" toast.
                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    in.close();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    Log.i("Manager"," sending command MalformedURLException !! error : "+ e.toString() );
                    if(context!=null && context instanceof DeviceScanActivity){
                        ((DeviceScanActivity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "GoPro Exception: Camera is busy !", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (IOException e) {
                    Log.i("Manager"," sending command IOException !! error : "+ e.toString() );
                    if(context!=null && context instanceof DeviceScanActivity){
                        ((DeviceScanActivity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "GoPro Exception: Camera is busy !", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Used only for the error toasts, which appear only when this is a DeviceScanActivity.
     */
    public void setContext(Context aContext) {
        context = aContext;
    }
}
