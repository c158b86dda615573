/*
 * Defines a one-method Binder callback that passes an a0_2 object across the boundary as a binder
 * reference rather than by value. The static a(IBinder) helper returns either the local
 * implementation or a new a_3 proxy. The proxy writes the argument's binder under transaction code
 * 1. The stub's onTransact reads that binder back, converts it with a0_2.a_2.a, and calls the
 * subclass's a. A null argument travels as a null binder.
 */
package com.google.android.m4b.maps.y;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface r0_2 extends IInterface {
    void a(a0_2 googleMapDelegate);

    public static abstract class a_2 extends Binder implements r0_2 {

        static final class a_3 implements r0_2 {

            /**
             * The remote binder that the proxy sends its transaction to.
             */
            private IBinder a;

            a_3(IBinder remote) {
                this.a = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.a;
            }

            @Override
            public final void a(a0_2 googleMapDelegate) {
                // This stays null when the argument is null, so writeStrongBinder sends a null
                // reference instead of failing on a call to asBinder.
                IBinder binder = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.m4b.maps.internal.IOnMapReadyCallback");
                    if (googleMapDelegate != null) {
                        binder = googleMapDelegate.asBinder();
                    }
                    // Only a binder reference is written, not the object's state. The receiver
                    // rebuilds an object from that reference in onTransact.
                    data.writeStrongBinder(binder);
                    this.a.transact(1, data, reply, 0);
                    reply.readException();
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                } finally {
                    // Both parcels are recycled in finally, so they return to the pool on success
                    // and on failure alike.
                    reply.recycle();
                    data.recycle();
                }
            }

            // Rethrows a checked exception without declaring it.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }

        public a_2() {
            attachInterface(this, "com.google.android.m4b.maps.internal.IOnMapReadyCallback");
        }

        // Returns the in-process implementation if there is one, else a proxy for the remote binder.
        public static r0_2 a(IBinder binder) {
            // A null binder gives null rather than a proxy, so callers must check the result.
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.google.android.m4b.maps.internal.IOnMapReadyCallback");
            // If the binder lives in this process and is registered with this descriptor, the
            // local object is returned and calls skip Parcel marshalling. Otherwise, for example
            // with a binder from another process, a new proxy wraps it. The instanceof test keeps
            // an object registered under the same descriptor but of another type from being cast.
            return (local == null || !(local instanceof r0_2)) ? new a_3(binder) : (r0_2) local;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            try {
                switch (code) {
                    case 1:
                        data.enforceInterface("com.google.android.m4b.maps.internal.IOnMapReadyCallback");
                        // The binder read here is the one the proxy wrote with writeStrongBinder;
                        // a0_2.a_2.a turns it into the argument passed to a.
                        a(a0_2.a_2.a(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    // IBinder.INTERFACE_TRANSACTION: reports the descriptor
                    case 1598968902:
                        reply.writeString("com.google.android.m4b.maps.internal.IOnMapReadyCallback");
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
