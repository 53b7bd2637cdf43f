/*
 * Shows a configurable alert dialog as a support-library DialogFragment and reports its button
 * clicks and its dismissal to one registered AlertDialogFragmentCallback. newInstance packs the
 * texts, icon and flags into the argument Bundle, and onCreateDialog reads them back to build the
 * AlertDialog, so the dialog can be rebuilt whenever the fragment is recreated. Callers create it
 * with newInstance, register a listener with addListener, then call showDialog. The listener lives
 * in a plain field rather than in the arguments, so it survives recreation only because the
 * fragment asks to be retained.
 */
package com.belbetra.bixi.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

public class AlertDialogFragment extends DialogFragment {
	
	/**
	 * Bundle keys shared by newInstance and onCreateDialog. newInstance writes the same keys as
	 * string literals, so renaming a constant means changing that literal too, or the value reads
	 * back as null, 0 or false.
	 */
	private static final String TITLE = "title";
	private static final String MESSAGE = "message";
	private static final String POSITIVE_BUTTON_TEXT = "positiveButtonText";
	private static final String NEGATIVE_BUTTON_TEXT = "negativeButtonText";
	private static final String NEUTRAL_BUTTON_TEXT = "neutralButtonText";
	private static final String ICON = "icon";
	private static final String IS_VIEW_CUSTOMIZED = "isViewCustomized";
	private static final String IS_CANCELABLE = "isCancelable";
	private static final String IS_CANCELED_ON_TOUCH_OUTSIDE = "isCanceledOnTouchOutside";
	private static final String IS_AUTO_DISMISSED = "isAutoDismissed";
	
