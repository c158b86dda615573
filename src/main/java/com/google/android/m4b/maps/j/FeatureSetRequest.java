/*
 * Parcelable request that carries an account accessor's binder and an array of scopes, tagged with
 * a version. The public constructor sets version 1, and FeatureSetRequestCreator handles
 * parceling.
 */
package com.google.android.m4b.maps.j;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.m4b.maps.h.Scope;

import java.util.Set;

public final class FeatureSetRequest implements Parcelable {
    public static final Creator<FeatureSetRequest> CREATOR = new FeatureSetRequestCreator();
    final IBinder binder;
    final Scope[] features;
    final int version;

    public FeatureSetRequest(IAccountAccessor callback, Set<Scope> features) {
        // The array follows the set's iteration order; callback and features must be non-null
        // because both are dereferenced here.
        this(1, callback.asBinder(), features.toArray(new Scope[features.size()]));
    }

    FeatureSetRequest(int version, IBinder binder, Scope[] features) {
        this.version = version;
        this.binder = binder;
        this.features = features;
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel out, int flags) {
        FeatureSetRequestCreator.writeToParcel(this, out, flags);
    }
}
