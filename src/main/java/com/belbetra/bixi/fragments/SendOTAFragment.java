/*
 * Runs an over-the-air firmware update of a BLE device from a Fragment screen. A bonded device can
 * be passed in the arguments. Its battery level comes back as a broadcast, and that level enables
 * the launch button. Launching makes sure a firmware file exists, either picked or downloaded to
 * the cache, and asks the device to switch to OTA mode. It then starts and binds OTAService, which
 * scans and broadcasts the devices it finds. The receiver picks the target by its expected OTA
 * address and hands a stream of the file to the service. Later progress, finish and error
 * broadcasts drive the progress dialogs. mFileFirmware, mBondedBixi, mBixiAdd, mOtaService and the
 * dialog fields are shared across these callbacks.
 */
package com.belbetra.bixi.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belbetra.bixi.BLEServiceCommander;
import com.belbetra.bixi.R;
import com.belbetra.bixi.dialog.BixiSelectorDialog;
import com.belbetra.bixi.model.BixiBean;
import com.belbetra.bixi.service.ota.OTAService;
import com.belbetra.bixi.utils.ConvertionUtils;
import com.belbetra.bixi.utils.DownloadUtils;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

public class SendOTAFragment extends Fragment {

    private static final String TAG = SendOTAFragment.class.getSimpleName();

    private static final String ARG_BIXI = "ARG_BIXI";
    private static final String ARG_NO_BIXI = "NO_BIXI";

    /**
     * Launch is enabled only when the level is strictly above this. At 61 the button is enabled.
     * At 60 testOtaReady shows the too-low value message, but the battery broadcast adds no second
     * toast. At 59 both toasts appear.
     */
    private static final int BATTERY_MIN = 60;

    private TextView tvBixiConnected;
    private TextView tvFirmware;
    private Button btScanOTABixi;
    private Button btSelectFirmware;
    private Button btLaunchOTA;
    private BixiBean mBondedBixi;
    /**
     * Normal-mode address of the bonded device, set in initFragment. It is the base for the
     * address the device is expected to use in OTA mode.
     */
    private String mBixiAdd;

    private ProgressDialog mInitOTADialog;
    private ProgressDialog mProgressOTADialog;
    private BixiSelectorDialog mSelectorDialog;

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected. scanOTABixi uses null to
     * choose between binding and scanning at once.
     */
    private OTAService mOtaService;

    /**
     * Absolute path of the firmware to send, set by the file picker or by a successful download.
     * Null means nothing chosen yet.
     */
    private String mFileFirmware;

    /**
     * Location of the latest firmware to download
     */
    private static final String URL_FIRMWARE = "http://firmware.example/ota/fw_latest.bin";