	/**
	 * The single listener. While it is null, clicks and dismissals are only logged or ignored.
	 */
	private AlertDialogFragmentCallback alertDialogFragmentCallback;

	
	/**
	 * A null text leaves out that title, message or button, and an icon of -1 means no icon. For
	 * example, passing null for aNegativeButton and aNeutralButton yields a dialog with only a
	 * positive button.
	 */
	public static AlertDialogFragment newInstance(String aTitle, String aMessage, String aPositiveButton, String aNegativeButton, String aNeutralButton, int anIcon, boolean isViewCustomized, boolean anIsCancelable, boolean anIsCanceledOnTouchOutside, boolean anIsAutoDismissed) {
		
		AlertDialogFragment dialog = new AlertDialogFragment();

		Bundle args = new Bundle();
		args.putString("title", aTitle);
		args.putString("message", aMessage);
		args.putString("positiveButtonText", aPositiveButton);
		args.putString("negativeButtonText", aNegativeButton);
		args.putString("neutralButtonText", aNeutralButton);
		args.putInt("icon", anIcon);
		args.putBoolean("isViewCustomized", isViewCustomized);
		args.putBoolean("isCancelable", anIsCancelable);
		args.putBoolean("isCanceledOnTouchOutside", anIsCanceledOnTouchOutside);
		args.putBoolean("isAutoDismissed", anIsAutoDismissed);
		
		dialog.setArguments(args);
		
		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		
		// Keeps this instance through activity recreation. The listener field, which is not stored
		// in the arguments, therefore still points at its callback after a rotation.
		this.setRetainInstance(true);
		
		String title = getArguments().getString(TITLE);
		String message = getArguments().getString(MESSAGE);
		String positiveButtonText = getArguments().getString(POSITIVE_BUTTON_TEXT);
		String negativeButtonText = getArguments().getString(NEGATIVE_BUTTON_TEXT);
		String neutralButtonText = getArguments().getString(NEUTRAL_BUTTON_TEXT);
		int icon = getArguments().getInt(ICON);
		boolean isViewCustomized = getArguments().getBoolean(IS_VIEW_CUSTOMIZED);
		boolean isCancelable = getArguments().getBoolean(IS_CANCELABLE);
		boolean isCanceledOnTouchOutside = getArguments().getBoolean(IS_CANCELED_ON_TOUCH_OUTSIDE);
		final boolean isAutoDismissed = getArguments().getBoolean(IS_AUTO_DISMISSED);
		
        // With isViewCustomized true, the title and message are skipped even when they are given.
        if(title != null) {
        	if(!isViewCustomized) {
        		alertDialogBuilder.setTitle(title);
        	}
        }
        

        if(message != null) {
        	if(!isViewCustomized) {
        		alertDialogBuilder.setMessage(message);
        	}
        }
        
        if(positiveButtonText != null) {
            alertDialogBuilder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				// A click with no listener registered does nothing here, not even the explicit
    				// dismiss below.
    				if(alertDialogFragmentCallback != null) {
   						Log.i("DialogFragment", "ALERT_DIALOG_FRAGMENT POSITIVE CLICK");
    					alertDialogFragmentCallback.onDialogFragmentPositiveClick();
    					
    					// dismiss is called explicitly only when isAutoDismissed is false. That
    					// dismissal then reaches onDismiss, so the listener gets the click
    					// callback followed by onDialogFragmentCancelled.
    					if(!isAutoDismissed) {
    						dialog.dismiss();
    					}
    				}
    			}
    		});
        }
        
        if(negativeButtonText != null) {
            alertDialogBuilder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				if(alertDialogFragmentCallback != null) {
    					Log.i("DialogFragment", "ALERT_DIALOG_FRAGMENT NEGATIVE CLICK");
    					alertDialogFragmentCallback.onDialogFragmentNegativeClick();
    					
    					if(!isAutoDismissed) {
    						dialog.dismiss();
    					}
    				}
    			}
    		});
        }
        
        if(neutralButtonText != null) {
            alertDialogBuilder.setNeutralButton(neutralButtonText, new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				if(alertDialogFragmentCallback != null) {
    					Log.i("DialogFragment", "ALERT_DIALOG_FRAGMENT NEUTRAL CLICK");
    					alertDialogFragmentCallback.onDialogFragmentNeutralClick();
    					
    					if(!isAutoDismissed) {
    						dialog.dismiss();
    					}
    				}
    			}
    		});
        }
        
        // -1 is the marker callers pass to newInstance for a dialog without an icon.
        if(icon != -1) {
            alertDialogBuilder.setIcon(icon);
        }
        
        Dialog dialog = alertDialogBuilder.create();
        // The flags from the arguments are applied to the built Dialog rather than to the builder.
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        return dialog;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Dismissals from a button, a back press or a touch outside all end up here. All of them
		// are reported as onDialogFragmentCancelled, because cancelling a dialog also dismisses
		// it.
		if(alertDialogFragmentCallback != null) {
				Log.i("DialogFragment", "ALERT_DIALOG_FRAGMENT onDismiss");
				alertDialogFragmentCallback.onDialogFragmentCancelled();
		}
	}
	
	@Override
	public void onCancel(DialogInterface aDialog) {
		super.onCancel(aDialog);
		// Cancelling only logs. The listener hears about it through onDismiss, which follows a
		// cancel.
		Log.i("TEST", "AdvancedDialogFragment: onCancel");
	}
	
	/**
	 * Shows the dialog under the fixed tag "dialog". show adds the fragment to ft and commits it,
	 * so ft must not be committed again.
	 */
	public void showDialog(FragmentActivity anActivity) {
		
		FragmentTransaction ft = anActivity.getSupportFragmentManager().beginTransaction();
		show(ft, "dialog");
		Log.i("TEST", "ALERT_DIALOG_FRAGMENT: showDialog");
	}
	
	/**
	 * Same as above with a caller-chosen tag, which lets several of these dialogs be told apart in
	 * the fragment manager.
	 */
	public void showDialog(FragmentActivity anActivity, String aTag) {
		FragmentTransaction ft = anActivity.getSupportFragmentManager().beginTransaction();
		show(ft, aTag);
		Log.i("TEST", "ALERT_DIALOG_FRAGMENT: showDialog");
	}
	
	/**
	 * Replaces any earlier listener; only one is held at a time.
	 */
	public void addListener(AlertDialogFragmentCallback anAlertDialogFragmentCallback) {
		alertDialogFragmentCallback = anAlertDialogFragmentCallback;
	}
	
	/**
	 * After this call, clicks and dismissals no longer notify anyone.
	 */
	public void removeListener() {
		alertDialogFragmentCallback = null;
	}
}
