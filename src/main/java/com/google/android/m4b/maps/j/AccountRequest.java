/*
 * Parcelable that pairs an Account with an integer session id and tags them with a format version;
 * the public constructor fixes the version at 1. Parceling is delegated to AccountRequestCreator,
 * which writes and reads fields 1 to 3.
 */
package com.google.android.m4b.maps.j;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

public final class AccountRequest implements Parcelable {
    public static final Creator<AccountRequest> CREATOR = new AccountRequestCreator();
    private final Account account;
    private final int sessionId;
    /**
     * Written as field 1; it is package-private so the creator can read it directly.
     */
    final int version;

    public AccountRequest(Account account, int sessionId) {
        this(1, account, sessionId);
    }

    /**
     * Used by the creator to rebuild an instance with whatever version the parcel carried.
     */
    AccountRequest(int version, Account account, int sessionId) {
        this.version = version;
        this.account = account;
        this.sessionId = sessionId;
    }

    public final Account getAccount() {
        return this.account;
    }

    public final int getSessionId() {
        return this.sessionId;
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel out, int flags) {
        AccountRequestCreator.writeToParcel(this, out, flags);
    }
}
