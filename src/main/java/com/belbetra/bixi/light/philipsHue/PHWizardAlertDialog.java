package com.belbetra.bixi.light.philipsHue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

/**
 * The Hue screens' dialogs: one progress dialog at a time, and error dialogs. The progress dialog
 * is only touched on the main thread; closeProgressDialog may be called from the SDK's threads.
 */
public class PHWizardAlertDialog {

    private static PHWizardAlertDialog instance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog mProgressDialog;

    private PHWizardAlertDialog() {
    }

    public static synchronized PHWizardAlertDialog getInstance() {
        if (instance == null) {
            instance = new PHWizardAlertDialog();
        }
        return instance;
    }

    /**
     * Shows a non-cancelable progress dialog with the given message, replacing any open one.
     */
    public void showProgressDialog(int resId, Activity activity) {
        dismissProgressDialog();
        mProgressDialog = ProgressDialog.show(activity, null, activity.getString(resId), true, false);
    }

    public void closeProgressDialog() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismissProgressDialog();
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                }
            });
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public static void showErrorDialog(Activity activity, String message, int btnResId) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(btnResId, null)
                .show();
    }
}
