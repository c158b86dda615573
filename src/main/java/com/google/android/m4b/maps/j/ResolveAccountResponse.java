/*
 * Parcelable result of resolving an account: a version, an optional account accessor binder, a
 * ConnectionResult, and the flags hasAccountAccess and resolved. The public constructor wraps an
 * error code in a ConnectionResult and sets version 1, a null binder and both flags false.
 * getService turns the stored binder into an IAccountAccessor on demand, and equality compares the
 * connection results and the accessors.
 */
package com.google.android.m4b.maps.j;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.m4b.maps.g.ConnectionResult;

public final class ResolveAccountResponse implements Parcelable {
    public static final Creator<ResolveAccountResponse> CREATOR = new ResolveAccountResponseCreator();
    IBinder binder;
    private ConnectionResult connectionResult;
    private boolean hasAccountAccess;
    private boolean resolved;
    final int version;

    ResolveAccountResponse(int version, IBinder binder, ConnectionResult connectionResult, boolean hasAccountAccess, boolean resolved) {
        this.version = version;
        this.binder = binder;
        this.connectionResult = connectionResult;
        this.hasAccountAccess = hasAccountAccess;
        this.resolved = resolved;
    }

    public ResolveAccountResponse(int errorCode) {
        this(new ConnectionResult(errorCode, null));
    }

    private ResolveAccountResponse(ConnectionResult connectionResult) {
        this(1, null, connectionResult, false, false);
    }

    /**
     * Converts on every call without caching; a null binder gives null from asInterface.
     */
    public final IAccountAccessor getService() {
        return IAccountAccessor.Stub.asInterface(this.binder);
    }

    public final ConnectionResult getConnectionResult() {
        return this.connectionResult;
    }

    public final boolean hasAccountAccess() {
        return this.hasAccountAccess;
    }

    public final boolean isResolved() {
        return this.resolved;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ResolveAccountResponse)) {
            return false;
        }
        ResolveAccountResponse response = (ResolveAccountResponse) other;
        // Both binders are wrapped first so equality is judged on the accessor objects, with two
        // null binders counting as equal.
        IAccountAccessor accessor = IAccountAccessor.Stub.asInterface(this.binder);
        IAccountAccessor otherAccessor = IAccountAccessor.Stub.asInterface(response.binder);
        // Version and both flags play no part in equality; connectionResult must be non-null on
        // this side, or the call throws NullPointerException.
        if (this.connectionResult.equals(response.connectionResult) && (accessor == null ? otherAccessor == null : accessor.equals(otherAccessor))) {
            return true;
        }
        return false;
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel out, int flags) {
        ResolveAccountResponseCreator.writeToParcel(this, out, flags);
    }
}
