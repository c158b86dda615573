/*
 * Connection callback for y_2 that holds y_2's lock for each event. A failure or success is
 * recorded through y_2.zal before y_2.zap runs, and unlike success elsewhere, the connection hint
 * is not stored. A suspension either goes to y_2.zan or is passed to y_2.zah's
 * onConnectionSuspended.
 */
package com.google.android.gms.common.api.internal;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

final class z3_2 implements x1_2 {

    final y_2 zaa;

    @Override
    public final void zaa(ConnectionResult connectionResult) {
        y_2.zaj(zaa).lock();
        try {
            y_2.zal(zaa, connectionResult);
            y_2.zap(zaa);
        } finally {
            y_2.zaj(zaa).unlock();
        }
    }

    @Override
    public final void zab(Bundle connectionHint) {
        y_2.zaj(zaa).lock();
        try {
            // A successful connection is recorded as RESULT_SUCCESS, and the bundle is discarded.
            y_2.zal(zaa, ConnectionResult.RESULT_SUCCESS);
            y_2.zap(zaa);
        } finally {
            y_2.zaj(zaa).unlock();
        }
    }

    @Override
    public final void zac(int cause, boolean lostServiceConnection) {
        y_2.zaj(zaa).lock();
        try {
            // Only zav decides the path here; no stored result is checked before passing the
            // suspension on.
            if (y_2.zav(zaa)) {
                y_2.zam(zaa, false);
                y_2.zan(zaa, cause, lostServiceConnection);
            } else {
                y_2.zam(zaa, true);
                y_2.zah(zaa).onConnectionSuspended(cause);
            }
        } finally {
            y_2.zaj(zaa).unlock();
        }
    }

    z3_2(y_2 manager, y3_2 marker) {
        this.zaa = manager;
    }
}
