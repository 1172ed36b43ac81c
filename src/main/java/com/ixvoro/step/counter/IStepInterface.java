/*
 * Defines a hand-written Binder IPC contract for a step service with three queries: today's steps,
 * whether a step sensor is supported, and a duration. Stub is the service-side base class:
 * onTransact reads a call code, invokes the local method and writes the result into the reply.
 * StepProxy is the client side: it packs each call into a Parcel, sends it through transact, and
 * reads the reply. Both sides must use the same descriptor and transaction codes, and a boolean is
 * sent as an int, 1 or 0.
 */
package com.ixvoro.step.counter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IStepInterface extends IInterface {

	int getSteps() throws RemoteException;

	boolean isStepCounterSupported() throws RemoteException;

	long getDuration() throws RemoteException;

    abstract class Stub extends Binder implements IStepInterface {

		/**
		 * Construct the stub at attach it to the interface.
		 */
		public Stub() {
			this.attachInterface(this, descriptor);
		}

		/**
		 * Cast an IBinder object into an com.ixvoro.step.counter.IStepInterface
		 * interface, generating a proxy if needed.
		 */
		public static IStepInterface asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A caller in the same process gets the Stub object itself back, so its calls skip
			// parceling; any other binder is wrapped in a StepProxy.
			IInterface iin = obj.queryLocalInterface(descriptor);
			if (((iin != null) && (iin instanceof IStepInterface))) {
				return ((IStepInterface) iin);
			}
			return new StepProxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// The framework sends this code to ask for the interface name, so the stub answers
			// with the descriptor only.
			case INTERFACE_TRANSACTION: {
				reply.writeString(descriptor);
				return true;
			}
			case TRANSACTION_getSteps: {
				// Checks the token that StepProxy wrote with writeInterfaceToken, and throws if it
				// names a different interface.
				data.enforceInterface(descriptor);
				int _result = this.getSteps();
				// The no-exception marker must come before the value, because the proxy calls
				// readException first and then reads the result in the same order.
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_isStepCounterSupported: {
				data.enforceInterface(descriptor);
				boolean _result = this.isStepCounterSupported();
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_getDuration: {
				data.enforceInterface(descriptor);
				long _result = this.getDuration();
				reply.writeNoException();
				reply.writeLong(_result);
				return true;
			}
			}
			// Any unknown code goes to Binder's default handling, which returns false for codes it
			// does not know.
			return super.onTransact(code, data, reply, flags);
		}

		static final class StepProxy implements IStepInterface {
			private IBinder remote;

			StepProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public final IBinder asBinder() {
				return remote;
			}

			@Override
			public final int getSteps() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(descriptor);
					remote.transact(TRANSACTION_getSteps, _data, _reply, 0);
					// If the service side wrote an exception into the reply, readException throws
					// it here in the caller.
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public final boolean isStepCounterSupported() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(descriptor);
					remote.transact(TRANSACTION_isStepCounterSupported, _data,
							_reply, 0);
					_reply.readException();
					// Any nonzero int is read as true, which matches the 1 or 0 that onTransact
					// writes.
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public final long getDuration() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				long _result;
				try {
					_data.writeInterfaceToken(descriptor);
					remote.transact(TRANSACTION_getDuration, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readLong();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

		}

		/**
		 * The attached descriptor.
		 */
		private static final String descriptor = "com.ixvoro.step.counter.IStepInterface";

		/**
		 * The codes are offsets from FIRST_CALL_TRANSACTION, which gives getSteps,
		 * isStepCounterSupported and getDuration the values +0, +1 and +2; the proxy and the stub
		 * must number them the same way.
		 */
		static final int TRANSACTION_getSteps = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_isStepCounterSupported = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getDuration = (IBinder.FIRST_CALL_TRANSACTION + 2);

	}
	
}
