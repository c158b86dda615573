/*
 * Runs API calls directly on the clients held by a g1_2 and coordinates closing down with that
 * manager's pending a3_2 entries, with zab marking that those entries were told to act and have
 * not yet answered. zaj, zaf and zae share that flag, so the order in which they are called
 * decides whether zak(null) runs at once or waits for another zaj.
 */
package com.google.android.gms.common.api.internal;

import android.os.Bundle;
import android.os.DeadObjectException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;

import java.util.Iterator;
import java.util.Set;

public final class h0_2 implements d1_2 {
    /**
     * True from the moment zaj calls zah on pending entries until zae or zaf clears it.
     */
    private boolean zab = false;
    private final g1_2 zaa;

    public h0_2(g1_2 connectionManager) {
        this.zaa = connectionManager;
    }

    static g1_2 zac(h0_2 state) {
        return state.zaa;
    }

    @Override
    public final void zag(Bundle bundle) {
    }

    @Override
    public final void zah(com.google.android.gms.common.b_2 connectionResult, com.google.android.gms.common.api.a_2 api, boolean z) {
    }

    @Override
    public final boolean zaj() {
        // With two pending entries, the first call sets the flag, calls zah on both and returns
        // false; further calls return false at once until the flag is cleared.
        if (this.zab) {
            return false;
        }
        Set pendingOperations = this.zaa.zag.zah;
        // A null or empty set lets zak(null) run immediately, and true is returned.
        if (pendingOperations == null || pendingOperations.isEmpty()) {
            this.zaa.zak(null);
            return true;
        }
        this.zab = true;
        Iterator it = pendingOperations.iterator();
        while (it.hasNext()) {
            ((a3_2) it.next()).zah();
        }
        return false;
    }

    @Override
    public final void zad() {
    }

    @Override
    public final void zae() {
        if (this.zab) {
            this.zab = false;
            this.zaa.zal(new g0_2(this, this));
        }
    }

    @Override
    public final d_2 zaa(d_2 pendingApiCall) {
        // Delegates entirely to zab, so both entry points treat the call the same way and return
        // it unchanged.
        zab(pendingApiCall);
        return pendingApiCall;
    }

    @Override
    public final d_2 zab(d_2 pendingApiCall) {
        try {
            // The call is registered with zai before its client is looked up, so it is recorded
            // even if the lookup or run then fails.
            this.zaa.zag.zai.zaa(pendingApiCall);
            com.google.android.gms.common.api.a_2.f_2 client = (com.google.android.gms.common.api.a_2.f_2) this.zaa.zag.zac.get(pendingApiCall.getClientKey());
            // A key with no client throws with this message instead of running the call.
            Preconditions.checkNotNull(client, "Appropriate Api was not requested.");
            // A disconnected client whose connection already failed gets a failed result instead of running the call.
            if (client.isConnected() || !this.zaa.zab.containsKey(pendingApiCall.getClientKey())) {
                pendingApiCall.run(client);
            } else {
                pendingApiCall.setFailedResult(new Status(17));
            }
        } catch (DeadObjectException unused) {
            // The call is not retried here; the manager is handed an f0_2 through zal instead.
            this.zaa.zal(new f0_2(this, this));
        }
        return pendingApiCall;
    }

    /**
     * Clears the flag, calls zab on zai and runs zaj again, so zak(null) runs once no pending
     * entries remain.
     */
    final void zaf() {
        if (this.zab) {
            this.zab = false;
            this.zaa.zag.zai.zab();
            zaj();
        }
    }

    @Override
    public final void zai(int i) {
        this.zaa.zak(null);
        // The current flag is passed on, telling zac whether pending entries had been asked to
        // act.
        this.zaa.zah.zac(i, this.zab);
    }
}
