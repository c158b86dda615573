/*
 * Defines a binder callback that carries a single Status result, together with an abstract stub
 * a_2 that receives it; asInterface turns an IBinder into the interface, and the stub unpacks each
 * incoming transaction into a Status and hands it to onResult, which subclasses supply.
 */
package com.google.android.gms.common.api.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;

public interface IStatusCallback extends IInterface {
    void onResult(Status status);

    public abstract class a_2 extends com.google.android.gms.internal.base.b_2 implements IStatusCallback {
        public a_2() {
            super("com.google.android.gms.common.api.internal.IStatusCallback");
        }

        public static IStatusCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A null binder gives null; when the binder lives in this process and its local
            // interface already implements IStatusCallback, that object is used directly, and only
            // otherwise is a new w1_2 built around the binder.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.api.internal.IStatusCallback");
            if (queryLocalInterface instanceof IStatusCallback) {
                return (IStatusCallback) queryLocalInterface;
            }
            return new w1_2(iBinder);
        }

        // Transaction 1 carries a Status for onResult.
        @Override
        protected final boolean zaa(int i, Parcel parcel, Parcel parcel2, int i2) {
            if (i != 1) {
                // Any transaction code other than 1 is not handled here.
                return false;
            }
            Status status = (Status) com.google.android.gms.internal.base.c_2.zaa(parcel, Status.CREATOR);
            com.google.android.gms.internal.base.c_2.zab(parcel);
            onResult(status);
            return true;
        }

        @Override
        public abstract void onResult(Status status);
    }
}
