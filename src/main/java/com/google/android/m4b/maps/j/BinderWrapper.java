/*
 * Parcelable holder for a single IBinder, so a binder can travel inside Parcel-based structures.
 * writeToParcel writes it as a strong binder and CREATOR reads it back the same way.
 */
package com.google.android.m4b.maps.j;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class BinderWrapper implements Parcelable {
    public static final Creator<BinderWrapper> CREATOR = new Creator() {
        public final Object createFromParcel(Parcel source) {
            return new BinderWrapper(source, (byte) 0);
        }

        public final Object[] newArray(int size) {
            return new BinderWrapper[size];
        }
    };
    private IBinder binder;

    /**
     * The byte argument is ignored; this simply forwards to the private Parcel constructor for
     * CREATOR.
     */
    BinderWrapper(Parcel in, byte b) {
        this(in);
    }

    /**
     * Leaves binder null, so writeToParcel then writes a null strong binder.
     */
    public BinderWrapper() {
        this.binder = null;
    }

    public BinderWrapper(IBinder binder) {
        this.binder = null;
        this.binder = binder;
    }

    private BinderWrapper(Parcel in) {
        this.binder = null;
        // Must mirror writeToParcel, which writes exactly one strong binder.
        this.binder = in.readStrongBinder();
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeStrongBinder(this.binder);
    }
}
