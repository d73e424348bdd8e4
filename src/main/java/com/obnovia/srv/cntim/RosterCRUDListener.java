/*
 * Defines a two-method roster callback and the Binder plumbing that carries it between processes.
 * A receiver subclasses Stub and implements both methods, and Stub.onTransact maps each incoming
 * transaction code to the matching method. A caller obtains the listener through asInterface,
 * which returns the Stub itself within the same process and a Proxy otherwise. The Proxy turns
 * each call into a transact whose only payload is the interface token, so both sides must share
 * the same descriptor and codes.
 */
package com.obnovia.srv.cntim;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** AIDL */
public interface RosterCRUDListener extends IInterface{
	
    
    /**
     *	好友信息发生改变
     *
     */
    public void onRosterChanged () throws RemoteException;
    
    /**
     *	所有好友信息重置
     *
     */
    public void onRosterReset () throws RemoteException;
    
    
    public static abstract class Stub extends Binder implements
    		RosterCRUDListener {
        
        /**
         * Every Proxy call writes this as the interface token, and enforceInterface checks it on
         * receipt, throwing SecurityException when the tokens differ.
         */
        private static final String DESCRIPTOR = "com.obnovia.srv.cntim.RosterCRUDListener";

        /**
         * Codes shared by Stub and Proxy; 1 equals IBinder.FIRST_CALL_TRANSACTION, the lowest code
         * for user calls.
         */
        static final int TRANSACTION_onRosterChanged = 0x01;

        static final int TRANSACTION_onRosterReset = 0x02;
        /** Construct the stub at attach it to the interface. */
        public Stub () {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process finds it and asInterface can skip the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a RosterCRUDListener interface,
         * generating a proxy if needed.
         */
        public static RosterCRUDListener asInterface ( IBinder obj ) {
            if (obj == null) {
                return null;
            }
            // Non-null only when obj is a Stub in this process; a binder from another process
            // returns null here and is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof RosterCRUDListener) {
                return ((RosterCRUDListener) iin);
            }
            return new Proxy(obj);
        }

        /** Retrieve the local android.os.IBinder instance. */
        @Override
        public IBinder asBinder () {
            return this;
        }

        @Override
        public boolean onTransact ( int code, Parcel data, Parcel reply,
                                    int flags ) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query by writing DESCRIPTOR into the reply.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onRosterChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    onRosterChanged();
                    // Marks success so that the caller's readException returns normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRosterReset: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onRosterReset();
                    reply.writeNoException();
                    return true;
                }

            }
            // Any other code falls through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements RosterCRUDListener {
            private IBinder mRemote;

            Proxy ( IBinder remote ) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder () {
                return mRemote;
            }

            public String getInterfaceDescriptor () {
                return DESCRIPTOR;
            }

			@Override
			public void onRosterChanged() throws RemoteException {
				Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a blocking call that waits for the reply, so
                    // readException can rethrow an exception the receiver reported.
                    this.mRemote.transact(Stub.TRANSACTION_onRosterChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Runs even when transact throws, returning both Parcels to the pool.
                    _reply.recycle();
                    _data.recycle();
                }
			}

			@Override
			public void onRosterReset() throws RemoteException {
				  Parcel _data = Parcel.obtain();
	                Parcel _reply = Parcel.obtain();
	                try {
	                    _data.writeInterfaceToken(DESCRIPTOR);
	                    this.mRemote.transact(Stub.TRANSACTION_onRosterReset, _data, _reply, 0);
	                    _reply.readException();
	                } finally {
	                    _reply.recycle();
	                    _data.recycle();
	                }
			}
        }
	}
}
