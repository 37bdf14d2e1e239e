/*
 * Written by hand in the form the aidl tool generates from OSAuthServiceAIDL.aidl
 * (with "parcelable User;"), so that a plain javac build needs no aidl step.
 */
package com.os.soft.osauth.services;

import com.os.soft.osauth.pojo.User;

/**
 * Binder contract with four calls: store a user, ask whether authorization is ready, fetch the
 * user, and clear authorization. Stub is the receiving side, which turns incoming transactions
 * into calls on these methods; Proxy is the sending side, which packs arguments into Parcels and
 * unpacks replies.
 */
public interface OSAuthServiceAIDL extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements OSAuthServiceAIDL {
        /**
         * Interface token written first in every request and checked by enforceInterface on the
         * receiving side; both sides must use the same string, or the call is rejected.
         */
        private static final java.lang.String DESCRIPTOR = "com.os.soft.osauth.services.OSAuthServiceAIDL";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface can hand it back
            // directly to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an OSAuthServiceAIDL interface, generating a proxy if needed.
         */
        public static OSAuthServiceAIDL asInterface(android.os.IBinder obj) {
            // A null binder yields a null interface, so callers must check the result.
            if ((obj == null)) {
                return null;
            }
            // In the same process the binder is the Stub itself and is returned as is, so calls
            // skip parceling. Otherwise the binder belongs to another process and is wrapped in a
            // Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof OSAuthServiceAIDL))) {
                return ((OSAuthServiceAIDL) iin);
            }
            return new OSAuthServiceAIDL.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the standard interface query with the descriptor, so a caller can learn
                // which interface this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setUser: {
                    // Reads and checks the token that Proxy wrote first; the arguments follow it.
                    data.enforceInterface(DESCRIPTOR);
                    User _arg0;
                    // A leading int marks presence: 0 means the caller passed null, and any other
                    // value means a User follows. This mirrors the flag written in Proxy.setUser.
                    if ((0 != data.readInt())) {
                        _arg0 = User.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.setUser(_arg0);
                    // Marks success so that Proxy's readException returns normally; any results
                    // must be written after this marker.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isAuthorizationReady: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isAuthorizationReady();
                    reply.writeNoException();
                    // The boolean is sent as 1 or 0; Proxy.isAuthorizationReady turns any nonzero
                    // value back into true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getUser: {
                    data.enforceInterface(DESCRIPTOR);
                    User _result = this.getUser();
                    reply.writeNoException();
                    // The same presence flag as in setUser: 1 followed by the User, or a lone 0
                    // for null, which Proxy.getUser reads back.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // The flag tells the object it is being written as a return value;
                        // User.writeToParcel ignores its flags.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_clearAuthorization: {
                    data.enforceInterface(DESCRIPTOR);
                    this.clearAuthorization();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements OSAuthServiceAIDL {
            /**
             * The remote binder that every call is sent through.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void setUser(User user) throws android.os.RemoteException {
                // Every Proxy method follows the same steps. It obtains two Parcels, writes the
                // token and then the arguments, and transacts synchronously (flags 0). It then
                // calls readException to rethrow any exception the service reported and reads the
                // results. Both Parcels are recycled in finally so they return to the pool even
                // when the call throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((user != null)) {
                        _data.writeInt(1);
                        user.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_setUser, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isAuthorizationReady() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isAuthorizationReady, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int means true, matching the 1/0 written by the Stub.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public User getUser() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                User _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getUser, _data, _reply, 0);
                    _reply.readException();
                    // 0 means the service returned null; otherwise a User follows in the reply.
                    if ((0 != _reply.readInt())) {
                        _result = User.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void clearAuthorization() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_clearAuthorization, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and are shared by Stub and Proxy.
         * Renumbering or reordering them changes which method a code dispatches to, for any peer
         * built with different numbers.
         */
        static final int TRANSACTION_setUser = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_isAuthorizationReady = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getUser = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_clearAuthorization = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    }

    public void setUser(User user) throws android.os.RemoteException;

    public boolean isAuthorizationReady() throws android.os.RemoteException;

    public User getUser() throws android.os.RemoteException;

    public void clearAuthorization() throws android.os.RemoteException;
}
