package com.android.internal.telephony;

import android.os.RemoteException;

/**
 * Stand-in for the platform's hidden ITelephony binder interface, for compiling only: the one
 * call PhoneHelper makes. At run time under Robolectric the platform's own copy (from android-all)
 * is the one loaded.
 */
public interface ITelephony {

    boolean endCall() throws RemoteException;
}