    /**
     * Binding is what triggers the first scan: as soon as the local binder yields the service,
     * launchScan runs.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder service) {
            Log.d(TAG, "Check Service lifecycle onServiceConnected ");
            mOtaService = ((OTAService.LocalBinder) service).getService();
            launchScan();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "Check Service lifecycle onServiceDisconnected ");
            mOtaService = null;
        }
    };

    public SendOTAFragment() {
    }

    /**
     * Stores the flag as false so getBundle reads the parcelable device back.
     */
    public static SendOTAFragment newInstance(final BixiBean bixiBean) {
        final SendOTAFragment fragment = new SendOTAFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_BIXI, bixiBean);
        args.putBoolean(ARG_NO_BIXI, false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With the flag true, no bonded device is kept, and the scan button becomes the way to start.
     */
    public static SendOTAFragment newInstance() {
        final SendOTAFragment fragment = new SendOTAFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_NO_BIXI, true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * If there are no arguments at all, mBondedBixi is left as it was, which is null on a new
     * instance.
     */
    private void getBundle() {
        final Bundle extras = this.getArguments();
        if (extras != null) {
            boolean noBixi = extras.getBoolean(ARG_NO_BIXI);
            if (!noBixi) {
                mBondedBixi = extras.getParcelable(ARG_BIXI);
            } else {
                mBondedBixi = null;
            }
            if(mBondedBixi!=null){
                Log.d(TAG, "ARG_BIXI: " + mBondedBixi.toString());
            } else {
                Log.d(TAG, "ARG_BIXI: Bixi is null - display ");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_ota, container, false);
        // Must run before the visibility choice and initFragment below, since both read
        // mBondedBixi.
        getBundle();
        tvBixiConnected = (TextView) view.findViewById(R.id.tv_bixi_connected);
        tvFirmware = (TextView) view.findViewById(R.id.tv_bixi_firmware);
        btLaunchOTA = (Button) view.findViewById(R.id.bt_pref_launch_ota);
        btScanOTABixi = (Button) view.findViewById(R.id.bt_pref_scan_ota_bixi);
        btSelectFirmware = (Button) view.findViewById(R.id.btSelectFirmware);

        // Stays disabled until testOtaReady sees a known battery level above BATTERY_MIN.
        btLaunchOTA.setEnabled(false);

        btLaunchOTA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes false: the device is assumed to be in normal mode and will be asked to
                // switch to OTA mode.
                setOTAMode();
            }
        });

        btScanOTABixi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes true, skipping the bonded-device check and the OTA-mode request, for a
                // device that is already in OTA mode.
                setOTAMode(true);
            }
        });

        btSelectFirmware.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFirmware();
            }
        });

        // The scan button is shown only when no bonded device was passed in.
        if (mBondedBixi != null) {
            btScanOTABixi.setVisibility(View.GONE);
        } else {
            btScanOTABixi.setVisibility(View.VISIBLE);
        }


        // updating layout fields
        initFragment();

        // Firmware selection is only shown in the dev flavor
        if("prod".equals("dev")) {
            tvBixiConnected.setVisibility(View.VISIBLE);
            tvFirmware.setVisibility(View.VISIBLE);
            btSelectFirmware.setVisibility(View.VISIBLE);
        } else {
            tvBixiConnected.setVisibility(View.GONE);
            tvFirmware.setVisibility(View.GONE);
            btSelectFirmware.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * The battery request is answered later by the batterie_update broadcast. The receiver handles
     * it and runs testOtaReady, but only once it is registered in onResume.
     */
    private void initFragment() {
        if (mBondedBixi != null) {
            mBixiAdd = mBondedBixi.bixiAddress;
            tvBixiConnected.setText(getString(R.string.ft_pref_tv_bixi_connected, mBondedBixi.bixiName));

            BLEServiceCommander.requestBatteryState(mBondedBixi, getActivity());
        } else {
            tvBixiConnected.setText(getString(R.string.ft_pref_tv_bixi_not_connected));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        // Listening to OTA service events
        getActivity().registerReceiver(mOTAServiceReceiver,
                OTAService.makeReceiverIntentFilter());

        // Updating battery level to enable send OTA mode
        getActivity().registerReceiver(mOTAServiceReceiver, new IntentFilter("com.belbetra.bixi.batterie_update"));

        // Updating Firmware choice
        refreshFirm(mFileFirmware);

        // Drops any dialog references left from before the pause. A later progress broadcast
        // recreates the progress dialog.
        dismissProgressDial();
        dismissInitDial();
    }

    /**
     * A null or blank path shows the literal "null". Otherwise only the file name is shown, so
     * "/sdcard/fw/a.bin" shows "a.bin".
     */
    private void refreshFirm(String full_path) {
        String value;
        if(full_path == null || full_path.trim().equals("")) {
            value = "null";
        } else {
            File f = new File(full_path);
            value = f.getName();
        }
        tvFirmware.setText(getString(R.string.ft_pref_tv_firmware, value));
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
        getActivity().unregisterReceiver(mOTAServiceReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The screen lets go of the OTA service it bound; the started service runs on by itself.
        if (mOtaService != null) {
            getActivity().unbindService(mServiceConnection);
        }
    }

    /**
     * Lets the user pick a single .bin file under /sdcard. Closing the picker without a selection
     * keeps the previous path.
     */
    private void selectFirmware() {


        DialogProperties properties = new DialogProperties();
        properties.selection_mode = DialogConfigs.SINGLE_MODE;
        properties.selection_type = DialogConfigs.FILE_SELECT;
        properties.root = new File("/sdcard");
        properties.extensions = new String[]{".bin"};
        FilePickerDialog dialog = new FilePickerDialog(getActivity(),properties);

        dialog.setDialogSelectionListener(new DialogSelectionListener() {
            @Override
            public void onSelectedFilePaths(String[] files) {
                if (files != null && files.length > 0) {
                    // Only the first path is used, since single mode returns one at most.
                    mFileFirmware = files[0];
                    refreshFirm(mFileFirmware);
                    testOtaReady();
                }
            }
        });
        dialog.show();
    }

    /**
     * Requires mOtaService to be bound. It is called from onServiceConnected, or from scanOTABixi
     * when the service is already bound. If initialize fails, the preparation dialog from
     * showProgress is removed because no scan result will ever arrive to dismiss it.
     */
    private void launchScan() {
        boolean initialize = mOtaService.initialize();
        if (initialize) {
            Log.d(TAG, "Ask OTAService to find OTA Bixi Device");
            mOtaService.findOTABixi();
        } else {
            Log.e(TAG, "OTA service is not well initialize");
            dismissInitDial();
        }
    }

    /**
     * Disables the button first, so only the latest check can enable it. With no battery data yet
     * (no bonded device), the user is told the device isn't connected.
     */
    private void testOtaReady() {
        btLaunchOTA.setEnabled(false);
        if (mBondedBixi == null) {
            showMessage(getString(R.string.bixi_not_well_connected));
        } else if (mBondedBixi.lastBatteryLevel > BATTERY_MIN) {
            btLaunchOTA.setEnabled(true);
        } else {
            showMessage(getString(R.string.battery_too_low_value, mBondedBixi.lastBatteryLevel));
        }
    }

    public void setOTAMode(){
        setOTAMode(false);
    }

    /**
     * Without a bonded device and its address, a normal-mode device cannot be told to switch, so
     * that case returns early. With alreadyOTA true, no device is needed.
     */
    public void setOTAMode(final boolean alreadyOTA){
        if(!alreadyOTA) {
            if (mBondedBixi == null || mBixiAdd == null) {
                showMessage(getString(R.string.no_bixi_connected));
                return;
            }
            testOtaReady();
        }
        // Prepares the firmware file off the UI thread. It then asks for OTA mode and scans on the
        // UI thread in onPostExecute.
        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

            private ProgressDialog mDlFirmDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mDlFirmDialog = new ProgressDialog(getActivity());
                mDlFirmDialog.setIndeterminate(true);
                mDlFirmDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mDlFirmDialog.setMessage(getString(R.string.dl_firmware));
                mDlFirmDialog.setCancelable(false);
                mDlFirmDialog.setCanceledOnTouchOutside(false);
                mDlFirmDialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                // An existing file is reused without a download. A chosen path whose file was
                // since deleted falls through to a download.
                if(mFileFirmware != null && (new File(mFileFirmware).exists()) ) {
                    Log.d(TAG, "A firmware file is already present");
                    return true;
                }

                // The timestamp in the name makes each download land in a new cache file instead
                // of overwriting an earlier one.
                File outputFile = new File(getActivity().getCacheDir(), "firmware_" + System.currentTimeMillis() + ".bin");
                // The firmware URL can be overridden by the FIRMWARE_URL key in the default shared
                // preferences; otherwise the constant is used.
                boolean b = DownloadUtils.downloadFile(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("FIRMWARE_URL", URL_FIRMWARE), outputFile.getAbsolutePath());
                if(b) {
                    // Size in whole KiB by integer division. A file of 11263 bytes gives 10 and is
                    // rejected. A file of 11264 bytes gives 11 and is accepted. Only then does
                    // mFileFirmware change, so a failed download leaves it as it was.
                    long l = outputFile.length()/1024;
                    Log.d(TAG, "Firmware size = " + l);
                    if(l > 10) {
                        mFileFirmware = outputFile.getAbsolutePath();
                        return true;
                    }
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean aResult) {
                super.onPostExecute(aResult);
                if (mDlFirmDialog != null) {
                    mDlFirmDialog.cancel();
                }

                // The OTA-mode request comes before the scan so that the device is switching to
                // OTA mode and can be found. Any false result, whether from a failed download or a
                // file that is too small, ends in the same toast.
                if (aResult) {
                    if(!alreadyOTA) {
                        BLEServiceCommander.requestOTAmode(mBondedBixi, getActivity());
                    }
                    scanOTABixi();
                } else {
                    Toast.makeText(getActivity(), R.string.smt_wrong_dl_firmware, Toast.LENGTH_SHORT).show();
                }
            }
        };

        asyncTask.execute();
    }

    /**
     * A missing or blank firmware path sends the user to the picker instead of scanning. The first
     * scan starts and binds the service, and the scan itself then runs from onServiceConnected.
     * Later scans reuse the bound service.
     */
    private void scanOTABixi() {
        if(mFileFirmware != null && !mFileFirmware.trim().equals("")) {
            showProgress();
            if (mOtaService == null) {
                final Intent mServiceIntent = new Intent(getActivity(),
                        OTAService.class);
                getActivity().startService(mServiceIntent);
                getActivity().bindService(mServiceIntent, mServiceConnection,
                        Context.BIND_AUTO_CREATE);
            } else {
                launchScan();
            }
        } else {
            Toast.makeText(getContext(), R.string.select_firm_file, Toast.LENGTH_SHORT).show();
            selectFirmware();
        }
    }

    /**
     * The open stream goes to OTAService.connect together with the flag true. If the file is
     * missing, the stream stays null, so both the file_not_exist and error_reading_file toasts are
     * shown.
     */
    private void launchOTA(final String address) {
        InputStream stream = null;

        File f = new File(mFileFirmware);

        if (f.exists()) {
            try {
                stream = new FileInputStream(f);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getContext(), R.string.file_not_exist, Toast.LENGTH_SHORT).show();
        }

        if (stream != null) {
            mOtaService.connect(address, stream, true);
        } else {
            Toast.makeText(getContext(), R.string.error_reading_file, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Callbacks of the chooser shown when several OTA devices are found and none matches the
     * expected address.
     */
    private BixiSelectorDialog.BixiDeviceSelected mListenerBixiSelectedDialog = new BixiSelectorDialog.BixiDeviceSelected() {

        @Override
        public void onBixiSelectorDismiss() {
            mSelectorDialog.dismiss();
        }

        @Override
        public void onBixiDeviceSelected(int position, BixiBean aDevice) {
            // The dialog reference is cleared before launching, so a later scan creates a new
            // chooser.
            mSelectorDialog.dismiss();
            mSelectorDialog = null;
            launchOTA(aDevice.bixiAddress);
        }
    };

    /**
     * Handles the OTA service's status broadcasts and the battery update. It runs on the main
     * thread, which allows direct calls that touch the UI.
     */
    private final BroadcastReceiver mOTAServiceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d(TAG, "mOTAServiceReceiver action=" + action);
            if ("com.belbetra.bixi.service.ota.BIXI_OTA_CONNECTED".equals(action)) {
                // Nothing to do on connection
            } else if ("com.belbetra.bixi.service.ota.BIXI_OTA_DISCONNECTED".equals(action)) {
                dismissInitDial();
                dismissProgressDial();
            } else if ("com.belbetra.bixi.service.ota.BIXI_OTA_FOUND".equals(action)) {

                BixiBean foundBixi = null;

                // A found broadcast without the list extra means the scan turned up nothing
                // usable; the preparation dialog is just removed.
                if (intent.getExtras().containsKey(
                        "com.belbetra.bixi.EXTRA_DATA_BIXI_BEAN_LIST")) {
                    final ArrayList<BixiBean> listBixi = intent
                            .getParcelableArrayListExtra("com.belbetra.bixi.EXTRA_DATA_BIXI_BEAN_LIST");
                    dismissInitDial();

                    // Address the bonded Bixi is expected to use in OTA mode
                    String expectedOtaAddress = null;
                    // The OTA address is derived from the normal-mode address by
                    // ConvertionUtils.getPreviousMacAddress. A blank address leaves it null, and
                    // equalsIgnoreCase(null) is false, so nothing can match.
                    if(mBixiAdd != null && mBixiAdd.trim().length() > 0) {
                        expectedOtaAddress = ConvertionUtils.getPreviousMacAddress(mBixiAdd);
                    }

                    // Matching ignores case. If several entries match, the last one is kept.
                    for(BixiBean b : listBixi) {
                        Log.e(TAG, "We found bixi in OTA mode name=" + b.bixiName + " address=" + b.bixiAddress + " previous=" + mBixiAdd + " wanted=" + expectedOtaAddress);
                        if(b.bixiAddress.equalsIgnoreCase(expectedOtaAddress)) {
                            foundBixi = b;
                        }
                    }

                    // The order of choice is: the expected address first, then the only device
                    // when exactly one was found, then the chooser when there are several. A toast
                    // appears when the list is empty.
                    if(foundBixi != null) {
                        launchOTA(foundBixi.bixiAddress);
                    } else if (listBixi != null && listBixi.size() > 0) {

                        if (listBixi.size() == 1) {
                            launchOTA(listBixi.get(0).bixiAddress);
                        } else {
                            mSelectorDialog = new BixiSelectorDialog(getActivity());
                            mSelectorDialog.show(listBixi, mListenerBixiSelectedDialog);
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.no_ota_found,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.e(TAG, "We don't found bixi in OTA mode");
                    dismissInitDial();
                }

            } else if ("com.belbetra.bixi.service.ota.READY_TO_UPDATE".equals(action)) {
                dismissInitDial();
            } else if ("com.belbetra.bixi.service.ota.ACTION_DATA_AVAILABLE".equals(action)) {
                // Raw data is ignored here
            } else if ("com.belbetra.bixi.service.ota.BIXI_OTA_PROGRESS".equals(action)) {
                // The extra is a percentage, passed to showProgress(float). There the int casts
                // drop the fraction, so 42.9 shows as 42.
                if (intent.getExtras().containsKey("PARAM_PROGRESS_OTA")) {
                    Float extraFloat = intent.getFloatExtra(
                            "PARAM_PROGRESS_OTA", 0f);
                    Log.e(TAG, "Progress OTA = " + extraFloat);
                    showProgress(extraFloat);
                }
            } else if ("com.belbetra.bixi.service.ota.BIXI_OTA_FINISH".equals(action)) {
                dismissInitDial();
                dismissProgressDial();
                Toast.makeText(getContext(), R.string.update_finished_reboot, Toast.LENGTH_SHORT).show();
            } else if ("com.belbetra.bixi.service.ota.BIXI_OTA_ERROR".equals(action)) {
                dismissInitDial();
                dismissProgressDial();
            } else if ("com.belbetra.bixi.batterie_update".equals(action)) {
                // Replaces the bonded bean with the one in the broadcast, so lastBatteryLevel and
                // later readiness checks use the fresh value.
                mBondedBixi = intent.getParcelableExtra("com.belbetra.bixi.EXTRA_DATA_BIXI");
                if(mBondedBixi.lastBatteryLevel < BATTERY_MIN) {
                    Toast.makeText(getContext(), getString(R.string.battery_too_low, BATTERY_MIN), Toast.LENGTH_SHORT).show();
                }
                testOtaReady();
            }
        }
    };

    private void showMessage(String aMessage) {
        Toast.makeText(getActivity(), aMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces any existing preparation dialog with a new indeterminate, non-cancellable one. The
     * receiver dismisses it on found, ready, disconnect, finish or error.
     */
    private void showProgress() {
        if (mInitOTADialog != null) {
            dismissInitDial();
        }

        mInitOTADialog = new ProgressDialog(getActivity());
        mInitOTADialog.setIndeterminate(true);
        mInitOTADialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mInitOTADialog.setMessage(getString(R.string.prepare_bixi_OTA));
        mInitOTADialog.setCancelable(false);
        mInitOTADialog.setCanceledOnTouchOutside(false);
        mInitOTADialog.show();
    }

    /**
     * Safe to call repeatedly. It always leaves the field null, so showProgress creates a new
     * dialog next time.
     */
    private void dismissInitDial() {
        if (mInitOTADialog != null) {
            mInitOTADialog.dismiss();
        }
        mInitOTADialog = null;
    }

    private void dismissProgressDial() {
        if (mProgressOTADialog != null) {
            mProgressOTADialog.dismiss();
        }
        mProgressOTADialog = null;
    }

    /**
     * On the first progress value, the dialog is created and then updated. This is called from the
     * receiver on the main thread, where runOnUiThread runs the Runnable at once. So the second
     * check already sees the new dialog.
     */
    private void showProgress(final float progress) {
        Log.e(TAG, "showProgress :" + progress);

        if (mProgressOTADialog == null && getActivity() != null) {

            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    mProgressOTADialog = new ProgressDialog(getActivity());
                    mProgressOTADialog.setIndeterminate(false);
                    mProgressOTADialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    // A maximum of 100 lets the percentage be set directly as the progress.
                    mProgressOTADialog.setMax(100);
                    mProgressOTADialog.setMessage(getString(R.string.firm_sending));
                    mProgressOTADialog.setCancelable(false);
                    mProgressOTADialog.setCanceledOnTouchOutside(false);
                    mProgressOTADialog.show();
                }
            });
        }

        if (mProgressOTADialog != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    mProgressOTADialog.setProgress((int) progress);
                    mProgressOTADialog.setMessage(getString(R.string.firm_sending) + (int) progress + " %");
                }
            });

        }
    }

}
