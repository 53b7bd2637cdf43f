/*
 * onEvent travels as a Parcel holding the interface token and the event string, then int 1 and the
 * Bundle, or int 0 for null; Proxy writes it and Stub.onTransact reads it back in that order.
 */
package com.anprosit.drivemode.api.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the Drivemode app's API callback interface (the app's side, which the service
 * calls), written by hand in the form the AIDL compiler gives; see IDrivemodeApiService.
 */
public interface IDrivemodeApiServiceCallback extends IInterface {

    void onEvent(String event, Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IDrivemodeApiServiceCallback {

        private static final String DESCRIPTOR = "com.anprosit.drivemode.api.service.IDrivemodeApiServiceCallback";
        static final int TRANSACTION_ON_EVENT = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDrivemodeApiServiceCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDrivemodeApiServiceCallback) {
                return (IDrivemodeApiServiceCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_ON_EVENT: {
                    data.enforceInterface(DESCRIPTOR);
                    String event = data.readString();
                    Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    onEvent(event, bundle);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDrivemodeApiServiceCallback {

            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onEvent(String event, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(event);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_ON_EVENT, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
