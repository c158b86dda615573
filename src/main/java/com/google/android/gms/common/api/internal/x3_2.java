/*
 * Connection callback for y_2 that takes y_2's lock for each event and releases it in finally. A
 * failure or success is recorded through y_2.zak before y_2.zap runs, and a success also stores
 * its hint first. A suspension either goes to y_2.zan or is passed on as onConnectionSuspended.
 */
package com.google.android.gms.common.api.internal;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

final class x3_2 implements x1_2 {
    final y_2 zaa;

    @Override
    public final void zaa(ConnectionResult connectionResult) {
        // Holding the lock across both calls keeps zak and zap in order with respect to other code
        // that takes this lock.
        y_2.zaj(zaa).lock();
        try {
            y_2.zak(zaa, connectionResult);
            y_2.zap(zaa);
        } finally {
            y_2.zaj(zaa).unlock();
        }
    }

    @Override
    public final void zab(Bundle connectionHint) {
        y_2.zaj(zaa).lock();
        try {
            y_2.zao(zaa, connectionHint);
            // The hint is stored before the success is recorded, so zap sees both.
            y_2.zak(zaa, ConnectionResult.RESULT_SUCCESS);
            y_2.zap(zaa);
        } finally {
            y_2.zaj(zaa).unlock();
        }
    }

    @Override
    public final void zac(int cause, boolean lostServiceConnection) {
        y_2.zaj(zaa).lock();
        try {
            // The suspension is passed on only when zav is false and the result from y_2.zaa
            // exists and succeeded; any other case goes to zan.
            if (y_2.zav(zaa) || y_2.zaa(zaa) == null || !y_2.zaa(zaa).isSuccess()) {
                y_2.zam(zaa, false);
                y_2.zan(zaa, cause, lostServiceConnection);
            } else {
                y_2.zam(zaa, true);
                y_2.zai(zaa).onConnectionSuspended(cause);
            }
        } finally {
            y_2.zaj(zaa).unlock();
        }
    }

    x3_2(y_2 manager, w3_2 marker) {
        this.zaa = manager;
    }
}
