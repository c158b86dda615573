/*
 * Defines a three-method Binder callback in which each method passes one f_2 object as a binder,
 * with a proxy a_3 that sends calls and a stub that receives them. The proxy sends a under code 1,
 * c under code 2 and b under code 3. The stub's switch maps the same codes back to the same
 * methods, so the numbering does not follow method order and both sides must change together. Each
 * call writes the descriptor and then the argument's binder, blocks for the reply, and checks it
 * for an exception.
 */
package com.google.android.m4b.maps.y;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import com.google.android.m4b.maps.model.internal.f_2;

public interface t0_2 extends IInterface {
    void a(f_2 markerDelegate);

    void b(f_2 markerDelegate);

    void c(f_2 markerDelegate);

    public static abstract class a_2 extends Binder implements t0_2 {

        static final class a_3 implements t0_2 {

            /**
             * The remote binder that all three proxy methods transact on.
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
            public final void b(f_2 markerDelegate) {
                // This stays null for a null argument, so a null reference is written instead of
                // calling asBinder on null.
                IBinder binder = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.m4b.maps.internal.IOnMarkerDragListener");
                    if (markerDelegate != null) {
                        binder = markerDelegate.asBinder();
                    }
                    data.writeStrongBinder(binder);
                    // Code 3 belongs to b, and case 3 in onTransact calls b, so these two numbers
                    // must match.
                    this.a.transact(3, data, reply, 0);
                    reply.readException();
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                } finally {
                    // Both parcels are recycled in finally, so they return to the pool whether the
                    // call succeeds or throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void c(f_2 markerDelegate) {
                IBinder binder = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.m4b.maps.internal.IOnMarkerDragListener");
                    if (markerDelegate != null) {
                        binder = markerDelegate.asBinder();
                    }
                    data.writeStrongBinder(binder);
                    // Code 2 belongs to c and matches case 2 in onTransact.
                    this.a.transact(2, data, reply, 0);
                    reply.readException();
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void a(f_2 markerDelegate) {
                IBinder binder = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.m4b.maps.internal.IOnMarkerDragListener");
                    if (markerDelegate != null) {
                        binder = markerDelegate.asBinder();
                    }
                    data.writeStrongBinder(binder);
                    // Code 1 belongs to a and matches case 1 in onTransact.
                    this.a.transact(1, data, reply, 0);
                    reply.readException();
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                } finally {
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
            attachInterface(this, "com.google.android.m4b.maps.internal.IOnMarkerDragListener");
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
                        data.enforceInterface("com.google.android.m4b.maps.internal.IOnMarkerDragListener");
                        // f_2.a_2.asInterface turns the received binder into the argument object;
                        // the same conversion is used for all three codes.
                        a(f_2.a_2.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 2:
                        data.enforceInterface("com.google.android.m4b.maps.internal.IOnMarkerDragListener");
                        // Case 2 calls c, not b, which mirrors the proxy's choice of code 2 for c.
                        c(f_2.a_2.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 3:
                        data.enforceInterface("com.google.android.m4b.maps.internal.IOnMarkerDragListener");
                        b(f_2.a_2.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    // IBinder.INTERFACE_TRANSACTION: reports the descriptor
                    case 1598968902:
                        reply.writeString("com.google.android.m4b.maps.internal.IOnMarkerDragListener");
                        return true;
                    default:
                        // Codes other than 1 to 3 and the descriptor query fall to Binder's own
                        // handling.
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
