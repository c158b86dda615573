/*
 * Declares a nine-method Binder interface and the stub that receives it; no sending proxy appears
 * here. Codes 1 to 9 map in turn to a(), a(Bundle), b(), c(), d(), e(), b(Bundle), f() and a(n_2).
 * Each case checks the descriptor, reads any arguments in the sender's order, calls the method,
 * and writes the no-exception header before any result. Results of types q_2 and b_2 go back as
 * binder references, and a Bundle argument carries a 1/0 presence flag.
 */
package com.google.android.m4b.maps.y;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import com.google.android.m4b.maps.o.b_2;

public interface s_2 extends IInterface {
    q_2 a();

    void a(Bundle bundle);

    void a(n_2 onStreetViewPanoramaReadyCallback);

    void b();

    void b(Bundle bundle);

    void c();

    void d();

    void e();

    b_2 f();

    public static abstract class a_2 extends Binder implements s_2 {
        public a_2() {
            attachInterface(this, "com.google.android.m4b.maps.internal.IStreetViewPanoramaViewDelegate");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            try {
                switch (code) {
                    case 1: {
                        // enforceInterface throws SecurityException when the leading token is not
                        // this descriptor, so no argument is read from a parcel meant for another
                        // interface.
                        data.enforceInterface("com.google.android.m4b.maps.internal.IStreetViewPanoramaViewDelegate");
                        q_2 panorama = a();
                        reply.writeNoException();
                        // A null result is sent as a null binder rather than failing on a call to
                        // asBinder.
                        reply.writeStrongBinder(panorama != null ? panorama.asBinder() : null);
                        return true;
                    }
                    case 2:
                        data.enforceInterface("com.google.android.m4b.maps.internal.IStreetViewPanoramaViewDelegate");
                        // A flag of 0 means no Bundle was sent, and a then receives null.
                        a(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        return true;
                    case 3:
                        data.enforceInterface("com.google.android.m4b.maps.internal.IStreetViewPanoramaViewDelegate");
                        b();
                        reply.writeNoException();
                        return true;
                    case 4:
                        data.enforceInterface("com.google.android.m4b.maps.internal.IStreetViewPanoramaViewDelegate");
                        c();
                        reply.writeNoException();
                        return true;
                    case 5:
                        data.enforceInterface("com.google.android.m4b.maps.internal.IStreetViewPanoramaViewDelegate");
                        d();
                        reply.writeNoException();
                        return true;
                    case 6:
                        data.enforceInterface("com.google.android.m4b.maps.internal.IStreetViewPanoramaViewDelegate");
                        e();
                        reply.writeNoException();
                        return true;
                    case 7: {
                        data.enforceInterface("com.google.android.m4b.maps.internal.IStreetViewPanoramaViewDelegate");
                        Bundle bundle = null;
                        // The flag must be read before the Bundle so that the parcel position
                        // lines up with what the sender wrote.
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        // b receives the same Bundle instance that is written back below, so its
                        // changes reach the caller.
                        b(bundle);
                        reply.writeNoException();
                        // The bundle is written back so the caller sees the saved state
                        if (bundle != null) {
                            reply.writeInt(1);
                            // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks the
                            // bundle as a return value.
                            bundle.writeToParcel(reply, 1);
                        } else {
                            // Without an incoming bundle, only a 0 flag goes back.
                            reply.writeInt(0);
                        }
                        return true;
                    }
                    case 8: {
                        data.enforceInterface("com.google.android.m4b.maps.internal.IStreetViewPanoramaViewDelegate");
                        b_2 view = f();
                        reply.writeNoException();
                        // f takes no arguments. Its result is returned as a binder, or as a null
                        // binder when f returns null.
                        reply.writeStrongBinder(view != null ? view.asBinder() : null);
                        return true;
                    }
                    case 9:
                        data.enforceInterface("com.google.android.m4b.maps.internal.IStreetViewPanoramaViewDelegate");
                        // The received binder is converted by n_2.a_2.a into the object passed to
                        // a.
                        a(n_2.a_2.a(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    // IBinder.INTERFACE_TRANSACTION: reports the descriptor
                    case 1598968902:
                        reply.writeString("com.google.android.m4b.maps.internal.IStreetViewPanoramaViewDelegate");
                        return true;
                    default:
                        // Codes outside 1 to 9 and the descriptor query fall to Binder's own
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
