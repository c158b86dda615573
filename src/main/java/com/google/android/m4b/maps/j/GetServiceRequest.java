/*
 * Parcelable request to bind a service, carrying a service id, an optional account accessor
 * binder, required scopes, the caller's package name and extras, tagged with a version. The public
 * constructor fixes version 1 and takes the service id from PlayServicesInfo.versionCode.
 * GetServiceRequestCreator handles parceling.
 */
package com.google.android.m4b.maps.j;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.m4b.maps.g.PlayServicesInfo;
import com.google.android.m4b.maps.h.Scope;

public final class GetServiceRequest implements Parcelable {
    public static final Creator<GetServiceRequest> CREATOR = new GetServiceRequestCreator();
    /**
     * Package-private so the creator can write it; it has no getter.
     */
    final IBinder binder;
    private final Bundle extras;
    private final Scope[] features;
    private final String packageName;
    private final int serviceId;
    final int version;

    public GetServiceRequest(IAccountAccessor callback, Scope[] requiredFeatures, String packageName, Bundle extras) {
        // A null callback yields a null binder instead of failing.
        this(1, PlayServicesInfo.versionCode, callback == null ? null : callback.asBinder(), requiredFeatures, extras, packageName);
    }

    /**
     * The parameter order differs from the public constructor: extras comes before packageName.
     */
    GetServiceRequest(int version, int serviceId, IBinder callback, Scope[] requiredFeatures, Bundle extras, String packageName) {
        this.version = version;
        this.serviceId = serviceId;
        this.binder = callback;
        this.features = requiredFeatures;
        this.extras = extras;
        this.packageName = packageName;
    }

    public final int getServiceId() {
        return this.serviceId;
    }

    public final Scope[] getFeatures() {
        return this.features;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final Bundle getExtras() {
        return this.extras;
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel out, int flags) {
        GetServiceRequestCreator.writeToParcel(this, out, flags);
    }
}
