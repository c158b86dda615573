/*
 * Parcelable connection request that carries a service id, flags, package name, an account or
 * account-accessor binder, requested scopes as features, and extras; ConnectRequestCreator handles
 * parceling. The version decides how the account arrives: below 2 it is fetched during
 * construction over the supplied binder, and from 2 on the binder and account are stored as given.
 */
package com.google.android.m4b.maps.j;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.m4b.maps.g.PlayServicesInfo;
import com.google.android.m4b.maps.h.Scope;

public final class ConnectRequest implements Parcelable {
    public static final Creator<ConnectRequest> CREATOR = new ConnectRequestCreator();
    Account account;
    IBinder binder;
    Scope[] features;
    int flags;
    Bundle extras;
    String packageName;
    final int serviceId;
    final int version;

    ConnectRequest(int version, int serviceId, int flags, String packageName, IBinder binder, Scope[] features, Bundle extras, Account account) {
        this.version = version;
        this.serviceId = serviceId;
        this.flags = flags;
        this.packageName = packageName;
        // Before version 2 the account is resolved through the accessor binder.
        if (version < 2) {
            // This is a synchronous binder call made from the constructor. A null binder or a
            // RemoteException leaves account null, and the binder itself is not kept.
            this.account = binder != null ? AccountAccessor.getAccountFromService(IAccountAccessor.Stub.asInterface(binder)) : null;
        } else {
            this.binder = binder;
            this.account = account;
        }
        this.features = features;
        this.extras = extras;
    }

    /**
     * Always produces version 2 and copies PlayServicesInfo.versionCode into flags; the other
     * package-private fields stay null until set directly.
     */
    public ConnectRequest(int serviceId) {
        this.version = 2;
        this.flags = PlayServicesInfo.versionCode;
        this.serviceId = serviceId;
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel out, int flags) {
        ConnectRequestCreator.writeToParcel(this, out, flags);
    }
}
