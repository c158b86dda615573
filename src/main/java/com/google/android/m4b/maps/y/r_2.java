/*
 * Declares a twelve-method Binder interface and the stub that turns incoming numbered transactions
 * into calls on it; no sending proxy appears here. Codes 1 to 12 each map to one method: 1 to a(),
 * 2 to the three-argument a with options, 3 to a(Bundle), 4 to the a that returns b_2, 5 to 9 to
 * b() through f(), 10 to b(Bundle), 11 to g() and 12 to a(n_2). Every case checks the descriptor
 * first, reads arguments in the order the sender wrote them, calls the method, and writes the
 * no-exception header before any result. Object results go back as binders, and Parcelable
 * arguments carry a 1/0 presence flag.
 */
package com.google.android.m4b.maps.y;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import com.google.android.m4b.maps.o.b_2;

public interface r_2 extends IInterface {
    b_2 a(b_2 objectWrapper, b_2 objectWrapper2, Bundle bundle);

    q_2 a();

    void a(Bundle bundle);

    void a(b_2 objectWrapper, com.google.android.m4b.maps.r_2 streetViewPanoramaOptions, Bundle bundle);

    void a(n_2 onStreetViewPanoramaReadyCallback);

    void b();

    void b(Bundle bundle);

    void c();

    void d();

    void e();

    void f();

    boolean g();

    public static abstract class a_2 extends Binder implements r_2 {
        public a_2() {
            attachInterface(this, "com.google.android.m4b.maps.internal.IStreetViewPanoramaFragmentDelegate");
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
                        // enforceInterface reads the descriptor token the sender wrote first and
                        // throws SecurityException if it does not match, before any argument is
                        // read.
                        data.enforceInterface("com.google.android.m4b.maps.internal.IStreetViewPanoramaFragmentDelegate");
                        q_2 panorama = a();
                        reply.writeNoException();
                        // The result goes back as a binder reference; a null result is sent as a
                        // null binder.
                        reply.writeStrongBinder(panorama != null ? panorama.asBinder() : null);
                        return true;
                    }
                    case 2:
                        data.enforceInterface("com.google.android.m4b.maps.internal.IStreetViewPanoramaFragmentDelegate");
                        // Arguments are read in the order they were written: a binder converted by
                        // b_2.a_2.a, then a flag and the options, then a flag and the Bundle.
                        // Reading them out of this order would misalign every later field in the
                        // parcel.
                        a(b_2.a_2.a(data.readStrongBinder()),
                                data.readInt() != 0
                                        ? com.google.android.m4b.maps.r_2.CREATOR.createFromParcel(data) : null,
                                data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        return true;
                    case 3:
                        data.enforceInterface("com.google.android.m4b.maps.internal.IStreetViewPanoramaFragmentDelegate");
                        a(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        return true;
                    case 4: {
                        data.enforceInterface("com.google.android.m4b.maps.internal.IStreetViewPanoramaFragmentDelegate");
                        // Two binders are read before the Bundle flag, so the sender must write
                        // them in that same order.
                        b_2 view = a(b_2.a_2.a(data.readStrongBinder()),
                                b_2.a_2.a(data.readStrongBinder()),
                                data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        // The no-exception header must come before the result, because the caller
                        // reads that header first and only then reads the binder.
                        reply.writeNoException();
                        reply.writeStrongBinder(view != null ? view.asBinder() : null);
                        return true;
                    }
                    case 5:
                        data.enforceInterface("com.google.android.m4b.maps.internal.IStreetViewPanoramaFragmentDelegate");
                        b();
                        reply.writeNoException();
                        return true;
                    case 6:
                        data.enforceInterface("com.google.android.m4b.maps.internal.IStreetViewPanoramaFragmentDelegate");
                        c();
                        reply.writeNoException();
                        return true;
                    case 7:
                        data.enforceInterface("com.google.android.m4b.maps.internal.IStreetViewPanoramaFragmentDelegate");
                        d();
                        reply.writeNoException();
                        return true;
                    case 8:
                        data.enforceInterface("com.google.android.m4b.maps.internal.IStreetViewPanoramaFragmentDelegate");
                        e();
                        reply.writeNoException();
                        return true;
                    case 9:
                        data.enforceInterface("com.google.android.m4b.maps.internal.IStreetViewPanoramaFragmentDelegate");
                        f();
                        reply.writeNoException();
                        return true;
                    case 10: {
                        data.enforceInterface("com.google.android.m4b.maps.internal.IStreetViewPanoramaFragmentDelegate");
                        Bundle bundle = null;
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        // The bundle is passed to b before the reply is written, so whatever b
                        // puts into it is what goes back.
                        b(bundle);
                        reply.writeNoException();
                        // The bundle is written back so the caller sees the saved state
                        if (bundle != null) {
                            reply.writeInt(1);
                            // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks the
                            // bundle as a return value.
                            bundle.writeToParcel(reply, 1);
                        } else {
                            // When no bundle came in, the reply holds only a 0 flag and no state
                            // is returned.
                            reply.writeInt(0);
                        }
                        return true;
                    }
                    case 11: {
                        data.enforceInterface("com.google.android.m4b.maps.internal.IStreetViewPanoramaFragmentDelegate");
                        // The boolean travels as an int, 1 for true and 0 for false, written after
                        // the exception header.
                        int ready = g() ? 1 : 0;
                        reply.writeNoException();
                        reply.writeInt(ready);
                        return true;
                    }
                    case 12:
                        data.enforceInterface("com.google.android.m4b.maps.internal.IStreetViewPanoramaFragmentDelegate");
                        // The received binder is converted by n_2.a_2.a into the object handed to
                        // a.
                        a(n_2.a_2.a(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    // IBinder.INTERFACE_TRANSACTION: reports the descriptor
                    case 1598968902:
                        reply.writeString("com.google.android.m4b.maps.internal.IStreetViewPanoramaFragmentDelegate");
                        return true;
                    default:
                        // Any code outside 1 to 12 and the descriptor query falls to Binder's own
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
