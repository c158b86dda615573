/*
 * Binder-side account accessor. getAccount compares the calling uid against the last uid it
 * approved, and otherwise asks UidVerifier whether to accept the caller, remembering the uid on
 * success and throwing SecurityException on failure. getAccountFromService is the client side: it
 * calls a remote accessor with the caller's binder identity cleared and then restored.
 */
package com.google.android.m4b.maps.j;

import android.accounts.Account;
import android.os.Binder;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.m4b.maps.g.UidVerifier;

public final class AccountAccessor extends IAccountAccessor.Stub {
    /**
     * Uid of the last caller that passed verification; it starts at 0, and repeat calls from the
     * same uid skip the check.
     */
    private int callingUid;

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof AccountAccessor) {
            return false;
        }
        return false;
    }

    @Override
    public final Account getAccount() {
        // Binder.getCallingUid only identifies a remote caller while an incoming transaction is
        // being handled.
        int callingUid = Binder.getCallingUid();
        if (callingUid == this.callingUid) {
            return null;
        }
        if (UidVerifier.isGooglePlayServicesUid(null, callingUid)) {
            this.callingUid = callingUid;
            return null;
        }
        throw new SecurityException("Caller is not GooglePlayServices");
    }

    public static Account getAccountFromService(IAccountAccessor service) {
        Account account = null;
        if (service != null) {
            // Clearing the identity makes the outgoing call run under this process's uid, and the
            // finally block restores it even when the remote side throws.
            long identity = Binder.clearCallingIdentity();
            try {
                account = service.getAccount();
            } catch (RemoteException e) {
                Log.w("AccountAccessor", "Remote account accessor probably died");
            } finally {
                Binder.restoreCallingIdentity(identity);
            }
        }
        return account;
    }
}
