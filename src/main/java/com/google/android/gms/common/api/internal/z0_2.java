package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/**
 * Hands the status on to the sink, reconnecting the client after a successful call and
 * disconnecting the given client if asked to.
 */
final class z0_2 implements ResultCallback {
    final c1_2 zad;
    final u_2 zaa;
    final boolean zab;
    final GoogleApiClient zac;

    @Override
    public final void onResult(Result result) {
        // Assumes only Status results arrive; any other Result throws ClassCastException.
        Status status = (Status) result;
        com.google.android.gms.auth.api.signin.internal.c_2.getInstance(c1_2.zae(zad)).zac();
        // Only a successful status on a connected client triggers disconnect then connect;
        // otherwise the client is left as is.
        if (status.isSuccess() && zad.isConnected()) {
            zad.disconnect();
            zad.connect();
        }
        // The sink gets the status after any reconnect starts and before the optional disconnect
        // of zac.
        zaa.setResult(status);
        if (zab) {
            zac.disconnect();
        }
    }

    z0_2(c1_2 client, u_2
            resultSink, boolean disconnectApiClient, GoogleApiClient apiClient) {
        this.zad = client;
        this.zaa = resultSink;
        this.zab = disconnectApiClient;
        this.zac = apiClient;
    }
}
