/*
 * Each call travels as a Parcel holding the interface token, then the arguments in declaration
 * order, with a Bundle written as int 1 followed by its contents, or int 0 for null. Proxy writes
 * this layout and Stub.onTransact reads it back, with FIRST_CALL_TRANSACTION for init and the next
 * code for sendEvent.
 */
package com.anprosit.drivemode.api.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the Drivemode app's API service interface, written by hand in the form the AIDL
 * compiler gives: Stub is the service side (a Binder that reads each call from a Parcel),
 * Stub.asInterface gives the local Stub when the binder is in this process and otherwise a Proxy
 * that writes the arguments into a Parcel and calls transact. Only the calls Drivemode.java makes.
 */
public interface IDrivemodeApiService extends IInterface {

    void init(IDrivemodeApiServiceCallback callback, String packageName, Bundle extras) throws RemoteException;

    void sendEvent(String packageName, String action, Bundle extras) throws RemoteException;

    abstract class Stub extends Binder implements IDrivemodeApiService {

        private static final String DESCRIPTOR = "com.anprosit.drivemode.api.service.IDrivemodeApiService";
        static final int TRANSACTION_INIT = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_SEND_EVENT = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDrivemodeApiService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDrivemodeApiService) {
                return (IDrivemodeApiService) local;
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
                case TRANSACTION_INIT: {
                    data.enforceInterface(DESCRIPTOR);
                    IDrivemodeApiServiceCallback callback = IDrivemodeApiServiceCallback.Stub.asInterface(data.readStrongBinder());
                    String packageName = data.readString();
                    Bundle extras = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    init(callback, packageName, extras);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_SEND_EVENT: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    String action = data.readString();
                    Bundle extras = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    sendEvent(packageName, action, extras);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDrivemodeApiService {

            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void init(IDrivemodeApiServiceCallback callback, String packageName, Bundle extras) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    data.writeString(packageName);
                    writeBundle(data, extras);
                    remote.transact(TRANSACTION_INIT, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendEvent(String packageName, String action, Bundle extras) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(action);
                    writeBundle(data, extras);
                    remote.transact(TRANSACTION_SEND_EVENT, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private static void writeBundle(Parcel data, Bundle extras) {
                if (extras != null) {
                    data.writeInt(1);
                    extras.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }
        }
    }
}
