/*
 * Defines a Binder interface with one call that carries a single m_2 value, plus a proxy that
 * sends the call and a stub that receives it. The proxy a_3 writes the interface descriptor, a
 * presence flag and the value into a Parcel, then issues transaction code 1 on the wrapped
 * IBinder. The stub's onTransact checks the same descriptor, reads the flag and the value back in
 * the same order, and calls the subclass's a. On both sides, any Throwable caught around the call
 * is rethrown as-is, without wrapping.
 */
package com.google.android.m4b.maps.y;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import com.google.android.maps.model.m_2;

public interface q0_2 extends IInterface {
    void a(m_2 latLng2);

    public static abstract class a_2 extends Binder implements q0_2 {

        static final class a_3 implements q0_2 {

            /**
             * The remote binder that every proxy call is sent through; asBinder hands this back
             * instead of the proxy itself.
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
            public final void a(m_2 latLng2) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.m4b.maps.internal.IOnMapLongClickListener");
                    // A leading int of 1 or 0 tells the receiving side whether a value follows.
                    // onTransact reads this flag before it decides whether to call
                    // createFromParcel, so the flag and the value must stay in this order.
                    if (latLng2 != null) {
                        data.writeInt(1);
                        latLng2.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags of 0 make this a blocking call that waits for the reply. That is why
                    // readException on the next line can report an exception the receiving side
                    // wrote into the reply.
                    this.a.transact(1, data, reply, 0);
                    reply.readException();
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                } finally {
                    // Both parcels came from Parcel.obtain, so they go back to the pool here
                    // whether the call returned or threw.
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
            // Registering the descriptor lets queryLocalInterface on this binder return this
            // object, so an in-process caller can use it without marshalling.
            attachInterface(this, "com.google.android.m4b.maps.internal.IOnMapLongClickListener");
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
                        data.enforceInterface("com.google.android.m4b.maps.internal.IOnMapLongClickListener");
                        // A flag of 0 passes null to a, which mirrors how the proxy encodes a null
                        // argument.
                        a(data.readInt() != 0 ? m_2.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        return true;
                    // IBinder.INTERFACE_TRANSACTION: reports the descriptor
                    case 1598968902:
                        reply.writeString("com.google.android.m4b.maps.internal.IOnMapLongClickListener");
                        return true;
                    default:
                        // Codes not listed here fall to Binder's own handling, which deals with
                        // the framework's codes and otherwise reports the call as not handled.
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
