/*
 * Listener for AlertDialogFragment: one method per button, plus onDialogFragmentCancelled, which
 * the fragment calls on any dismissal.
 */
package com.belbetra.bixi.utils;

public interface AlertDialogFragmentCallback {
	public void onDialogFragmentPositiveClick();
	public void onDialogFragmentNegativeClick();
	public void onDialogFragmentNeutralClick();
	public void onDialogFragmentCancelled();
}
