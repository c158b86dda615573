/*
 * Defines a one-method Binder callback that passes an f_2 object as a binder and returns a
 * boolean, with a proxy a_3 that sends it and a stub that receives it. The proxy writes the
 * descriptor and the argument's binder under transaction code 1. It then blocks for the reply,
 * checks it for an exception, and reads an int as the result. The stub reads the binder back
 * through f_2.a_2.asInterface, calls a, and writes the result as 1 or 0 after the no-exception
 * header.
 */
package com.google.android.m4b.maps.y;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import com.google.android.m4b.maps.model.internal.f_2;

public interface s0_2 extends IInterface {
    boolean a(f_2 markerDelegate);

    public static abstract class a_2 extends Binder implements s0_2 {

        static final class a_3 implements s0_2 {

            /**
             * The remote binder the proxy transacts on; asBinder returns it.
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
            public final boolean a(f_2 markerDelegate) {
                // This stays null for a null argument, so a null reference is written rather than
                // calling asBinder on null.
                IBinder binder = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.m4b.maps.internal.IOnMarkerClickListener");
                    if (markerDelegate != null) {
                        binder = markerDelegate.asBinder();
                    }
                    data.writeStrongBinder(binder);
                    // Flags of 0 make the call wait for the reply, so the int result is in place
                    // before it is read.
                    this.a.transact(1, data, reply, 0);
                    reply.readException();
                    // Any non-zero int counts as true. The stub writes 1 or 0, so a true result
                    // reads back as 1 and a false one as 0.
                    return reply.readInt() != 0;
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                } finally {
                    // Both parcels are returned to the pool even when the transaction or
                    // readException throws.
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
            attachInterface(this, "com.google.android.m4b.maps.internal.IOnMarkerClickListener");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            try {
                // result starts as false and is set to true only when a returns true, so the int
                // written always matches a's return value.
                boolean result = false;
                switch (code) {
                    case 1:
                        data.enforceInterface("com.google.android.m4b.maps.internal.IOnMarkerClickListener");
                        boolean handled = a(f_2.a_2.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        if (handled) {
                            result = true;
                        }
                        // The int is written after writeNoException because the proxy reads the
                        // exception header before it reads the result.
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    // IBinder.INTERFACE_TRANSACTION: reports the descriptor
                    case 1598968902:
                        reply.writeString("com.google.android.m4b.maps.internal.IOnMarkerClickListener");
                        return true;
                    default:
                        // Other codes go to Binder's own handling.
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
